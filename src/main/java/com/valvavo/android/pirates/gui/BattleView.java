/*
 * Shows a ship-to-ship encounter: every displayed value and every button's enabled state is read
 * from game_.campaign_, and each action click becomes a campaign battle call followed by a full
 * redraw. The constructor must inflate the layout through initializeView before updateView,
 * because updateView uses the widget fields that initializeView looks up. The submit button asks
 * whether to surrender while the battle runs, and once it is over it leads to the next screen,
 * chosen from the campaign's current view state. Before leaving, cleanUp detaches the click
 * listeners so the old widgets stop calling back into this object.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.pirates.GameActivity;
import com.valvavo.android.pirates.R;
import com.valvavo.android.pirates.base.TextLibrary;

/**
 * This handles the display and actions during an Encounter between two ships.
 *
 */
public class BattleView extends BaseView implements DialogInterface.OnClickListener {

    /**
     * Constant String representing the name of this class
     */
    public static final String TAG = BattleView.class.getName();
    // ****************
    // Encounter
    // ****************
    private ImageButton helpButton_;    // Button to open help for the view
    private TextView distance_; 		// The current encounter distance
    private ImageView shipPix_;     	// Image of the player's ship
    private TextView shipName_;     	// Name for the player's ship
    private TextView shipHull_;     	// Hull current value
    private TextView shipMast_;     	// Mast current value
    private TextView shipRigging_;		// Rigging current value
    private TextView shipCrew_;     	// Crew current value
    private TextView shipCannon_; 		// Cannon current value
    private TextView shipCargo_;    	// Cargo current value
    private ImageView oppPix_;     		// Image for the player's opponent
    private TextView oppName_;      	// Name for the opponent
    private TextView oppHull_;      	// Opponent hull current value
    private TextView oppMast_;      	// Opponent mast current value
    private TextView oppRigging_; 		// Opponent rigging current value
    private TextView oppCrew_;     		// Opponent crew current value
    private TextView oppCannon_;    	// Opponent cannon current value
    private TextView oppCargo_;     	// Opponent cargo current value
    private Button broadsideButton_;    // Broadside button
    private Button riggingButton_;		// Rigging button
    private Button deckButton_; 		// Deck button
    private Button boardButton_; 		// Board button
    private Button closeButton_;		// Close button
    private Button distanceButton_; 	// Distance button
    private Button submitButton_;   	// Submit button
    private TextView encounterText_;	// Current text description of the encounter

    /**
     * Creates a new BattleView Object for the given GameActivity.
     *
     * @param game - the calling GameActivity
     */
    public BattleView(GameActivity game) {
        // super only stores the activity and the layout id; the layout is set by initializeView,
        // and updateView comes last because it dereferences the fields filled in there.
        super(game, R.layout.battleview);
        initializeView();
        updateView();
    }

    /**
     * Initialize any of the widgets for interacting with the encounter
     */
    @Override
    protected void initializeView() {
        // Must run before any lookup below, since it sets the activity content to the battle
        // layout; lookups made earlier would search the previous screen's layout.
        super.initializeView();
        // Set the background
        RelativeLayout view = getRelativeLayout(R.id.ViewLayout);
        // Images are fetched by name from the game's image store, both for this background and for
        // the help icon below.
        view.setBackgroundDrawable(game_.getImages().getDrawable("bkg_encounter"));
        // Set the button images
        helpButton_ = getImageButton(R.id.EncHelpButton);
        helpButton_.setImageBitmap(game_.getImages().getBitmap("question"));
        // Text fields
        distance_ = getTextView(R.id.EncDistance);
        // getImageView also registers this object as the click listener, so tapping the player's
        // ship reaches onClick and opens StatusView.
        shipPix_ = getImageView(R.id.EncPlyShip);
        shipName_ = getTextView(R.id.EncPlyShipName);
        shipHull_ = getTextView(R.id.EncPlyHull);
        shipMast_ = getTextView(R.id.EncPlyMast);
        shipRigging_ = getTextView(R.id.EncPlyRigging);
        shipCrew_ = getTextView(R.id.EncPlyCrew);
        shipCannon_ = getTextView(R.id.EncPlyCannon);
        shipCargo_ = getTextView(R.id.EncPlyCargo);
        // Registered the same way; tapping the opponent's ship shows its info as a toast.
        oppPix_ = getImageView(R.id.EncOppShip);
        oppName_ = getTextView(R.id.EncOppShipName);
        oppHull_ = getTextView(R.id.EncOppHull);
        oppMast_ = getTextView(R.id.EncOppMast);
        oppRigging_ = getTextView(R.id.EncOppRigging);
        oppCrew_ = getTextView(R.id.EncOppCrew);
        oppCannon_ = getTextView(R.id.EncOppCannon);
        oppCargo_ = getTextView(R.id.EncOppCargo);
        // Battle action buttons
        broadsideButton_ = getButton(R.id.EncBroadsideButton);
        riggingButton_ = getButton(R.id.EncRiggingButton);
        deckButton_ = getButton(R.id.EncDeckButton);
        boardButton_ = getButton(R.id.EncBoardButton);
        closeButton_ = getButton(R.id.EncCloseButton);
        distanceButton_ = getButton(R.id.EncDistanceButton);
        submitButton_ = getButton(R.id.EncSubmitButton);
        // Encounter text
        encounterText_ = getTextView(R.id.EncText);
    }

