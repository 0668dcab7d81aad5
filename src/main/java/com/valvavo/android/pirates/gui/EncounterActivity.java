/*
 * Shows a sea battle between the player's ship and an opponent and turns button presses into game
 * actions on the shared game object from GameApplication. Every action button calls beginTurn,
 * then the matching game action, then refreshDisplay, which rereads all ship stats and works out
 * which buttons may be pressed. Leaving goes through endEncounter, from the end button or the back
 * key; it either asks to confirm surrender while the fight is on, or sets a result code and
 * finishes. Each lifecycle callback is also passed to Kiwi, and every pause saves the game.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.R;

/**
 * @file EncounterActivity.java
 *       The Battle View Activity window
 */
public class EncounterActivity extends com.valvavo.android.base.gui.BaseActivity implements DialogInterface.OnClickListener {
    private static String TAG = EncounterActivity.class.getName();
    // Battle View Gui Elements
    private ImageButton helpButton;
    /**
     * The views below are looked up once in onCreateEncounterActivity and are null until then;
     * refreshDisplay and onClick dereference them without checks, so they must not run before that
     * setup.
     */
    private TextView distanceText;
    private ImageView playerShipImage;
    private TextView playerShipNameText;
    private TextView playerHullText;
    private TextView playerMastText;
    private TextView playerRiggingText;
    private TextView playerCrewText;
    private TextView playerCannonText;
    private TextView playerCargoText;
    private ImageView opponentShipImage;
    private TextView opponentShipNameText;
    private TextView opponentHullText;
    private TextView opponentMastText;
    private TextView opponentRiggingText;
    private TextView opponentCrewText;
    private TextView opponentCannonText;
    private TextView opponentCargoText;
    private TextView encounterText;
    private Button broadsideButton;
    private Button riggingButton;
    private Button deckButton;
    private Button boardButton;
    private Button closeButton;
    private Button distanceButton;
    private Button submitButton;

