/*
 * Shows the outcome of a piracy trial. isTrialSurvive picks the background, governor or gallows,
 * and also decides what done does. On survival, done resolves the trial and returns to the game
 * view; otherwise it ends the game, marks the game as ended and finishes the activity. Help opens
 * HelpView with this screen as the return target.
 */
package com.valvavo.android.pirates.gui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.pirates.GameActivity;
import com.valvavo.android.pirates.R;

public class TrialView extends BaseView {
	public final static String	TAG	= TrialView.class.getName();
	private TextView			date_;
	private TextView			gold_;
	private TextView			trialInfo_;
	private ImageButton			helpButton_;
	private Button				closeButton_;

	public TrialView(GameActivity game) {
		super(game, R.layout.trialview);
		initializeView();
		updateView();
	}

	@Override
	protected void initializeView() {
		super.initializeView();
		RelativeLayout view = getRelativeLayout(R.id.ViewLayout);
		// isTrialSurvive is read again in onClick, so the background and the close action agree
		// only while the campaign's answer stays the same between the two calls.
		if (game_.campaign_.isTrialSurvive()) {
			view.setBackgroundDrawable(game_.getImages().getDrawable("bkg_governor"));
		} else {
			view.setBackgroundDrawable(game_.getImages().getDrawable("bkg_gallows"));
		}
		helpButton_ = getImageButton(R.id.TrialHelpButton);
		helpButton_.setImageBitmap(game_.getImages().getBitmap("question"));
		closeButton_ = getButton(R.id.TrialDoneButton);

		date_ = getTextView(R.id.TrialDate);
		gold_ = getTextView(R.id.TrialGold);
		trialInfo_ = getTextView(R.id.TrialInfo);
	}

	@Override
	protected void updateView() {
		date_.setText(game_.campaign_.getDate());
		gold_.setText(game_.campaign_.getGoldText());
		trialInfo_.setText(game_.campaign_.getTrialInfo());
	}

	@Override
	public void onClick(View v) {
		if (v == helpButton_) {
			new HelpView(game_, this, "Trial for Piracy", "file:///android_asset/help_trial.html");
			cleanUp();
		} else if (v == closeButton_) {
			if (game_.campaign_.isTrialSurvive()) {
				game_.campaign_.resolveTrial();
				game_.showView();
			} else {
				// The game is ended in the campaign and flagged on the activity before finish
				// closes the activity.
				game_.campaign_.endGame();
				game_.setGameEnd();
				game_.finish();
			}
			// Runs after either branch, so the widgets are released whichever way the trial went.
			cleanUp();
		}
	}

	private void cleanUp() {
		cleanView(helpButton_);
		cleanView(closeButton_);
		System.gc();
	}
}