    /**
     * Updates the encounter view according to the current status of the battle.
     */
    @Override
    protected void updateView() {
        // Names and Images
        distance_.setText(game_.campaign_.getBattleDistance());
        shipPix_.setImageBitmap(game_.campaign_.getShipImage());
        // The listener is set again on every refresh; assigning the same listener a second time
        // has no further effect.
        shipPix_.setOnClickListener(this);
        shipName_.setText(game_.campaign_.getShipName());
        shipHull_.setText(game_.campaign_.getShipHull());
        // Each stat takes both its text and its colour from the campaign, so adding a stat means
        // adding a matching text and colour pair here.
        shipHull_.setTextColor(game_.campaign_.getShipHullColor());
        shipMast_.setText(game_.campaign_.getShipMast());
        shipMast_.setTextColor(game_.campaign_.getShipMastColor());
        shipRigging_.setText(game_.campaign_.getShipRigging());
        shipRigging_.setTextColor(game_.campaign_.getShipRiggingColor());
        shipCrew_.setText(game_.campaign_.getShipCrew());
        shipCrew_.setTextColor(game_.campaign_.getShipCrewColor());
        shipCannon_.setText(game_.campaign_.getShipCannon());
        shipCannon_.setTextColor(game_.campaign_.getShipCannonColor());
        shipCargo_.setText(game_.campaign_.getShipCargo());
        shipCargo_.setTextColor(game_.campaign_.getShipCargoColor());
        oppPix_.setImageBitmap(game_.campaign_.getOppImage());
        oppPix_.setOnClickListener(this);
        oppName_.setText(game_.campaign_.getOppName());
        oppHull_.setText(game_.campaign_.getOppHull());
        oppHull_.setTextColor(game_.campaign_.getOppHullColor());
        oppMast_.setText(game_.campaign_.getOppMast());
        oppMast_.setTextColor(game_.campaign_.getOppMastColor());
        oppRigging_.setText(game_.campaign_.getOppRigging());
        oppRigging_.setTextColor(game_.campaign_.getOppRiggingColor());
        oppCrew_.setText(game_.campaign_.getOppCrew());
        oppCrew_.setTextColor(game_.campaign_.getOppCrewColor());
        oppCannon_.setText(game_.campaign_.getOppCannon());
        oppCannon_.setTextColor(game_.campaign_.getOppCannonColor());
        oppCargo_.setText(game_.campaign_.getOppCargo());
        oppCargo_.setTextColor(game_.campaign_.getOppCargoColor());
        encounterText_.setText(game_.campaign_.getBattleText());
        // All range buttons are first enabled and then the current range disables some of them.
        // Boarding leaves board and distance enabled, close range leaves every button except
        // close, and any other range leaves broadside, close and distance.
        if (game_.campaign_.isBattleView()) {
            broadsideButton_.setEnabled(true);
            riggingButton_.setEnabled(true);
            deckButton_.setEnabled(true);
            boardButton_.setEnabled(true);
            closeButton_.setEnabled(true);
            distanceButton_.setEnabled(true);
            // Boarding is checked before close range, so if the campaign reports both, the
            // boarding rules apply.
            if (game_.campaign_.isBoardingEncounter()) {
                broadsideButton_.setEnabled(false);
                riggingButton_.setEnabled(false);
                deckButton_.setEnabled(false);
                closeButton_.setEnabled(false);
            } else if (game_.campaign_.isCloseEncounter()) {
                closeButton_.setEnabled(false);
            } else {
                boardButton_.setEnabled(false);
                riggingButton_.setEnabled(false);
                deckButton_.setEnabled(false);
            }
            // Outside a finished battle, submit means surrender, so it is enabled only when the
            // campaign allows surrender.
            if (game_.campaign_.canSurrender()) {
                submitButton_.setEnabled(true);
            } else {
                submitButton_.setEnabled(false);
            }
        } else {
            // The battle has ended: only submit stays enabled, and it is relabelled with the
            // enc.end text so that it serves as the way out.
            broadsideButton_.setEnabled(false);
            riggingButton_.setEnabled(false);
            deckButton_.setEnabled(false);
            boardButton_.setEnabled(false);
            closeButton_.setEnabled(false);
            distanceButton_.setEnabled(false);
            submitButton_.setEnabled(true);
            submitButton_.setText(TextLibrary.getString("enc.end"));
        }
        // A layout pass is requested for every button after the enabled and text changes, for
        // example after the submit label changes.
        broadsideButton_.requestLayout();
        riggingButton_.requestLayout();
        deckButton_.requestLayout();
        boardButton_.requestLayout();
        closeButton_.requestLayout();
        distanceButton_.requestLayout();
        submitButton_.requestLayout();
    }

