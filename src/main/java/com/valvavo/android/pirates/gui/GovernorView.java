/*
 * Shows the governor screen: `campaign_` supplies the date, gold and governor texts, and it
 * decides which of the letter, amnesty and promotion buttons are enabled. The constructor binds
 * the widgets in `initializeView()` and then fills them in `updateView()`, so the fields are set
 * before anything writes to them. A tap on one of the three action buttons asks the campaign to
 * act and refreshes the screen. It then replaces the two info lines with a result message and
 * disables the button it used. Help and Done both open another view and then detach this screen's
 * buttons through `cleanUp()`.
 */
package com.valvavo.android.pirates.gui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.pirates.GameActivity;
import com.valvavo.android.pirates.R;
import com.valvavo.android.pirates.base.TextLibrary;

/**
 * GovernorView.java
 *
 */
public class GovernorView extends BaseView {
    /**
     * The TAG used for debugging
     */
    public static final String TAG = GovernorView.class.getName();
    private       TextView     date_;
    private       TextView     gold_;
    private       TextView     governorTitle_;
    private       TextView     governorInfo_;
    private       TextView     governorBus_;
    private Button      letterButton_;
    private Button      promoteButton_;
    private Button      amnestyButton_;
    private Button      closeButton_;
    private ImageButton helpButton_;

    /**
     * Constructor
     *
     * @param game the GameActivity
     */
    public GovernorView(GameActivity game) {
        // `updateView()` writes to the widget fields that `initializeView()` assigns, so this
        // order must be kept; calling `updateView()` first would use null fields.
        super(game, R.layout.governorview);
        initializeView();
        updateView();
    }

    /* (non-Javadoc)
     * @see BaseView#initializeView()
     */
    @Override
    protected void initializeView() {
        super.initializeView();
        RelativeLayout view = getRelativeLayout(R.id.ViewLayout);
        // The background and the help icon come from the game's image library by key, not from the
        // layout.
        view.setBackgroundDrawable(game_.getImages().getDrawable("bkg_governor"));

        helpButton_ = getImageButton(R.id.GovernorHelpButton);
        helpButton_.setImageBitmap(game_.getImages().getBitmap("question"));
        closeButton_ = getButton(R.id.GovernorDoneButton);
        date_ = getTextView(R.id.GovernorDate);
        gold_ = getTextView(R.id.GovernorGold);
        governorTitle_ = getTextView(R.id.GovernorTitle);
        governorInfo_ = getTextView(R.id.GovernorInfo);
        governorBus_ = getTextView(R.id.GovernorBusiness);
        letterButton_ = getButton(R.id.GovernorPrivateerButton);
        promoteButton_ = getButton(R.id.GovernorRankButton);
        amnestyButton_ = getButton(R.id.GovernorAmnestyButton);
    }

    /* (non-Javadoc)
     * @see BaseView#updateView()
     */
    @Override
    protected void updateView() {
        // Every text comes from the current campaign state, so each call reflects gold or rank
        // changes made since the last call.
        date_.setText(game_.campaign_.getDate());
        gold_.setText(game_.campaign_.getGoldText());
        governorTitle_.setText(game_.campaign_.getGovernorName());
        governorInfo_.setText(game_.campaign_.getGovernorInfo());
        governorBus_.setText(game_.campaign_.getGovernorBusiness());
        // Each button's enabled state mirrors a campaign check, so calling this again after an
        // action can turn a button back on or off.
        if (game_.campaign_.canBuyLetter()) {
            letterButton_.setEnabled(true);
        } else {
            letterButton_.setEnabled(false);
        }
        if (game_.campaign_.canBuyAmnesty()) {
            amnestyButton_.setEnabled(true);
        } else {
            amnestyButton_.setEnabled(false);
        }
        if (game_.campaign_.canPromote()) {
            promoteButton_.setEnabled(true);
        } else {
            promoteButton_.setEnabled(false);
        }
    }

    /* (non-Javadoc)
     * @see BaseView#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v == helpButton_) {
            // `this` is passed as the calling view, so when help is closed `HelpView` runs
            // `initializeView()` and `updateView()` on this same object to rebuild the screen.
            new HelpView(game_, this, "The Governor", "file:///android_asset/help_governor.html");
            cleanUp();
        } else if (v == closeButton_) {
            new PortView(game_);
            cleanUp();
        } else if (v == letterButton_) {
            game_.campaign_.buyLetter();
            // `updateView()` runs before the message is set because it rewrites `governorInfo_`
            // and `governorBus_`; in the reverse order the sale message would be lost.
            updateView();
            governorInfo_.setText(TextLibrary.getString("governor.soldletter"));
            governorBus_.setText(TextLibrary.getString("governor.anymore"));
            // The button is disabled after `updateView()`, so it stays off whatever
            // `canBuyLetter()` now returns.
            letterButton_.setEnabled(false);
        } else if (v == amnestyButton_) {
            game_.campaign_.buyAmnesty();
            updateView();
            governorInfo_.setText(TextLibrary.getString("governor.giveamnesty"));
            governorBus_.setText(TextLibrary.getString("governor.anymore"));
            amnestyButton_.setEnabled(false);
        } else if (v == promoteButton_) {
            // `promote()` returns a string that becomes the first argument of the promotion
            // message, followed by the pirate's name.
            String ret = game_.campaign_.promote();
            updateView();
            Object[] args = {ret, game_.campaign_.getPirateName()};
            governorInfo_.setText(TextLibrary.getString("governor.promoted", args));
            governorBus_.setText(TextLibrary.getString("governor.anymore"));
            promoteButton_.setEnabled(false);
        }
    }

    /**
     * Clean up before we switch to another view
     */
    private void cleanUp() {
        // Every button the click handler compares against goes through `cleanView`, and then a
        // garbage collection is requested before the next view takes over.
        cleanView(helpButton_);
        cleanView(letterButton_);
        cleanView(promoteButton_);
        cleanView(amnestyButton_);
        cleanView(closeButton_);
        System.gc();
    }
}
