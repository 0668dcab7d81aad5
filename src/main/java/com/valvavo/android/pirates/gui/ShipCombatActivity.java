/*
 * Runs the ship-to-ship combat screen. On each resume it fetches the ShipCombat held by the game
 * session and redraws both ships' panels and the action buttons from it. The broadside, board,
 * close and distance buttons each wrap one engine call between startTurn and endTurn and then call
 * updateViews. updateViews also checks game.getScreen() and may hand off to another activity or
 * close this one. Touches on the ship image choose a target area, and leaving a finished combat
 * reports its result code both to the session and through setResult.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.base.BitmapLoader;
import com.valvavo.android.base.SoundPlayer;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.engine.CombatTarget;
import com.valvavo.android.pirates.engine.GameSession;
import com.valvavo.android.pirates.engine.Ship;
import com.valvavo.android.pirates.engine.ShipCombat;

/**
 * Acts as the listener for the surrender dialog's Yes button and for touches on the ship image;
 * onClick(View) below overrides the base-class click handler.
 */
public class ShipCombatActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnTouchListener {
	public static final String CLASS_NAME = ShipCombatActivity.class.getName();
	// UI Elements
	private ImageView shipView;
	private Button broadsideButton;
	private Button boardButton;
	private Button closeButton;
	private Button distanceButton;
	private Button talkButton;
	private Button riggingButton;
	private Button crewButton;
	private Button hullButton;
	private TextView hintText;
	private ImageButton hintDismissButton;
	// Engine Variables
	ShipCombat combat;
	/**
	 * One slot per ship-combat hint, indexed by game.hintIndex; the slots are filled in onCreate
	 * only when that index is below 10.
	 */
	private String[] hints = new String[10];

	// Android Methods
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		System.gc();

