/*
 * Shows the treasure screen: treasure info, the crew share and a preview of how much would be
 * stashed at the percentage chosen in a spinner. The stash button passes 25, 50 or 75 to the
 * campaign and redraws. Retire opens a confirmation AlertDialog. This class is itself the dialog's
 * "Yes" listener, through the DialogInterface onClick overload, which cleans up and calls
 * retirePirate(false). Done goes to a new PortView.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvavo.android.pirates.GameActivity;
import com.valvavo.android.pirates.R;

public class TreasureView extends BaseView implements DialogInterface.OnClickListener {
	public final static String	TAG				= TreasureView.class.getName();
	private TextView				date_;
	private TextView				gold_;
	private TextView				treasureInfo_;
	private TextView				treasureShare_;
	private TextView				treasureStash_;
	private Spinner				stashSpinner_;
	private ImageButton			helpButton_;
	private Button					stashButton_;
	private Button					retireButton_;
	private Button					closeButton_;

	public TreasureView(GameActivity game) {
		super(game, R.layout.treasureview);
		initializeView();
		updateView();
	}

	@Override
	protected void initializeView() {
		super.initializeView();
		RelativeLayout view = getRelativeLayout(R.id.ViewLayout);
		view.setBackgroundDrawable(game_.getImages().getDrawable("bkg_treasure"));
		helpButton_ = getImageButton(R.id.TreasureHelpButton);
		helpButton_.setImageBitmap(game_.getImages().getBitmap("question"));
		closeButton_ = getButton(R.id.TreasureDoneButton);

		date_ = getTextView(R.id.TreasureDate);
		gold_ = getTextView(R.id.TreasureGold);
		treasureInfo_ = getTextView(R.id.TreasureInfo);
		treasureShare_ = getTextView(R.id.TreasureShare);
		treasureStash_ = getTextView(R.id.TreasureStash);

		// ArrayAdapter item ids are positions, so the selected id 0, 1 or 2 maps to 25, 50 or 75
		// percent. Preselecting position 1 makes the first preview use 50.
		stashSpinner_ = getSpinner(R.id.TreasureStashSpinner);
		ArrayAdapter<CharSequence> adapterS = ArrayAdapter.createFromResource(game_, R.array.treasurepct, android.R.layout.simple_spinner_item);
		adapterS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stashSpinner_.setAdapter(adapterS);
		stashSpinner_.setSelection(1);

		stashButton_ = getButton(R.id.TreasureStashButton);
		retireButton_ = getButton(R.id.TreasureRetireButton);
	}

	@Override
	protected void updateView() {
		date_.setText(game_.campaign_.getDate());
		gold_.setText(game_.campaign_.getGoldText());
		treasureInfo_.setText(game_.campaign_.getTreasureInfo());
		treasureShare_.setText(game_.campaign_.getTreasureShare());
		// The preview follows the spinner only as of the last updateView call, which happens at
		// construction and after stashing. Any id outside 0 to 2 leaves the stash text unchanged.
		switch ((int) stashSpinner_.getSelectedItemId()) {
		case 0:
			treasureStash_.setText(game_.campaign_.getTreasureStash(25));
			break;
		case 1:
			treasureStash_.setText(game_.campaign_.getTreasureStash(50));
			break;
		case 2:
			treasureStash_.setText(game_.campaign_.getTreasureStash(75));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == helpButton_) {
			new HelpView(game_, this, "The Treasure", "file:///android_asset/help_treasure.html");
			cleanUp();
		} else if (v == closeButton_) {
			new PortView(game_);
			cleanUp();
		} else if (v == stashButton_) {
			// Uses the same id-to-percentage mapping as updateView; the two switches must stay in
			// step, or the preview would not match what gets stashed.
			switch ((int) stashSpinner_.getSelectedItemId()) {
			case 0:
				game_.campaign_.stashTreasure(25);
				break;
			case 1:
				game_.campaign_.stashTreasure(50);
				break;
			case 2:
				game_.campaign_.stashTreasure(75);
				break;
			}
			updateView();
		} else if (v == retireButton_) {
			AlertDialog.Builder builder = new AlertDialog.Builder(game_);
			// setCancelable(false) keeps the dialog from being dismissed by the back key, so only
			// "Yes" or "No" closes it. "No" only cancels the dialog and leaves the screen as it
			// was.
			builder.setMessage("Are you sure you want to retire?").setCancelable(false).setPositiveButton("Yes", this).setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
		}
	}

	/**
	 * Reached only through the dialog's "Yes" button. Widgets are released first, and then the
	 * campaign retires the pirate.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id) {
		cleanUp();
		game_.campaign_.retirePirate(false);
	}

	/**
	 * Passes each clickable widget to cleanView, then requests a garbage collection.
	 */
	private void cleanUp() {
		cleanView(helpButton_);
		cleanView(stashButton_);
		cleanView(retireButton_);
		cleanView(closeButton_);
		System.gc();
	}
}
