/*
 * Runs the shipyard screen: initializeView binds the layout's widgets, and updateView shows the
 * player's ship and decides from campaign queries which of the four purchases (cannon, repair,
 * improvement, new ship) are offered and enabled. Each purchase button calls the matching campaign
 * buy method and then updateView, so gold, ship stats and button states reflect the new state
 * without leaving the screen. Help and close construct another view and then detach this one;
 * closing returns to a new PortView.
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
import com.valvavo.android.pirates.base.TextLibrary;

/**
 * The ShipyardView is where you can repair your ship, as well as perform various upgrades
 * to your ship and possible trade for new ships.
 * 
 */
public class ShipyardView extends BaseView 
{
    public static final String TAG = ShipyardView.class.getName();

	private Button closeButton_;
	private TextView date_;
	private TextView gold_;
	private TextView shipyardTitle_;
	private ImageView shipImage_;
	private TextView shipName_;
	private TextView shipHull_;
	private TextView shipMast_;
	private TextView shipRigging_;
	private TextView shipCrew_;
	private TextView shipCannon_;
	private TextView shipCargo_;
	private TextView repairCost_;
	private Button repairButton_;
	private TextView cannonCost_;
	private Button cannonButton_;
	private TextView improvement_;
	private Button improveButton_;
	private TextView buyShip_;
	private Button buyShipButton_;
	private ImageButton helpButton_;

	/**
	 * initializeView must run before updateView, because every line of updateView writes to a
	 * field that initializeView assigns.
	 */
	public ShipyardView(GameActivity game)
	{
		super(game, R.layout.shipyardview);
		initializeView();
		updateView();
	}
	
	@Override
	protected void initializeView()
	{
		super.initializeView();
		RelativeLayout view = getRelativeLayout(R.id.ViewLayout);
		view.setBackgroundDrawable(game_.getImages().getDrawable("bkg_shipyard"));
		helpButton_ = getImageButton(R.id.ShipyardHelpButton);
	    helpButton_.setImageBitmap(game_.getImages().getBitmap("question"));
		closeButton_ = getButton(R.id.ShipyardDoneButton);
		date_ = getTextView(R.id.ShipyardDate);
		gold_ = getTextView(R.id.ShipyardGold);
		shipyardTitle_ = getTextView(R.id.ShipyardTitle);
		shipImage_ = getImageView(R.id.ShipyardImage);
		// Clears any click listener on the ship image so tapping it does nothing.
		shipImage_.setOnClickListener(null);
		shipName_ = getTextView(R.id.ShipyardShipName);
		shipHull_ = getTextView(R.id.ShipyardHull);
		shipMast_ = getTextView(R.id.ShipyardMast);
		shipRigging_ = getTextView(R.id.ShipyardRigging);
		shipCrew_ = getTextView(R.id.ShipyardCrew);
		shipCannon_ = getTextView(R.id.ShipyardCannon);
		shipCargo_ = getTextView(R.id.ShipyardCargo);
		repairCost_ = getTextView(R.id.ShipyardRepairCost);
		repairButton_ = getButton(R.id.ShipyardRepairButton);
		cannonCost_ = getTextView(R.id.ShipyardCannonCost);
		cannonButton_ = getButton(R.id.ShipyardCannonButton);
		improvement_ = getTextView(R.id.ShipyardImprovement);
		improveButton_ = getButton(R.id.ShipyardImproveButton);
		buyShip_ = getTextView(R.id.ShipyardShip);
		buyShipButton_ = getButton(R.id.ShipyardShipButton);
	}
	
