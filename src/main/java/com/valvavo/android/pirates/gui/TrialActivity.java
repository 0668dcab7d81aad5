/*
 * Runs the trial screen. On each resume it fetches the Trial from the session, shows its two info
 * lines, and enables bribing only when canBribe allows it. The start and back buttons both go
 * through finishTrial, which runs one round per press until the trial is finished and then returns
 * trial.getResult(game) as the activity result. A bribe goes through managed dialog 0, which takes
 * an amount between the trial's minimum and maximum, applies it and advances the trial.
 */
package com.valvavo.android.pirates.gui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valvavo.android.R;
import com.valvavo.android.base.BitmapLoader;
import com.valvavo.android.base.SoundPlayer;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.engine.Trial;

/**
 * This class represents the trial process
 */
public class TrialActivity extends BaseActivity {
	public final static String CLASS_NAME = TrialActivity.class.getName();
	// UI Elements
	private TextView infoText0;
	private TextView infoText1;
	private Button bribeButton;
	private Button startButton;
	// Engine Variables
	Trial trial = null;

	// -------------------------------------------------------------------
	// Android Methods
	// -------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (game == null) {
			finish();
		} else {
			setContentView(R.layout.port_trial_view);
			setupTopMenu();
			helpUrl = "http://www.game.example/wiki/pirates/index.php?title=Trial_Interface";
			findImageView(R.id.TrialImage).setImageBitmap(BitmapLoader.getInstance(getApplicationContext()).load(R.drawable.bkg_trial));
			bribeButton = findButton(R.id.TrialBribeButton);
			startButton = findButton(R.id.TrialStartButton);
			findTextView(R.id.TrialTitle, GameApplication.fontTitle);
			infoText0 = findTextView(R.id.TrialInfo0);
			infoText1 = findTextView(R.id.TrialInfo1);

			AdView adView = (AdView) this.findViewById(R.id.AdView);
			if (adView != null) {
				// An ad is requested only on API levels above 8, and only when the layout contains
				// an AdView.
				if (android.os.Build.VERSION.SDK_INT > 8) {
					AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
							.addTestDevice("TEST_DEVICE_ID").build();
					adView.loadAd(adRequest);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (game == null) {
			finish();
		} else {
			pausedForActivity = false;
			SoundPlayer.playMusic(getApplicationContext(), R.raw.music_battle_1);
			trial = game.getTrial();
			// With no trial the info views keep their layout defaults.
			if (trial != null) {
				updateView();
			}
		}
	}

	void updateView() {
		if (trial != null) {
			infoText0.setText(trial.getInfoText(0));
			infoText1.setText(trial.getInfoText(1));
			if (trial.canBribe()) {
				bribeButton.setEnabled(true);
			} else {
				bribeButton.setEnabled(false);
			}
			// The start button stays enabled in every state; once the trial is finished its label
			// changes to exit, and pressing it returns the result.
			startButton.setEnabled(true);
			if (trial.isFinished()) {
				startButton.setText(getString(R.string.trial_exit));
			} else {
				startButton.setText(getString(R.string.trial_start));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finishTrial();
		} else if (v == bribeButton) {
			showDialog(0);
			// showDialog does not wait for input, so this refresh runs before any bribe is chosen;
			// the dialog's callback refreshes the view again after it applies the bribe.
			updateView();
		} else if (v == startButton) {
			finishTrial();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean result = true;

		// With no trial, any key closes the screen and is consumed. Back on a finished trial
		// returns the result, and every other case, including back during the trial, goes to the
		// base handler.
		if (trial == null) {
			finishTrial();
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK && trial.isFinished()) {
				finishTrial();
			} else {
				result = super.onKeyDown(keyCode, msg);
			}
		}
		return result;
	}

	private void finishTrial() {
		if (trial == null) {
			finish();
		} else if (trial.isFinished()) {
			setResult(trial.getResult(game));
			finish();
		} else {
			trial.runRound();
			updateView();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;

		if (trial == null) {
			return null;
		} else {
			final Dialog dialog;
			dialog = new BribeDialog(this, new BribeListener() {
				@Override
				public void onBribe(int amount) {
					trial.bribe(amount);
					trial.advance();
					updateView();
				}
			}, trial.getBribeMin(), trial.getBribeMax());
			dialog.setTitle(getString(R.string.trial_bribedialog));
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					// Removing the cached dialog makes the next showDialog(0) build a new one with
					// the trial's current bribe limits.
					removeDialog(0);
				}
			});
			result = dialog;
		}
		return result;
	}
}
