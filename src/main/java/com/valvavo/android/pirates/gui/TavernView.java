/*
 * Shows the tavern screen: its name, info, crew and rum text, plus three actions (buy a rumor,
 * recruit crew, provide rum) that are enabled or disabled from campaign checks on every refresh.
 * Each action calls the campaign and then updateView. Rumor and recruit then overwrite the info
 * text with the result. Done always opens a new PortView, and help opens HelpView with this screen
 * as the return target. Both exits call cleanUp afterwards.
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

public class TavernView extends BaseView {
	public final static String	TAG			= TavernView.class.getName();
	private TextView			date_;
	private TextView			gold_;
	private TextView			tavernTitle_;
	private TextView			tavernInfo_;
	private TextView			tavernCrew_;
	private TextView			tavernRum_;
	private Button				rumorButton_;
	private Button				recruitButton_;
	private Button				rumButton_;
	private ImageButton			helpButton_;
	private Button				closeButton_;

	public TavernView(GameActivity game) {
		super(game, R.layout.tavernview);
		initializeView();
		updateView();
	}

	@Override
	protected void initializeView() {
		super.initializeView();
		RelativeLayout view = getRelativeLayout(R.id.ViewLayout);
		view.setBackgroundDrawable(game_.getImages().getDrawable("bkg_tavern"));
		helpButton_ = getImageButton(R.id.TavernHelpButton);
		helpButton_.setImageBitmap(game_.getImages().getBitmap("question"));
		closeButton_ = getButton(R.id.TavernDoneButton);

		date_ = getTextView(R.id.TavernDate);
		gold_ = getTextView(R.id.TavernGold);
		tavernTitle_ = getTextView(R.id.TavernTitle);
		tavernInfo_ = getTextView(R.id.TavernInfo);
		tavernCrew_ = getTextView(R.id.TavernCrew);
		tavernRum_ = getTextView(R.id.TavernRum);
		rumorButton_ = getButton(R.id.TavernRumorButton);
		recruitButton_ = getButton(R.id.TavernRecruitButton);
		rumButton_ = getButton(R.id.TavernRumButton);
	}

	@Override
	protected void updateView() {
		date_.setText(game_.campaign_.getDate());
		gold_.setText(game_.campaign_.getGoldText());
		tavernTitle_.setText(game_.campaign_.getTavernName());
		tavernInfo_.setText(game_.campaign_.getTavernInfo());
		tavernCrew_.setText(game_.campaign_.getTavernCrew());
		tavernRum_.setText(game_.campaign_.getTavernRum());
		// Each button's enabled state is recomputed from its campaign check on every refresh, so
		// an action that uses up the last gold or crew slot disables its own button on the redraw
		// right after it.
		if (game_.campaign_.isRumorAvailable()) {
			rumorButton_.setEnabled(true);
		} else {
			rumorButton_.setEnabled(false);
		}
		if (game_.campaign_.canRecruit()) {
			recruitButton_.setEnabled(true);
		} else {
			recruitButton_.setEnabled(false);
		}
		if (game_.campaign_.canProvideRum()) {
			rumButton_.setEnabled(true);
		} else {
			rumButton_.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == helpButton_) {
			new HelpView(game_, this, "The Tavern", "file:///android_asset/help_tavern.html");
			cleanUp();
		} else if (v == closeButton_) {
			new PortView(game_);
			cleanUp();
		} else if (v == rumorButton_) {
			// updateView must run before the info text is set, because updateView writes
			// getTavernInfo into tavernInfo_; in the reverse order the rumor would be overwritten
			// at once.
			String ret = game_.campaign_.buyRumor();
			updateView();
			tavernInfo_.setText(ret);
		} else if (v == recruitButton_) {
			int rec = game_.campaign_.recruitCrew();
			updateView();
			// The recruited count fills the tavern.recruit text; for example, rec = 4 gives args =
			// {"4"}.
			Object[] args = { Integer.toString(rec) };
			tavernInfo_.setText(TextLibrary.getString("tavern.recruit", args));
		} else if (v == rumButton_) {
			game_.campaign_.useRum();
			updateView();
		}
	}

	/**
	 * Passes each clickable widget to cleanView, then requests a garbage collection.
	 */
	private void cleanUp() {
		cleanView(helpButton_);
		cleanView(rumorButton_);
		cleanView(recruitButton_);
		cleanView(rumButton_);
		cleanView(closeButton_);
		System.gc();
	}
}