		// With no session the activity closes before inflating the layout, so none of the view
		// fields are set.
		if (game == null) {
			finish();
		} else {
			this.setContentView(R.layout.combat_ship_view);
			setupTopMenu();
			helpUrl = "http://www.game.example/wiki/pirates/index.php?title=Ship_Combat_Interface";
			shipView = findImageView(R.id.EncShipView);
			shipView.setOnTouchListener(this);
			broadsideButton = findButton(R.id.EncBroadsideButton, GameApplication.fontMain);
			boardButton = findButton(R.id.EncBoardButton, GameApplication.fontMain);
			closeButton = findButton(R.id.EncCloseButton, GameApplication.fontMain);
			distanceButton = findButton(R.id.EncDistanceButton, GameApplication.fontMain);
			talkButton = findButton(R.id.EncTalkButton, GameApplication.fontMain);
			riggingButton = findButton(R.id.EncTargetRiggingButton);
			crewButton = findButton(R.id.EncTargetCrewButton);
			hullButton = findButton(R.id.EncTargetHullButton);
			findImageView(R.id.EncOppFlag).setOnClickListener(this);
			findView(R.id.EncOppPanel).setOnClickListener(this);
			hintText = findTextView(R.id.HintText);
			hintText.setOnClickListener(this);
			hintDismissButton = findImageButton(R.id.HintDismissButton);
			hintDismissButton.setOnClickListener(this);
			// An index of 10 or more hides the hint panel, and that includes the 999 written by
			// the dismiss button.
			if (game.hintIndex < hints.length) {
				hints[0] = getString(R.string.hint_ship_combat_0);
				hints[1] = getString(R.string.hint_ship_combat_1);
				hints[2] = getString(R.string.hint_ship_combat_2);
				hints[3] = getString(R.string.hint_ship_combat_3);
				hints[4] = getString(R.string.hint_ship_combat_4);
				hints[5] = getString(R.string.hint_ship_combat_5);
				hints[6] = getString(R.string.hint_ship_combat_6);
				hints[7] = getString(R.string.hint_ship_combat_7);
				hints[8] = getString(R.string.hint_ship_combat_8);
				hints[9] = getString(R.string.hint_ship_combat_9);
				hintText.setText(hints[game.hintIndex]);
				hintText.setTypeface(GameApplication.fontMain);
				findLayout(R.id.HintLayout).setVisibility(View.VISIBLE);
			} else {
				findLayout(R.id.HintLayout).setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.gc();

		if (game == null) {
			finish();
		} else {
			// Cleared on every return here; updateViews sets it to true just before it launches a
			// child activity.
			pausedForActivity = false;
			SoundPlayer.playMusic(getApplicationContext(), R.raw.music_battle_1);
			// Read again on each resume, so state changed by a child activity such as person
			// combat shows up here.
			combat = game.getCombat();
			if (combat == null) {
				game.logError("Error: Game state indicates a battle was in progress, but the activity is unable to recover the combat object. Aborting to game view.");
				// Records result code 0 in the session before closing, because there is no combat
				// object to ask for a real result.
				game.setCombatResult(0);
				finish();
			} else {
				updateViews();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (game != null) {
			// Saves on every pause, including the pause caused by updateViews starting a child
			// activity.
			game.save();
		}
	}

	protected void updateViews() {
		int unitId;
		Ship shipUnit;

		// Screen codes 103 and 104 open the story activity, 300 opens person combat, and 995
		// closes this screen; any other code redraws the combat view.
		switch (game.getScreen()) {
		case 103:
		case 104:
			pausedForActivity = true;
			startActivity(new Intent(getApplicationContext(), RpgStoryActivity.class));
			break;
		case 300:
			pausedForActivity = true;
			startActivity(new Intent(getApplicationContext(), PersonCombatActivity.class));
			break;
		case 995:
			finish();
			break;
		default:
			this.updateTopMenu();
			// Draw the ships
			Bitmap bkg = combat.drawShip(this, shipView);
			shipView.setImageBitmap(bkg);
			// Player Ship Information
			GameSession player = game.getPlayer();
			shipUnit = combat.getPlayerShip();
			findImageView(R.id.EncPlyFlag).setImageBitmap(player.getFlag(getApplicationContext()));
			findTextView(R.id.EncPlyShipName).setText(shipUnit.getName());
			findProgressBar(R.id.EncPlyMorale).setProgress(combat.getPlayerMorale());
			findTextView(R.id.EncPlyHull).setText(shipUnit.getHullText());
			findTextView(R.id.EncPlyHull).setTextColor(shipUnit.getHullColor());
			findTextView(R.id.EncPlySails).setText(shipUnit.getSailsText());
			findTextView(R.id.EncPlySails).setTextColor(shipUnit.getSailsColor());
			findTextView(R.id.EncPlyRigging).setText(shipUnit.getRiggingText());
			findTextView(R.id.EncPlyRigging).setTextColor(shipUnit.getRiggingColor());
			findTextView(R.id.EncPlyCrew).setText(shipUnit.getCrewText());
			findTextView(R.id.EncPlyCrew).setTextColor(shipUnit.getCrewColor());
			findTextView(R.id.EncPlyCannon).setText(shipUnit.getCannonText());
			findTextView(R.id.EncPlyCannon).setTextColor(shipUnit.getCannonColor());
			findTextView(R.id.EncPlyCargo).setText(shipUnit.getCargoText(game));
			findTextView(R.id.EncPlyCargo).setTextColor(shipUnit.getCargoColor());
			// Opponent Ship Information
			shipUnit = combat.getOpponentShip();
			// With no opponent ship the opponent panel is left as it was, not cleared.
			if (shipUnit != null) {
				unitId = shipUnit.getFlagId();
				findImageView(R.id.EncOppFlag).setImageBitmap(BitmapLoader.getInstance(this).load(unitId));
				findTextView(R.id.EncOppShipName).setText(shipUnit.getName());
				findProgressBar(R.id.EncOppMorale).setProgress(combat.getOpponentMorale());
				findTextView(R.id.EncOppHull).setText(shipUnit.getHullText());
				findTextView(R.id.EncOppHull).setTextColor(shipUnit.getHullColor());
				findTextView(R.id.EncOppSails).setText(shipUnit.getSailsText());
				findTextView(R.id.EncOppSails).setTextColor(shipUnit.getSailsColor());
				findTextView(R.id.EncOppRigging).setText(shipUnit.getRiggingText());
				findTextView(R.id.EncOppRigging).setTextColor(shipUnit.getRiggingColor());
				findTextView(R.id.EncOppCrew).setText(shipUnit.getCrewText());
				findTextView(R.id.EncOppCrew).setTextColor(shipUnit.getCrewColor());
				findTextView(R.id.EncOppCannon).setText(shipUnit.getCannonText());
				findTextView(R.id.EncOppCannon).setTextColor(shipUnit.getCannonColor());
				findTextView(R.id.EncOppCargo).setText(shipUnit.getCargoText(game));
				findTextView(R.id.EncOppCargo).setTextColor(shipUnit.getCargoColor());
			}
			// Status Information
			String infoText = combat.getInfoText(0);
			// A null info line is shown as an empty string so older text does not stay on screen.
			if (infoText != null) {
				findTextView(R.id.EncText0).setText(infoText);
			} else {
				findTextView(R.id.EncText0).setText("");
			}
			infoText = combat.getInfoText(1);
			if (infoText != null) {
				findTextView(R.id.EncText1).setText(infoText);
			} else {
				findTextView(R.id.EncText1).setText("");
			}
			// Set Button Text
			if (combat.isOver()) {
				talkButton.setText(R.string.ship_combatended);
			} else if (combat.isSurrendering()) {
				talkButton.setText(R.string.ship_surrender);
			} else {
				talkButton.setText(R.string.ship_talk);
			}
			if (combat.isBoarding()) {
				boardButton.setText(R.string.ship_fight);
			} else {
				boardButton.setText(R.string.ship_board);
			}
			// Disable & Enable as needed
			if (combat.isOver()) {
				talkButton.setEnabled(true);
				broadsideButton.setEnabled(false);
				boardButton.setEnabled(false);
				closeButton.setEnabled(false);
				distanceButton.setEnabled(false);
				backButton.setEnabled(true);
			} else {
				backButton.setEnabled(false);
				if (combat.isBoarding()) {
					broadsideButton.setEnabled(false);
					boardButton.setEnabled(true);
					closeButton.setEnabled(false);
					distanceButton.setEnabled(true);
					talkButton.setEnabled(true);
				} else {
					if (combat.inRange()) {
						broadsideButton.setEnabled(true);
						boardButton.setEnabled(true);
						closeButton.setEnabled(false);
						distanceButton.setEnabled(true);
						talkButton.setEnabled(true);
					} else {
						broadsideButton.setEnabled(true);
						boardButton.setEnabled(false);
						closeButton.setEnabled(true);
						distanceButton.setEnabled(true);
						talkButton.setEnabled(true);
					}
				}
				// These checks run after the range table and can only disable buttons: no powder
				// disables broadside, and a locked ship disables both movement buttons.
				shipUnit = combat.getPlayerShip();
				if (shipUnit.isOutOfPowder()) {
					broadsideButton.setEnabled(false);
				}
				if (shipUnit.isLocked()) {
					closeButton.setEnabled(false);
					distanceButton.setEnabled(false);
				}
			}
			// The button for the current target is disabled to mark it; NONE leaves all three
			// enabled.
			switch (combat.getTarget()) {
			case RIGGING:
				riggingButton.setEnabled(false);
				crewButton.setEnabled(true);
				hullButton.setEnabled(true);
				break;
			case DECK:
				riggingButton.setEnabled(true);
				crewButton.setEnabled(false);
				hullButton.setEnabled(true);
				break;
			case HULL:
				riggingButton.setEnabled(true);
				crewButton.setEnabled(true);
				hullButton.setEnabled(false);
				break;
			case NONE:
				riggingButton.setEnabled(true);
				crewButton.setEnabled(true);
				hullButton.setEnabled(true);
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			if (combat.isOver()) {
				finishCombat();
			} else {
				combat.retreat(false);
				combat.endTurn();
				updateViews();
			}
		} else if (v == broadsideButton) {
			combat.startTurn();
			combat.fireBroadside();
			combat.endTurn();
			updateViews();
		} else if (v == this.boardButton) {
			combat.startTurn();
			combat.board(false);
			combat.endTurn();
			updateViews();
		} else if (v == this.closeButton) {
			combat.startTurn();
			combat.closeDistance(false);
			combat.endTurn();
			updateViews();
		} else if (v == this.distanceButton) {
			combat.startTurn();
			combat.changeDistance(false);
			combat.endTurn();
			updateViews();
		} else if (v == this.talkButton) {
			if (combat.isOver()) {
				finishCombat();
			} else {
				combat.startTurn();
				// startTurn has already run at this point; only the Yes path, through
				// onClick(DialogInterface, int), goes on to retreat and endTurn, while No just
				// cancels the dialog.
				if (combat.isSurrendering()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(GameApplication.getInstance().getString(R.string.ship_suresurrender)).setCancelable(false)
							.setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_yes), this)
							.setNegativeButton(GameApplication.getInstance().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					builder.show();
				} else {
					combat.retreat(false);
					combat.endTurn();
					updateViews();
				}
			}
		} else {
			// While the target is NONE these three buttons only show a toast and leave the target
			// unchanged, so the first aim has to come from touching the ship image.
			if (v == this.riggingButton) {
				if (combat.getTarget() == CombatTarget.NONE) {
					Toast.makeText(this, R.string.ship_combat_notaim, Toast.LENGTH_SHORT).show();
				} else {
					combat.setTarget(CombatTarget.RIGGING);
				}
				updateViews();
			}
			if (v == this.crewButton) {
				if (combat.getTarget() == CombatTarget.NONE) {
					Toast.makeText(this, R.string.ship_combat_notaim, Toast.LENGTH_SHORT).show();
				} else {
					combat.setTarget(CombatTarget.DECK);
				}
				updateViews();
			}
			if (v == this.hullButton) {
				if (combat.getTarget() == CombatTarget.NONE) {
					Toast.makeText(this, R.string.ship_combat_notaim, Toast.LENGTH_SHORT).show();
				} else {
					combat.setTarget(CombatTarget.HULL);
				}
				updateViews();
			}
			// Taps on the opponent flag or panel only log the current turn message; every other
			// view goes through the hint handling and then the base click handler.
			if (v != findImageView(R.id.EncOppFlag) && v != findView(R.id.EncOppPanel)) {
				if (v == hintText) {
					// Each tap on the hint text moves to the next hint; stepping past the tenth
					// one hides the panel.
					game.hintIndex++;
					if (game.hintIndex >= hints.length) {
						findLayout(R.id.HintLayout).setVisibility(View.INVISIBLE);
					} else {
						hintText.setText(hints[game.hintIndex]);
					}
				}
				if (v == hintDismissButton) {
					// 999 is past the end of hints, so the panel also stays hidden the next time
					// onCreate runs.
					game.hintIndex = 999;
					findLayout(R.id.HintLayout).setVisibility(View.INVISIBLE);
				}
				super.onClick(v);
			} else {
				game.logError(combat.getTurnMessage());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The hardware back key takes the same path as the on-screen back button, but it is
		// consumed even while that button is disabled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (combat.isOver()) {
				finishCombat();
			} else {
				combat.retreat(false);
				combat.endTurn();
				updateViews();
			}
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	private void finishCombat() {
		// The same code goes to the session and to the launching activity, and finish() runs after
		// both are set.
		int result = combat.getResultCode();
		game.setCombatResult(result);
		setResult(result);
		finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Called only for the Yes button of the surrender dialog; it completes the turn that
		// startTurn opened in the talk handler.
		combat.retreat(false);
		combat.endTurn();
		updateViews();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on any other view are not consumed.
		boolean result = false;

		if (v == shipView) {
			result = true;
			// Top third aims at the rigging, middle third at the deck, bottom third at the hull
			int h = v.getHeight();
			// Integer division gives the bands; for a height of 300, y below 100 aims at the
			// rigging, 100 to 199 at the deck, and 200 or more at the hull. Every motion event of
			// a gesture sets the target again and redraws.
			if (event.getY() < h / 3) {
				combat.setTarget(CombatTarget.RIGGING);
				updateViews();
			} else if (event.getY() < h * 2 / 3) {
				combat.setTarget(CombatTarget.DECK);
				updateViews();
			} else {
				combat.setTarget(CombatTarget.HULL);
				updateViews();
			}
		}
		return result;
	}

}
