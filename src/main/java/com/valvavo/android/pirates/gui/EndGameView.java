/*
 * Shows how the game ended, with date, gold, a title and the campaign's end text, and ends the
 * activity on close. initializeView picks the background and updateView picks the title from the
 * same test order: sunk, then marooned, then retirement when neither holds. A change to one chain
 * must be mirrored in the other, or picture and title disagree.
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

public class EndGameView extends BaseView {
    public static final String TAG = EndGameView.class.getName();
    private ImageButton helpButton_;
    private Button closeButton_;
    private TextView date_;
    private TextView gold_;
    private TextView endTitle_;
    private TextView endInfo_;

    public EndGameView(final GameActivity game) {
        super(game, R.layout.endgameview);
        initializeView();
        updateView();
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        final RelativeLayout view = getRelativeLayout(R.id.ViewLayout);
        if (game_.campaign_.isSunkView()) {
            view.setBackgroundDrawable(game_.getImages().getDrawable("bkg_sunk"));
        } else if (game_.campaign_.isMaroonedView()) {
            view.setBackgroundDrawable(game_.getImages().getDrawable("bkg_maroon"));
        } else {
            view.setBackgroundDrawable(game_.getImages().getDrawable("bkg_retire"));
        }
        helpButton_ = getImageButton(R.id.EndHelpButton);
        helpButton_.setImageBitmap(game_.getImages().getBitmap("question"));
        closeButton_ = getButton(R.id.EndDoneButton);
        date_ = getTextView(R.id.EndDate);
        gold_ = getTextView(R.id.EndGold);
        endTitle_ = getTextView(R.id.EndTitle);
        endInfo_ = getTextView(R.id.EndInfo);
    }

    @Override
    protected void updateView() {
        date_.setText(game_.campaign_.getDate());
        gold_.setText(game_.campaign_.getGoldText());
        if (game_.campaign_.isSunkView()) {
            endTitle_.setText(TextLibrary.getString("sunk.title"));
        } else if (game_.campaign_.isMaroonedView()) {
            endTitle_.setText(TextLibrary.getString("maroon.title"));
        } else {
            endTitle_.setText(TextLibrary.getString("retire.title"));
        }
        endInfo_.setText(game_.campaign_.getEndInfo());
    }

    @Override
    public void onClick(final View v) {
        if (v == helpButton_) {
            new HelpView(game_, this, "The End!", "file:///android_asset/help_endgame.html");
            cleanUp();
        } else if (v == closeButton_) {
            // The campaign is closed out and the activity flagged through setGameEnd before finish
            // ends the activity, so both steps run before it goes away.
            game_.campaign_.endGame();
            game_.setGameEnd();
            cleanUp();
            game_.finish();
        }
    }

    /**
     * Releases both buttons and asks for a collection; the text views are kept.
     */
    private void cleanUp() {
        cleanView(helpButton_);
        cleanView(closeButton_);

        System.gc();
    }
}