    /**
     * Handles user clicks on the view's widgets
     */
    @Override
    public void onClick(View v) {
        if (v == helpButton_) {
            // HelpView is given this view, and cleanUp then detaches all listeners, so no widget
            // on this screen can react while help is shown.
            new HelpView(game_, this, "Encounter", "file:///android_asset/help_encounter.html");
            this.cleanUp();
        } else if (v == broadsideButton_) {
            // Every action follows the same order: reset the battle damage, make the campaign
            // call, then redraw. Keep this order when adding an action.
            game_.campaign_.resetBattleDamage();
            game_.campaign_.battleBroadside();
            updateView();
        } else if (v == riggingButton_) {
            game_.campaign_.resetBattleDamage();
            game_.campaign_.battleRigging();
            updateView();
        } else if (v == deckButton_) {
            game_.campaign_.resetBattleDamage();
            game_.campaign_.battleDeck();
            updateView();
        } else if (v == boardButton_) {
            game_.campaign_.resetBattleDamage();
            game_.campaign_.battleBoarding();
            updateView();
        } else if (v == closeButton_) {
            game_.campaign_.resetBattleDamage();
            game_.campaign_.battleClose();
            updateView();
        } else if (v == distanceButton_) {
            game_.campaign_.resetBattleDamage();
            game_.campaign_.battleDistance();
            updateView();
        } else if (v == submitButton_) {
            // The damage is reset before both the surrender path and the post-battle navigation.
            game_.campaign_.resetBattleDamage();
            // Go to next view in the stack
            if (game_.campaign_.isBattleView()) {
                // A surrender judged wise is done at once. Otherwise a dialog asks for
                // confirmation, and it cannot be dismissed with the back key because of
                // setCancelable(false).
                if (game_.campaign_.isSurrenderWise()) {
                    game_.campaign_.battleSubmit();
                    updateView();
                } // if surrender is NOT wise
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(game_);
                    // Passing this as the positive listener sends "Yes" to
                    // onClick(DialogInterface, int); "No" only cancels the dialog, so nothing
                    // changes.
                    builder.setMessage("Are you sure you want to surrender?").setCancelable(false).setPositiveButton("Yes", this).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } // Plunder
            else if (game_.campaign_.isPlunderView()) {
                new PlunderView(game_);
                cleanUp();
            } // the player's ship has been sunk
            else if (game_.campaign_.isSunkView()) {
                new EndGameView(game_);
                cleanUp();
            } // enter port
            else if (game_.campaign_.isPortView()) {
                // No view is created here; entering port is left entirely to the campaign's enter
                // call.
                game_.campaign_.enter();
                cleanUp();
            } // trial
            else if (game_.campaign_.isTrialView()) {
                new TrialView(game_);
                cleanUp();
            } else {
                game_.showMapView();
                cleanUp();
            }
        } else if (v == shipPix_) {
            // StatusView gets this view and cleanUp is not called, so the battle widgets keep
            // their listeners.
            new StatusView(game_, this);
        } else if (v == oppPix_) {
            game_.campaign_.toast(game_.campaign_.getOpponentInfo());
        }
    }

    /**
     * Handles the selection where the user selects yes to surrender
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Reached only from the confirmation dialog's "Yes" button; it does the same as the path
        // where surrender is wise.
        game_.campaign_.battleSubmit();
        updateView();
    }

    /**
     * Removes the click listeners from the battle view widgets
     */
    private void cleanUp() {
        // Every widget that registered this object as its listener is detached here, including
        // both ship images. System.gc below only requests a collection.
        cleanView(shipPix_);
        cleanView(oppPix_);
        cleanView(helpButton_);
        cleanView(broadsideButton_);
        cleanView(riggingButton_);
        cleanView(deckButton_);
        cleanView(boardButton_);
        cleanView(closeButton_);
        cleanView(distanceButton_);
        cleanView(submitButton_);
        System.gc();
    }

}
