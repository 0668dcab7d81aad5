/*
 * Shows the aftermath of a won encounter: the constructor binds the widgets of the plunder layout
 * and fills them from the campaign's opponent data. onClick then either acts on the campaign and
 * refreshes in place, or opens another view and detaches this one. initializeView must run before
 * updateView because it assigns every widget field that updateView writes to. All shown values
 * come from game_.campaign_, so the screen is only as current as the last updateView call.
 */
package com.valvavo.android.pirates.gui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.pirates.GameActivity;
import com.valvavo.android.pirates.R;

/**
 * The plunder view is where the shop after you defeat a ship. You can move cargo, or try to add the
 * ship to your fleet.
 *
 */
public class PlunderView extends BaseView {
	
    public static final String TAG = PlunderView.class.getName();

	private Button closeButton_;
	private Button commandButton_;
	private Button statusButton_;
	private Button cargoButton_;
	private TextView date_;
	private TextView gold_;
	private TextView plunder_;
	private TextView title_;
	private TextView shipName_;
	private ImageView image_;
	private TextView shipHull_;
	private TextView shipMast_;
	private TextView shipRigging_;
	private TextView shipCrew_;
	private TextView shipCannon_;
	private TextView shipCargo_;
	private TextView pirateEquip_;
	private ImageButton helpButton_;

	/**
	 * Order matters: initializeView populates the widget fields, and updateView would hit null
	 * fields if it ran first.
	 */
	public PlunderView(GameActivity game) {
		super(game, R.layout.plunderview);
		initializeView();
		updateView();
	}

	@Override
	protected void initializeView() {
		super.initializeView();
		RelativeLayout view = getRelativeLayout(R.id.ViewLayout);
		// The background comes from the game's image library by key rather than from the layout.
		view.setBackgroundDrawable(game_.getImages().getDrawable("bkg_encounter"));
		helpButton_ = getImageButton(R.id.PlunderHelpButton); 
	    helpButton_.setImageBitmap(game_.getImages().getBitmap("question"));
		closeButton_ = getButton(R.id.PlunderDoneButton);
		commandButton_ = getButton(R.id.PlunderCommandButton);
		statusButton_ = getButton(R.id.PlunderStatusButton);
		cargoButton_ = getButton(R.id.PlunderCargoButton);
		date_ = getTextView(R.id.PlunderDate);
		gold_ = getTextView(R.id.PlunderGold);
		plunder_ = getTextView(R.id.PlunderSum);
		title_ = getTextView(R.id.PlunderTitle);
		shipName_ = getTextView(R.id.PlunderShipName);
		image_ = getImageView(R.id.PlunderImage);
		shipHull_ = getTextView(R.id.PlunderHull);
		shipMast_ = getTextView(R.id.PlunderMast);
		shipRigging_ = getTextView(R.id.PlunderRigging);
		shipCrew_ = getTextView(R.id.PlunderCrew);
		shipCannon_ = getTextView(R.id.PlunderCannon);
		shipCargo_ = getTextView(R.id.PlunderCargo);
		pirateEquip_ = getTextView(R.id.PlunderEquip);
	}

	@Override
	protected void updateView() {
		date_.setText(game_.campaign_.getDate());		
		gold_.setText(game_.campaign_.getGoldText());
		plunder_.setText(game_.campaign_.getStatusText());
		title_.setText(game_.campaign_.getOppName());
		image_.setImageBitmap(game_.campaign_.getOppImage());
		shipName_.setText(game_.campaign_.getOppType());
		shipHull_.setText(game_.campaign_.getOppHull());
		shipMast_.setText(game_.campaign_.getOppMast());
		shipRigging_.setText(game_.campaign_.getOppRigging());
		shipCrew_.setText(game_.campaign_.getOppCrew());
		shipCannon_.setText(game_.campaign_.getOppCannon());
		shipCargo_.setText(game_.campaign_.getOppCargo());
		pirateEquip_.setText(game_.campaign_.getOppEquipment());
		// Re-evaluated on every refresh, so after a commandeer the button reflects whether the
		// campaign still allows it.
		if (game_.campaign_.canCommander()) {
			commandButton_.setEnabled(true);
		} else {
			commandButton_.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == helpButton_) {
			// Leaving branches construct the next view first and then detach this one's buttons;
			// help and status receive this view as a second argument.
			new HelpView(game_,this,"Plunder a Ship","file:///android_asset/help_plunder.html");
			cleanUp();
		} else if (v == statusButton_) {
			new StatusView(game_,this);
			cleanUp();
		} else if (v == commandButton_) {
			// Commandeering stays on this screen: updateView re-reads the opponent and gold text
			// and recomputes the command button state.
			game_.campaign_.commandeerShip();
			updateView();
		} else if (v == cargoButton_) {
			// CargoView is opened in plunder mode here, while PortView opens it in merchant mode.
			new CargoView(game_,this,CargoView.TRADEMODE_PLUNDER,"Cargo Hold","file:///android_asset/help_cargohold.html");
			cleanUp();
		} else if (v == closeButton_) {
			game_.showMapView();
			cleanUp();
		}
	}
	
	/**
	 * Passes each of the five buttons to cleanView, then asks the JVM for a garbage collection,
	 * which is only a hint.
	 */
	private void cleanUp() {
		cleanView(helpButton_);
		cleanView(statusButton_);
		cleanView(commandButton_);
		cleanView(cargoButton_);
		cleanView(closeButton_);
		System.gc();
	}

}