	@Override
	protected void updateView()
	{
		date_.setText(game_.campaign_.getDate());
		gold_.setText(game_.campaign_.getGoldText());
		shipyardTitle_.setText(game_.campaign_.getShipyardName());
		shipImage_.setImageBitmap(game_.campaign_.getShipImage());
		shipName_.setText(game_.campaign_.getShipName());
		shipHull_.setText(game_.campaign_.getShipHull());
		shipMast_.setText(game_.campaign_.getShipMast());
		shipRigging_.setText(game_.campaign_.getShipRigging());
		shipCrew_.setText(game_.campaign_.getShipCrew());
		shipCannon_.setText(game_.campaign_.getShipCannon());
		shipCargo_.setText(game_.campaign_.getShipCargo());
		// A positive available count shows price and count through the "shipyard.cannon" text,
		// e.g. cost 200 and 3 available give the arguments "200" and "3" in that order; a count of
		// zero or less shows "shipyard.nocannon" with the button off.
		if (game_.campaign_.getCannonavailable() > 0) {
			Object[] args = new Object[]{
					Integer.toString(game_.campaign_.getCannonCost()),
					Integer.toString(game_.campaign_.getCannonavailable()),
			};
			cannonCost_.setText(TextLibrary.getString("shipyard.cannon",args));
			// Having cannons for sale is not enough: the button is enabled only if canBuyCannon
			// also holds.
			if (game_.campaign_.canBuyCannon()) {
				cannonButton_.setEnabled(true);
			} else {
				cannonButton_.setEnabled(false);
			}
		} else {
			cannonCost_.setText(TextLibrary.getString("shipyard.nocannon"));
			cannonButton_.setEnabled(false);
		}
		// A cost of zero or below means nothing to repair, so the button is disabled regardless of
		// canRepairShip.
		if (game_.campaign_.getRepairCost() > 0) {
			Object[] args = new Object[]{
					Integer.toString(game_.campaign_.getRepairCost()),
			};
			repairCost_.setText(TextLibrary.getString("shipyard.repair",args));
			if (game_.campaign_.canRepairShip()) {
				repairButton_.setEnabled(true);
			} else {
				repairButton_.setEnabled(false);
			}
		} else {
			repairCost_.setText(TextLibrary.getString("shipyard.norepair"));
			repairButton_.setEnabled(false);
		}
		// The improvement text comes straight from the campaign; enabling the button also needs
		// canImproveShip.
		if (game_.campaign_.isImprovementAvailable()) {
			improvement_.setText(game_.campaign_.getImprovementText());
			if (game_.campaign_.canImproveShip()) {
				improveButton_.setEnabled(true);
			} else {
				improveButton_.setEnabled(false);
			}
		} else {
			improvement_.setText(TextLibrary.getString("shipyard.noimprove"));
			improveButton_.setEnabled(false);
		}
		// Both branches show the purchase info, so the text is visible even when the purchase
		// button is disabled.
		if (game_.campaign_.isShipPurchasePossible())
		{
			buyShipButton_.setEnabled(true);
			buyShip_.setText(game_.campaign_.getShipPurchaseInfo());
		}
		else
		{
			buyShipButton_.setEnabled(false);			
			buyShip_.setText(game_.campaign_.getShipPurchaseInfo());
		}
	}
	
    @Override
	public void onClick(View v)
	{
		if (v == helpButton_)
		{
			new HelpView(game_,this,"Shipyard","file:///android_asset/help_shipyard.html");
			cleanUp();
		}
		else if (v == closeButton_)
		{
			new PortView(game_);
			cleanUp();
		}
		else if (v == cannonButton_)
		{
			// Purchases never change screens; updateView recomputes every offer, since a purchase
			// may change gold or what remains available.
			game_.campaign_.buyCannon();
			updateView();
		}
		else if (v == repairButton_)
		{
			game_.campaign_.buyRepairs();
			updateView();
		}
		else if (v == improveButton_)
		{
			game_.campaign_.buyImprovement();
			updateView();
		}
		else if (v == buyShipButton_)
		{
			game_.campaign_.buyShip();
			updateView();
		}
	}

	/**
	 * Only the six buttons go through cleanView before the collection request; the text and image
	 * views are left as they are.
	 */
	private void cleanUp()
	{
		cleanView(helpButton_);
		cleanView(cannonButton_);
		cleanView(repairButton_);
		cleanView(improveButton_);
		cleanView(buyShipButton_);
		cleanView(closeButton_);
		System.gc();
	}

}