    /**
     * Refresh display with any changes to the Crew and Ship information
     */
    private void refreshDisplay() {
        // Set all the relevant text to the player, ship crew and cargo information
        distanceText.setText(GameApplication.getInstance().getGame().getEncounterDistance());
        // Both ship images get this activity as click listener on every refresh. onClick sends the
        // player image to the status screen and the opponent image to the game's ship info.
        playerShipImage.setImageBitmap(GameApplication.getInstance().getGame().getPlayerShipImage());
        playerShipImage.setOnClickListener(this);
        playerShipNameText.setText(GameApplication.getInstance().getGame().getPlayerShipName());
        playerHullText.setText(GameApplication.getInstance().getGame().getPlayerHull());
        // Each stat gets both its text and its colour from the game, so how a value is coloured is
        // decided by the game object, not here.
        playerHullText.setTextColor(GameApplication.getInstance().getGame().getPlayerHullColor());
        playerMastText.setText(GameApplication.getInstance().getGame().getPlayerMast());
        playerMastText.setTextColor(GameApplication.getInstance().getGame().getPlayerMastColor());
        playerRiggingText.setText(GameApplication.getInstance().getGame().getPlayerRigging());
        playerRiggingText.setTextColor(GameApplication.getInstance().getGame().getPlayerRiggingColor());
        playerCrewText.setText(GameApplication.getInstance().getGame().getPlayerCrew());
        playerCrewText.setTextColor(GameApplication.getInstance().getGame().getPlayerCrewColor());
        playerCannonText.setText(GameApplication.getInstance().getGame().getPlayerCannon());
        playerCannonText.setTextColor(GameApplication.getInstance().getGame().getPlayerCannonColor());
        playerCargoText.setText(GameApplication.getInstance().getGame().getPlayerCargo());
        playerCargoText.setTextColor(GameApplication.getInstance().getGame().getPlayerCargoColor());
        opponentShipImage.setImageBitmap(GameApplication.getInstance().getGame().getOpponentShipImage());
        opponentShipImage.setOnClickListener(this);
        opponentShipNameText.setText(GameApplication.getInstance().getGame().getOpponentShipName());
        opponentHullText.setText(GameApplication.getInstance().getGame().getOpponentHull());
        opponentHullText.setTextColor(GameApplication.getInstance().getGame().getOpponentHullColor());
        opponentMastText.setText(GameApplication.getInstance().getGame().getOpponentMast());
        opponentMastText.setTextColor(GameApplication.getInstance().getGame().getOpponentMastColor());
        opponentRiggingText.setText(GameApplication.getInstance().getGame().getOpponentRigging());
        opponentRiggingText.setTextColor(GameApplication.getInstance().getGame().getOpponentRiggingColor());
        opponentCrewText.setText(GameApplication.getInstance().getGame().getOpponentCrew());
        opponentCrewText.setTextColor(GameApplication.getInstance().getGame().getOpponentCrewColor());
        opponentCannonText.setText(GameApplication.getInstance().getGame().getOpponentCannon());
        opponentCannonText.setTextColor(GameApplication.getInstance().getGame().getOpponentCannonColor());
        opponentCargoText.setText(GameApplication.getInstance().getGame().getOpponentCargo());
        opponentCargoText.setTextColor(GameApplication.getInstance().getGame().getOpponentCargoColor());
        // Set the encounter text
        encounterText.setText(GameApplication.getInstance().getGame().getEncounterText());
        // Buttons are worked out by first enabling all six action buttons and then switching some
        // off, so a later rule can only remove options. Example: active, not grappled, far away,
        // not immobilized, guns working leaves broadside, close and distance on, and board,
        // rigging and deck off.
        if (GameApplication.getInstance().getGame().isEncounterActive()) {
            // We are currently in an Encounter, enable all of the buttons
            broadsideButton.setEnabled(true);
            riggingButton.setEnabled(true);
            deckButton.setEnabled(true);
            boardButton.setEnabled(true);
            closeButton.setEnabled(true);
            distanceButton.setEnabled(true);
            // Grappling skips the range, immobilized and gun checks entirely, so board and
            // distance stay on even when the guns are disabled.
            if (GameApplication.getInstance().getGame().isGrappled()) {
                // Only boarding and opening the distance remain available
                broadsideButton.setEnabled(false);
                riggingButton.setEnabled(false);
                deckButton.setEnabled(false);
                closeButton.setEnabled(false);
            } else {
                // At close range board, rigging, deck and distance stay on; being immobilized
                // removes board and distance but leaves the guns.
                if (GameApplication.getInstance().getGame().isAtCloseRange()) {
                    // The player is already close to the opponent, closing in is not possible
                    closeButton.setEnabled(false);
                    if (GameApplication.getInstance().getGame().isImmobilized()) {
                        // the ship cannot maneuver, disable other buttons
                        boardButton.setEnabled(false);
                        distanceButton.setEnabled(false);
                    }
                } else {
                    // The player is not close to the opponent, disable extra Encounter buttons
                    boardButton.setEnabled(false);
                    riggingButton.setEnabled(false);
                    deckButton.setEnabled(false);
                    // Far away and immobilized leaves only broadside among the action buttons, and
                    // only while the guns work.
                    if (GameApplication.getInstance().getGame().isImmobilized()) {
                        // the ship cannot maneuver, disable other buttons
                        closeButton.setEnabled(false);
                        distanceButton.setEnabled(false);
                    }
                }
                // This runs after the range checks and can override them. Example: guns disabled
                // at close range while mobile leaves only board and distance besides the end
                // button.
                if (GameApplication.getInstance().getGame().isGunsDisabled()) {
                    // no firing is possible
                    broadsideButton.setEnabled(false);
                    riggingButton.setEnabled(false);
                    deckButton.setEnabled(false);
                }
            }
            // the End Encounter button is always available during an encounter
            submitButton.setEnabled(true);
        } else {
            // There is no active Encounter, disable all buttons except for the end button
            broadsideButton.setEnabled(false);
            riggingButton.setEnabled(false);
            deckButton.setEnabled(false);
            boardButton.setEnabled(false);
            closeButton.setEnabled(false);
            distanceButton.setEnabled(false);
            submitButton.setEnabled(true);
            // Only this branch changes the end button's label; while the encounter is active the
            // label is left as it already was.
            submitButton.setText(GameApplication.getInstance().getString(R.string.enc_end));
        }
        // Each button is asked to be measured and laid out again after its enabled state or label
        // may have changed.
        broadsideButton.requestLayout();
        riggingButton.requestLayout();
        deckButton.requestLayout();
        boardButton.requestLayout();
        closeButton.requestLayout();
        distanceButton.requestLayout();
        submitButton.requestLayout();
    }

