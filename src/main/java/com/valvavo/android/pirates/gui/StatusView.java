/*
 * Shows the pirate status screen, where one set of title, detail and info labels is filled with
 * either ship data or pirate data, and where the player can spend skill points. The constructor
 * looks up the widgets in initializeView and then fills them in updateView. updateView reads every
 * value fresh from game_.campaign_, so each mode switch or skill purchase only needs to change
 * state and call it again. Help, cargo and close hand control to another screen and then call
 * cleanUp. The view passed to the constructor decides where close returns: with null it goes to
 * the map, otherwise that earlier view is rebuilt and refreshed.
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

public class StatusView extends BaseView {
	public final static String		TAG					= StatusView.class.getName();
	public final static int			STATUS_SHIP			= 0;
	public final static int			STATUS_PIRATE		= 1;
	private TextView				date_;
	private TextView				gold_;
	private TextView				shipDet0_;
	private TextView				shipDet1_;
	private TextView				shipDet2_;
	private TextView				shipDet3_;
	private TextView				shipDet4_;
	private TextView				shipDet5_;
	private TextView				shipTit0_;
	private TextView				shipTit1_;
	private TextView				shipTit2_;
	private TextView				shipTit3_;
	private TextView				shipTit4_;
	private TextView				shipTit5_;
	private TextView				shipTitle_;
	private TextView				shipSubTitle_;
	private TextView				pirateInfo0_;
	private TextView				pirateInfo1_;
	private TextView				pirateInfo2_;
	private TextView				pirateInfo3_;
	private ImageView				shipImage_;
	private Button					statusShip_;
	private Button					statusPirate_;
	private Button					statusCargo_;
	private TextView				skillPoints_;
	private Button					leadingButton_;
	private Button					sailingButton_;
	private Button					bargainButton_;
	private Button					cunningButton_;
	private ImageButton				helpButton_;
	private Button					closeButton_;
	/**
	 * Chooses which block of updateView fills the shared labels. It starts in ship mode and
	 * changes only through the two mode buttons.
	 */
	private int						statusMode_			= STATUS_SHIP;
	/**
	 * Screen to return to on close; null sends the player to the map view instead.
	 */
	private BaseView				view_				= null;

	public StatusView(GameActivity game, BaseView view) {
		super(game, R.layout.statusview);
		view_ = view;
		// initializeView must run before updateView, because updateView dereferences every widget
		// field assigned there.
		initializeView();
		updateView();
	}

	@Override
	protected void initializeView() {
		super.initializeView();
		RelativeLayout view = getRelativeLayout(R.id.ViewLayout);
		view.setBackgroundDrawable(game_.getImages().getDrawable("bkg_pirate"));
		// onClick tells widgets apart by reference equality against these fields, so every
		// clickable widget must be stored here.
		helpButton_ = getImageButton(R.id.StatusHelpButton);
		helpButton_.setImageBitmap(game_.getImages().getBitmap("question"));
		closeButton_ = getButton(R.id.StatusDoneButton);

		date_ = getTextView(R.id.StatusDate);
		gold_ = getTextView(R.id.StatusGold);
		shipTitle_ = getTextView(R.id.StatusShipName);
		shipSubTitle_ = getTextView(R.id.StatusShipType);
		shipImage_ = getImageView(R.id.StatusImage);
		// Rows 0 to 5 of titles and details are shared by both modes: ship attributes in ship mode
		// and pirate skills plus loyalty in pirate mode.
		shipTit0_ = getTextView(R.id.StatusTit0);
		shipTit1_ = getTextView(R.id.StatusTit1);
		shipTit2_ = getTextView(R.id.StatusTit2);
		shipTit3_ = getTextView(R.id.StatusTit3);
		shipTit4_ = getTextView(R.id.StatusTit4);
		shipTit5_ = getTextView(R.id.StatusTit5);
		shipDet0_ = getTextView(R.id.StatusDet0);
		shipDet1_ = getTextView(R.id.StatusDet1);
		shipDet2_ = getTextView(R.id.StatusDet2);
		shipDet3_ = getTextView(R.id.StatusDet3);
		shipDet4_ = getTextView(R.id.StatusDet4);
		shipDet5_ = getTextView(R.id.StatusDet5);
		pirateInfo0_ = getTextView(R.id.StatusInfo0);
		pirateInfo1_ = getTextView(R.id.StatusInfo1);
		pirateInfo2_ = getTextView(R.id.StatusInfo2);
		pirateInfo3_ = getTextView(R.id.StatusInfo3);
		statusShip_ = getButton(R.id.StatusShipButton);
		statusPirate_ = getButton(R.id.StatusPirateButton);
		statusCargo_ = getButton(R.id.StatusCargoButton);
		skillPoints_ = getTextView(R.id.StatusSkillPoints);
		leadingButton_ = getButton(R.id.StatusLeadingButton);
		sailingButton_ = getButton(R.id.StatusSailingButton);
		bargainButton_ = getButton(R.id.StatusBargainButton);
		cunningButton_ = getButton(R.id.StatusCunningButton);
	}

	@Override
	protected void updateView() {
		// Date and gold are refreshed in both modes.
		date_.setText(game_.campaign_.getDate());
		gold_.setText(game_.campaign_.getGoldText());
		if (statusMode_ == STATUS_SHIP) {
			shipTitle_.setText(game_.campaign_.getShipName());
			shipSubTitle_.setText(game_.campaign_.getShipType());
			shipImage_.setImageBitmap(game_.campaign_.getShipImage());
			shipTit0_.setText(TextLibrary.getString("ship.hull"));
			shipTit1_.setText(TextLibrary.getString("ship.mast"));
			shipTit2_.setText(TextLibrary.getString("ship.rigging"));
			shipTit3_.setText(TextLibrary.getString("ship.crew"));
			shipTit4_.setText(TextLibrary.getString("ship.cannon"));
			shipTit5_.setText(TextLibrary.getString("ship.cargo"));
			shipDet0_.setText(game_.campaign_.getShipHull());
			shipDet1_.setText(game_.campaign_.getShipMast());
			shipDet2_.setText(game_.campaign_.getShipRigging());
			shipDet3_.setText(game_.campaign_.getShipCrew());
			shipDet4_.setText(game_.campaign_.getShipCannon());
			shipDet5_.setText(game_.campaign_.getShipCargo());
			pirateInfo0_.setText(game_.campaign_.getPirateEquipment());
			pirateInfo1_.setText(game_.campaign_.getPirateCrew());
			pirateInfo2_.setText("");
			pirateInfo3_.setText("");
			// The current mode's button is disabled so that only the other mode can be picked.
			statusShip_.setEnabled(false);
			statusPirate_.setEnabled(true);
		}
		// A separate if rather than else, but statusMode_ is only ever set to one of the two
		// constants, so exactly one block runs.
		if (statusMode_ == STATUS_PIRATE) {
			shipTitle_.setText(game_.campaign_.getPirateName());
			shipSubTitle_.setText(game_.campaign_.getPirateEmpire());
			shipImage_.setImageBitmap(game_.campaign_.getPirateFlag());
			shipTit0_.setText(TextLibrary.getString("skill.sailing"));
			shipTit1_.setText(TextLibrary.getString("skill.leading"));
			shipTit2_.setText(TextLibrary.getString("skill.bargain"));
			shipTit3_.setText(TextLibrary.getString("skill.cunning"));
			shipTit4_.setText(TextLibrary.getString(""));
			shipTit5_.setText(TextLibrary.getString("ship.loyalty"));
			shipDet0_.setText(game_.campaign_.getPirateSailing());
			shipDet1_.setText(game_.campaign_.getPirateLeading());
			shipDet2_.setText(game_.campaign_.getPirateBargain());
			shipDet3_.setText(game_.campaign_.getPirateCunning());
			shipDet4_.setText("");
			shipDet5_.setText(game_.campaign_.getCrewLoyalty());
			// Reputation and capture text share one line, joined by a single space.
			pirateInfo0_.setText(game_.campaign_.getPirateReputation() + " " + game_.campaign_.getPirateCaptured());
			pirateInfo1_.setText(game_.campaign_.getPirateStatus());
			pirateInfo2_.setText(game_.campaign_.getPirateDiplomacy());
			pirateInfo3_.setText(game_.campaign_.getPirateRumors());
			statusPirate_.setEnabled(false);
			statusShip_.setEnabled(true);
		}
		shipImage_.setOnClickListener(null);
		// Skill buttons depend on two checks. With no points left, all four are disabled.
		// Otherwise each button is enabled only if the campaign allows that skill. For example, 3
		// points gives argS = {"3"} for the status.skillpoints text.
		if (game_.campaign_.getSkillPoints() > 0) {
			Object[] argS = { Integer.toString(game_.campaign_.getSkillPoints()) };
			skillPoints_.setText(TextLibrary.getString("status.skillpoints", argS));
			if (game_.campaign_.canImproveLeading()) {
				leadingButton_.setEnabled(true);
			} else {
				leadingButton_.setEnabled(false);
			}
			if (game_.campaign_.canImproveSailing()) {
				sailingButton_.setEnabled(true);
			} else {
				sailingButton_.setEnabled(false);
			}
			if (game_.campaign_.canImproveBargain()) {
				bargainButton_.setEnabled(true);
			} else {
				bargainButton_.setEnabled(false);
			}
			if (game_.campaign_.canImproveCunning()) {
				cunningButton_.setEnabled(true);
			} else {
				cunningButton_.setEnabled(false);
			}
		} else {
			skillPoints_.setText(TextLibrary.getString("status.noskillpoints"));
			leadingButton_.setEnabled(false);
			sailingButton_.setEnabled(false);
			bargainButton_.setEnabled(false);
			cunningButton_.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Help and cargo open a new screen that receives this view so it can come back here, and
		// then release this screen's widgets. Mode and skill buttons stay on this screen and only
		// redraw.
		if (v == helpButton_) {
			new HelpView(game_, this, "Pirate Status", "file:///android_asset/help_status.html");
			cleanUp();
		} else if (v == closeButton_) {
			if (view_ == null) {
				game_.showMapView();
				cleanUp();
			} else {
				// The earlier view is rebuilt with initializeView before updateView refills it,
				// because this screen had taken its place.
				view_.initializeView();
				view_.updateView();
				cleanUp();
			}
		} else if (v == statusShip_) {
			statusMode_ = StatusView.STATUS_SHIP;
			updateView();
		} else if (v == statusPirate_) {
			statusMode_ = StatusView.STATUS_PIRATE;
			updateView();
		} else if (v == statusCargo_) {
			new CargoView(game_, this, CargoView.TRADEMODE_STATUS, "Cargo Hold", "file:///android_asset/help_cargohold.html");
			cleanUp();
		} else if (v == leadingButton_) {
			// Each skill button spends through the campaign and then redraws, which updates the
			// point count and re-checks every skill button.
			game_.campaign_.improveLeadership();
			updateView();
			return;
		} else if (v == sailingButton_) {
			game_.campaign_.improveSailing();
			updateView();
			return;
		} else if (v == bargainButton_) {
			game_.campaign_.improveBargaining();
			updateView();
			return;
		} else if (v == cunningButton_) {
			game_.campaign_.improveCunning();
			updateView();
			return;
		}
	}

	/**
	 * Passes every clickable widget stored by initializeView to cleanView before leaving the
	 * screen, then requests a garbage collection.
	 */
	private void cleanUp() {
		cleanView(helpButton_);
		cleanView(statusShip_);
		cleanView(statusPirate_);
		cleanView(statusCargo_);
		cleanView(leadingButton_);
		cleanView(sailingButton_);
		cleanView(bargainButton_);
		cleanView(cunningButton_);
		cleanView(closeButton_);
		System.gc();
	}
}
