/*
 * Shows a port tavern screen whose buttons act on the game's tavern service and refresh the view
 * after each action. onResume fetches the tavern from the game and calls refreshView, which reads
 * the game's activity state. In state 1 it fills the title and three info lines and enables each
 * button by what the tavern or the player's treasure allows; states 102 and 300 open the story and
 * combat screens, and any other state closes the activity. Button handlers run a tavern action,
 * call refreshView, then overwrite the info lines with the action's result. Sharing treasure goes
 * through a managed dialog whose callbacks also refresh the view.
 */
package com.valvavo.android.pirates.gui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valvavo.android.R;
import com.valvavo.android.base.BitmapLoader;
import com.valvavo.android.base.RandomUtils;
import com.valvavo.android.base.SoundPlayer;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.model.PortService;

public class PortTavernActivity extends BaseActivity {
	public static final String TAG = PortTavernActivity.class.getName();
	private Button		rumorButton, partyButton, recruitButton, shareButton, troubleButton;
	private PortService	tavern;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a game every later step would dereference null, so the screen closes before
        // inflating its layout.
        if (game == null) {
            finish();
            return;
        }
        setContentView(R.layout.port_tavern_view);
        helpUrl = "http://www.game-wiki.example/wiki/pirates/index.php?title=Port_Interface/Tavern_District";
        setupTopMenu();
		setTitle(R.id.TavernTitle, GameApplication.titleFont);
        getImageView(R.id.TavernImage).setImageBitmap(BitmapLoader.getInstance(getApplicationContext()).getBitmap(
                R.drawable.bkg_tavern));

        rumorButton = createButton(R.id.TavernRumorButton, GameApplication.textFont);

        partyButton = createButton(R.id.TavernPartyButton, GameApplication.textFont);

        recruitButton = createButton(R.id.TavernRecruitButton, GameApplication.textFont);

        shareButton = createButton(R.id.TavernShareButton, GameApplication.textFont);

        troubleButton = createButton(R.id.TavernTroubleButton, GameApplication.textFont);

        if (Build.VERSION.SDK_INT > 8) {
            AdView mAdView = (AdView) findViewById(R.id.AdView);
            if (mAdView != null) {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("TEST_DEVICE_ID")
                        .build();
                mAdView.loadAd(adRequest);
            }
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		if (game == null) {
			finish();
			return;
		}
		launchingActivity = false;
        // Picks one of two port music tracks at random on each resume; the switch plays a track
        // only for results 0 and 1.
        switch (RandomUtils.nextInt(2)) {
            case 0:
                SoundPlayer.play(getApplicationContext(), R.raw.music_port_1);
                break;
            case 1:
                SoundPlayer.play(getApplicationContext(), R.raw.music_port_2);
                break;
        }
        // The tavern is fetched again on every resume, before refreshView reads it, so the view
        // uses whatever tavern the game holds at that moment.
        tavern = game.getTavern();
		refreshView();
	}

	protected void refreshView() {
		switch (game.getActivityState()) {
			case 1: {
				if (findTextView(R.id.TavernTitle) != null) {
					updateTopMenu();
					findTextView(R.id.TavernTitle).setText(tavern.getTitleText());
					findTextView(R.id.TavernInfo0).setText(tavern.getInfoText0());
                    findTextView(R.id.TavernInfo1).setText(tavern.getInfoText1());
                    findTextView(R.id.TavernInfo2).setText(tavern.getInfoText2());
					if (tavern.hasRumor()) {
						rumorButton.setEnabled(true);
					} else {
						rumorButton.setEnabled(false);
					}
					if (tavern.canParty()) {
						partyButton.setEnabled(true);
					} else {
						partyButton.setEnabled(false);
					}
					if (tavern.canRecruit()) {
						recruitButton.setEnabled(true);
					} else {
						recruitButton.setEnabled(false);
					}
					// Sharing is enabled from 100 treasure upward, the same 100 passed to the
					// share dialog below; for example, 99 disables the button and 100 enables it.
					if (game.getPlayer().getShip().getTreasure() >= 100) {
						shareButton.setEnabled(true);
					} else {
						shareButton.setEnabled(false);
					}
					if (tavern.hasTrouble()) {
						troubleButton.setEnabled(true);
					} else {
						troubleButton.setEnabled(false);
					}
				}
				break;
			}
			// Any state other than 1 hands off to another screen: 102 opens the story, 300 opens
			// combat, and every other value closes the tavern. launchingActivity is set before
			// each of these.
			case 102: {
				launchingActivity = true;
				startActivity(new Intent(getApplicationContext(), RpgStoryActivity.class));
				break;
			}
			case 300: {
				launchingActivity = true;
				startActivity(new Intent(getApplicationContext(), PersonCombatActivity.class));
				break;
			}
			default: {
				launchingActivity = true;
				leave();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			launchingActivity = true;
			leave();
		} else if (v == rumorButton) {
			String rumor = tavern.getRumor(game);
			// refreshView runs before the result is written because in state 1 it resets all three
			// info lines; if it were called afterwards, it would overwrite the rumor text. The
			// party and recruit branches keep the same order for the same reason.
			refreshView();
			findTextView(R.id.TavernInfo0).setText(rumor);
			findTextView(R.id.TavernInfo1).setText(getString(R.string.tavern_other));
			findTextView(R.id.TavernInfo2).setText("");
		} else if (v == partyButton) {
			String partyInfo = tavern.throwParty();
			refreshView();
			findTextView(R.id.TavernInfo0).setText(partyInfo);
			findTextView(R.id.TavernInfo1).setText(tavern.getPartyInfo());
			findTextView(R.id.TavernInfo2).setText(getString(R.string.tavern_other));
		} else if (v == recruitButton) {
			String recruit = tavern.recruit();
			refreshView();
			findTextView(R.id.TavernInfo0).setText(recruit);
			findTextView(R.id.TavernInfo1).setText(tavern.getRecruitInfo());
			findTextView(R.id.TavernInfo2).setText(getString(R.string.tavern_other));
		} else if (v == shareButton) {
			// Dialog id 0 is built by onCreateDialog, and its listener performs the share.
			showDialog(0);
		} else if (v == troubleButton) {
			launchingActivity = true;
			// startTrouble runs before the story screen is opened, and unlike the other actions
			// this path does not call refreshView here.
			tavern.startTrouble();
			startActivity(new Intent(getApplicationContext(), RpgStoryActivity.class));
		} else {
			super.onClick(v);
		}
	}

	private void leave() {
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0: {
				dialog = new BribeDialog(this, new BribeListener() {
					@Override
					public void onShare(int amount) {
						// Applies the chosen amount to the game and refreshes, so the share button
						// turns off once treasure drops under 100.
						game.shareTreasure(amount);
						refreshView();
					}
				}, 100, game.getShareLimit());
				dialog.setTitle(getString(R.string.treasure_sharedialog));
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Removing the managed dialog on dismiss makes the next showDialog(0) call
						// onCreateDialog again, so the share limit is read fresh each time instead
						// of the cached dialog being reused.
						removeDialog(0);
						refreshView();
					}
				});
				break;
			}
		}
		// Returns null for any id other than 0.
		return dialog;
	}
}