    /**
     * End the Encounter.
     * While the encounter is active, ask for a surrender confirmation unless it is already settled.
     * Otherwise finish with a result depending on the outcome of the encounter.
     */
    private void endEncounter() {
        // beginTurn runs on every call, before the active check, including when the encounter is
        // over and the activity is about to finish.
        GameApplication.getInstance().getGame().beginTurn();
        if (GameApplication.getInstance().getGame().isEncounterActive()) {
            // If surrender is already confirmed the dialog is skipped, and the same surrender,
            // resolveRound and refresh steps as the dialog's yes button run directly.
            if (GameApplication.getInstance().getGame().isSurrenderConfirmed()) {
                // surrender without asking
                GameApplication.getInstance().getGame().surrender();
                GameApplication.getInstance().getGame().resolveRound();
                refreshDisplay();
            } else {
                // show the confirmation dialog, player can surrender or return to encounter
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Yes goes to this activity's onClick(DialogInterface, int) and No to a
                // SurrenderCancelListener holding this activity. Because the dialog is not
                // cancelable, the back key cannot dismiss it without a choice.
                builder.setMessage(GameApplication.getInstance().getString(R.string.enc_suresurrender))
                    .setCancelable(false)
                    .setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_yes), this)
                    .setNegativeButton(GameApplication.getInstance().getString(R.string.dialog_no), new SurrenderCancelListener(this));
                builder.show();
            }
        } else {
            // Prepare the result depending on the outcome of the Encounter
            if (GameApplication.getInstance().getGame().isMerchantMet()) {
                // Each later true check overwrites the earlier result, so the last match wins.
                // Example: merchant met and ship sunk gives 1; if a break was also taken the
                // caller gets 6. With no check true, no result is set here.
                setResult(4);
            }
            if (GameApplication.getInstance().getGame().isTradeOffered()) {
                setResult(9);
            }
            if (GameApplication.getInstance().getGame().isShipSunk()) {
                // sinkShip runs whenever isShipSunk holds, even if the break check then replaces
                // the result code.
                GameApplication.getInstance().getGame().sinkShip();
                setResult(1);
            }
            if (GameApplication.getInstance().getGame().isBreakTaken()) {
                setResult(6);
            }
            // finish returns to the caller with whichever result was set last above.
            finish();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi gets the first chance at each activity result; the normal handling runs only when
        // it returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    /**
     * Listener for the "Surrender" button on the surrender dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the dialog's positive button reaches this method, because the negative button has
        // its own listener, so which is not checked. refreshDisplay then shows the outcome of the
        // resolved round.
        GameApplication.getInstance().getGame().surrender();
        GameApplication.getInstance().getGame().resolveRound();
        refreshDisplay();
    }

    // On Click Method Override
    @Override
    public void onClick(View v) {
        // One handler serves every clickable view. It matches the clicked view by identity against
        // the stored fields, so a view with no match does nothing.
        if (v == helpButton) {
            Intent intent = new Intent();
            // Help is opened by class name, with the title and an asset URL as extras that
            // HelpActivity reads in onCreateHelpActivity.
            intent.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.HelpActivity");
            intent.putExtra("com.valvavo.android.pirates.HelpTitle", GameApplication.getInstance().getString(R.string.help_encounter));
            intent.putExtra("com.valvavo.android.pirates.HelpUrl", "file:///android_asset/help_encounter.html");
            startActivity(intent);
        } else if (v == broadsideButton) {
            // Every combat action keeps the same order: beginTurn, the action, then refreshDisplay
            // so the buttons match the new state. For example, once closeDistance reaches close
            // range, the close button turns off.
            GameApplication.getInstance().getGame().beginTurn();
            GameApplication.getInstance().getGame().fireBroadside();
            refreshDisplay();
        } else if (v == riggingButton) {
            GameApplication.getInstance().getGame().beginTurn();
            GameApplication.getInstance().getGame().fireAtRigging();
            refreshDisplay();
        } else if (v == deckButton) {
            GameApplication.getInstance().getGame().beginTurn();
            GameApplication.getInstance().getGame().fireAtDeck();
            refreshDisplay();
        } else if (v == boardButton) {
            GameApplication.getInstance().getGame().beginTurn();
            GameApplication.getInstance().getGame().boardOpponent();
            refreshDisplay();
        } else if (v == closeButton) {
            GameApplication.getInstance().getGame().beginTurn();
            GameApplication.getInstance().getGame().closeDistance();
            refreshDisplay();
        } else if (v == distanceButton) {
            GameApplication.getInstance().getGame().beginTurn();
            GameApplication.getInstance().getGame().openDistance();
            refreshDisplay();
        } else if (v == submitButton) {
            // The end button and the back key share this path.
            endEncounter();
        } else if (v == playerShipImage) {
            Intent intent = new Intent();
            // The status screen is started without a result request, so its outcome does not come
            // back to this activity.
            intent.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.StatusActivity");
            startActivity(intent);
        } else if (v == opponentShipImage) {
            GameApplication.getInstance().getGame().showShipInfo(GameApplication.getInstance().getGame().getOpponentShip());
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) {
        // super.onCreate runs inside onCreateEncounterActivity, so the base activity and its views
        // are set up before Kiwi.onCreate.
        onCreateEncounterActivity(icicle);
        Kiwi.onCreate(this, true);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    public Dialog onCreateDialog(int id) {
        // First, have Amazon handle the dialog creation.  Returns a non-null dialog if it wants
        // to handle this id.
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null) {
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * No state here, just handles the Encounter
     */
    public void onCreateEncounterActivity(Bundle savedInstanceState) {
        // The order is layout, background image from the image manager, view lookups, then a first
        // refreshDisplay, which needs every view found first. savedInstanceState is only passed
        // on; the displayed state comes from the game object.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battleview);
        // Grab the top view, set the background
        findRelativeLayout(R.id.ViewLayout, GameApplication.getInstance().getImageManager().getImage("bkg_encounter"));
        // Create the Titlebar listeners here
        helpButton = findImageButton(R.id.EncHelpButton);
        // Create the Battle View info listeners here
        distanceText = findTextView(R.id.EncDistance);
        playerShipImage = findImageView(R.id.EncPlyShip);
        playerShipNameText = findTextView(R.id.EncPlyShipName);
        playerHullText = findTextView(R.id.EncPlyHull);
        playerMastText = findTextView(R.id.EncPlyMast);
        playerRiggingText = findTextView(R.id.EncPlyRigging);
        playerCrewText = findTextView(R.id.EncPlyCrew);
        playerCannonText = findTextView(R.id.EncPlyCannon);
        playerCargoText = findTextView(R.id.EncPlyCargo);
        opponentShipImage = findImageView(R.id.EncOppShip);
        opponentShipNameText = findTextView(R.id.EncOppShipName);
        opponentHullText = findTextView(R.id.EncOppHull);
        opponentMastText = findTextView(R.id.EncOppMast);
        opponentRiggingText = findTextView(R.id.EncOppRigging);
        opponentCrewText = findTextView(R.id.EncOppCrew);
        opponentCannonText = findTextView(R.id.EncOppCannon);
        opponentCargoText = findTextView(R.id.EncOppCargo);
        broadsideButton = findButton(R.id.EncBroadsideButton);
        riggingButton = findButton(R.id.EncRiggingButton);
        deckButton = findButton(R.id.EncDeckButton);
        boardButton = findButton(R.id.EncBoardButton);
        closeButton = findButton(R.id.EncCloseButton);
        distanceButton = findButton(R.id.EncDistanceButton);
        submitButton = findButton(R.id.EncSubmitButton);
        encounterText = findTextView(R.id.EncText);
        // Update the display info
        refreshDisplay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Kiwi is told after the base teardown; start, resume and stop follow the same
        // base-then-Kiwi order.
        Kiwi.onDestroy(this);
    }

    // Key Down Method Override
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean retValue;
        // Back is consumed and sent to endEncounter. During an active encounter it can only leave
        // through the surrender path, and afterwards it sets the same result codes as the end
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            endEncounter();
            retValue = true;
        } else {
            retValue = super.onKeyDown(keyCode, msg);
        }
        return retValue;
    }

    /* (non-Javadoc)
      * @see android.app.Activity#onPause()
      */
    @Override
    public void onPause() {
        // onPauseEncounterActivity saves the game before Kiwi.onPause, so progress is written each
        // time the activity leaves the foreground.
        onPauseEncounterActivity();
        Kiwi.onPause(this);
    }

    protected void onPauseEncounterActivity() {
        super.onPause();
        // The save comes after super.onPause and runs on every pause, including the one before
        // finishing.
        GameApplication.getInstance().getGame().save();
    }

    @Override
    public void onResume() {
        super.onResume();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }
}
