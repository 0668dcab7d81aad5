/*
 * Presents the port hub: widgets are bound in initializeView and filled in updateView from the
 * campaign's port state. In onClick, each button opens a vendor view or the status or help view,
 * or leaves for the map. When the campaign refuses entry, the five vendor buttons are disabled and
 * a denial text replaces the port info, while status, help and close stay usable. Every navigation
 * branch constructs the next view before calling cleanUp on this one.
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
 * The PortView is a general wrapper view for everything you normally do in a port. From
 * this window, you end up going to a variety of vendors, as well as the map.
 * 
 * 
 */
public class PortView extends BaseView {

    public static final String TAG = PortView.class.getName();

	private TextView date_;
	private TextView gold_;
	private TextView portTitle_;
	private TextView portInfo_;
	private Button governorButton_;
	private Button merchantButton_;
	private Button shipyardButton_;
	private Button tavernButton_;
	private Button treasureButton_;
	private Button statusButton_;	
	private Button closeButton_;
	private ImageButton helpButton_;

	/**
	 * initializeView must precede updateView, since updateView writes to the fields it assigns.
	 */
	public PortView(GameActivity game) {
		super(game,R.layout.portview);
		initializeView();
		updateView();
	}
	
	@Override
	protected void initializeView() {
		super.initializeView();
		RelativeLayout view = getRelativeLayout(R.id.ViewLayout);
		view.setBackgroundDrawable(game_.getImages().getDrawable("bkg_port"));
		helpButton_ = getImageButton(R.id.PortHelpButton);
	    helpButton_.setImageBitmap(game_.getImages().getBitmap("question"));
		closeButton_ = getButton(R.id.PortDoneButton);
		date_ = getTextView(R.id.PortDate);
		gold_ = getTextView(R.id.PortGold);
		portTitle_ = getTextView(R.id.PortTitle);
		portInfo_ = getTextView(R.id.PortInfo);
		governorButton_ = getButton(R.id.PortGovernorButton);
		merchantButton_ = getButton(R.id.PortMerchantButton);
		shipyardButton_ = getButton(R.id.PortShipButton);
		tavernButton_ = getButton(R.id.PortTavernButton);
		treasureButton_ = getButton(R.id.PortTreasureButton);
		statusButton_ = getButton(R.id.PortStatusButton);
	}
	
	@Override
	protected void updateView() {
		date_.setText(game_.campaign_.getDate());
		gold_.setText(game_.campaign_.getGoldText());
		portTitle_.setText(game_.campaign_.getPortName());
		// isPortView decides access: true shows the port info and enables governor, merchant,
		// shipyard, tavern and treasure; false shows the "port.denied" text and disables all five.
		if (game_.campaign_.isPortView()) {
			portInfo_.setText(game_.campaign_.getPortInfo());
			governorButton_.setEnabled(true);
			merchantButton_.setEnabled(true);
			shipyardButton_.setEnabled(true);
			tavernButton_.setEnabled(true);
			treasureButton_.setEnabled(true);
		} else {
			portInfo_.setText(TextLibrary.getString("port.denied"));
			governorButton_.setEnabled(false);
			merchantButton_.setEnabled(false);
			shipyardButton_.setEnabled(false);
			tavernButton_.setEnabled(false);
			treasureButton_.setEnabled(false);
		}
	}
	
    @Override
	public void onClick(View v) {
		if (v == helpButton_) {
			new HelpView(game_,this,"In Port","file:///android_asset/help_port.html");
			cleanUp();
		} else if (v == closeButton_) {
			// Leaving tells the campaign first, then shows the map; no other branch makes a
			// campaign call.
			game_.campaign_.leave();
			game_.showMapView();
			cleanUp();
		} else if (v == governorButton_) {
			// Governor, shipyard, tavern and treasure views are built from the game alone, unlike
			// help and status, which also receive this view.
			new GovernorView(game_);
			cleanUp();
		} else if (v == merchantButton_) {
			// The same CargoView is used from the plunder screen; here it opens in merchant trade
			// mode with its own title and help page.
			new CargoView(game_,this,CargoView.TRADEMODE_MERCHANT,"The Merchant","file:///android_asset/help_merchant.html");
			cleanUp();
		} else if (v == shipyardButton_) {
			new ShipyardView(game_);
			cleanUp();
		} else if (v == tavernButton_) {
			new TavernView(game_);
			cleanUp();
		} else if (v == treasureButton_) {
			new TreasureView(game_);
			cleanUp();
		} else if (v == statusButton_) {
			new StatusView(game_,this);
			cleanUp();
		}
	}
	
	/**
	 * All eight buttons go through cleanView, then a collection is requested.
	 */
	private void cleanUp() {
		cleanView(helpButton_);
		cleanView(statusButton_);
		cleanView(governorButton_);
		cleanView(merchantButton_);
		cleanView(shipyardButton_);
		cleanView(tavernButton_);
		cleanView(treasureButton_);
		cleanView(closeButton_);
		System.gc();
	}

}
