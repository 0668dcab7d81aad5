/*
 * Shows a shipyard screen with four purchase buttons, each of which calls one game action and then
 * updateViews to redraw every stat, cost and button state. The new-ship button first asks for
 * confirmation in a non-cancelable dialog, whose Yes button calls back into
 * onClick(DialogInterface, int). Each action also adds a weight to pendingUnits: cannon 1,
 * improvement 4, new ship 12, repair at spinner position 0 ag(), any other repair 1. On each pause
 * the total is divided by 4 into units, passed to the game's a(int), and reset.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.R;

public class ShipyardActivity extends BaseActivity implements DialogInterface.OnClickListener {
	
	private static String className = ShipyardActivity.class.getName();
	private ImageButton helpButton;
    private ImageButton statusButton;
	private ImageButton backButton;
    private TextView shipNameView;
    private TextView hullView;
    private TextView mastView;
    private TextView riggingView;
    private TextView crewView;
    private TextView cannonView;
    private TextView cargoView;
    private TextView cannonCostView;
    private TextView repairCostView;
    private Button repairButton;
    private Spinner repairSpinner;
    private Button cannonButton;
    private Button improveButton;
    private TextView improvementView;
    private Button shipButton;
    private TextView shipView;
    private ImageView shipImageView;
    private TextView titleView;

    /**
     * Weighted sum of purchases since the last pause; onPauseShipyardActivity turns it into units
     * by dividing by 4.
     */
    private int pendingUnits;

	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
    	if(!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
	/**
	 * Only the Yes button of the buy-ship dialog is wired here, so which is not checked; No goes
	 * to BuyCancelListener.
	 */
	public void onClick(DialogInterface dialog, int which) {
		GameApplication.a().c().bH();
		// A new ship weighs 12, which is 3 units after the divide by 4.
		pendingUnits = pendingUnits+12;
		updateViews();
	}

	public void onClick(View v) {
		if(v == helpButton) {
			Intent myIntent = new Intent();
			myIntent.setClassName(GameApplication.a().getPackageName(), "com.valvavo.android.pirates.gui.HelpActivity");
			myIntent.putExtra("com.valvavo.android.pirates.HelpTitle", GameApplication.a().getString(R.string.help_shipyard));
			myIntent.putExtra("com.valvavo.android.pirates.HelpUrl", "file:///android_asset/help_shipyard.html");
			startActivity(myIntent);
		} else if(v == statusButton) {
			Intent myIntent = new Intent();
	        myIntent.setClassName(GameApplication.a().getPackageName(), "com.valvavo.android.pirates.gui.StatusActivity");
	        // Unlike the help screen, status is started for a result with request code 1, which
	        // comes back through onActivityResult.
	        startActivityForResult(myIntent, 1);
		} else if(v == backButton) {
			finish();
    	} else if(v == cannonButton) {
    		GameApplication.a().c().bd();
    		// A cannon weighs 1, so four cannons make one unit.
    		pendingUnits++;
    		updateViews();
    	} else if(v == repairButton) {
    		// The spinner position picks the repair; ag() is read after the repair call, and for
    		// example an ag() of 10 adds 10 at position 0, while any other position adds 1.
    		GameApplication.a().c().e(repairSpinner.getSelectedItemPosition());
			if(repairSpinner.getSelectedItemPosition() == 0) {
				pendingUnits = pendingUnits + GameApplication.a().c().ag();
			} else {
				pendingUnits++;
			}
    		updateViews();
    	} else if(v == improveButton) {
    		GameApplication.a().c().be();
    		// An improvement weighs 4, exactly one unit.
    		pendingUnits = pendingUnits+4;
    		updateViews();
    	} else if(v == shipButton) {
			// Not cancelable, so the dialog only closes through Yes or No; the purchase itself
			// happens in onClick(DialogInterface, int).
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(GameApplication.a().getString(R.string.shipyard_buyshipconfirm))
				.setCancelable(false)
				.setPositiveButton(GameApplication.a().getString(R.string.dialog_yes), this)
				.setNegativeButton(GameApplication.a().getString(R.string.dialog_no), new BuyCancelListener(this));
			builder.show();
    	}
	}

    public void onCreate(final Bundle savedInstanceState) {
    	onCreateShipyardActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
    }

	public Dialog onCreateDialog(final int id) {
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null)
            return dialog;

        return super.onCreateDialog(id);
	}
	
    public void onCreateShipyardActivity(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.shipyardview);
        a();
        a(R.id.ViewLayout, GameApplication.a().e().b("bkg_shipyard"));
        helpButton = e(R.id.TopMenuHelpButton);
        statusButton = e(R.id.TopMenuStatusButton);
        backButton = e(R.id.TopMenuBackButton);
		titleView = a(R.id.ShipyardTitle);
		shipImageView = c(R.id.ShipyardImage);
		// The ship image does not respond to taps.
		shipImageView.setOnClickListener(null);
		shipNameView = a(R.id.ShipyardShipName);
		hullView = a(R.id.ShipyardHull);
		mastView = a(R.id.ShipyardMast);
		riggingView = a(R.id.ShipyardRigging);
		crewView = a(R.id.ShipyardCrew);
		cannonView = a(R.id.ShipyardCannon);
		cargoView = a(R.id.ShipyardCargo);
		repairCostView = a(R.id.ShipyardRepairCost);
		repairButton = f(R.id.ShipyardRepairButton);
		repairSpinner = b(R.id.RepairSpinner, R.array.repairtype);
		// Starts at position 0, so the first repair cost shown is for that option, which uses the
		// shipyard_repair string.
		repairSpinner.setSelection(0);
		// Selection changes go to RepairSelectionListener, which is given this activity.
		repairSpinner.setOnItemSelectedListener(new RepairSelectionListener(this));
		cannonCostView = a(R.id.ShipyardCannonCost);
		cannonButton = f(R.id.ShipyardCannonButton);
		improvementView = a(R.id.ShipyardImprovement);
		improveButton = f(R.id.ShipyardImproveButton);
		shipView = a(R.id.ShipyardShip);
		shipButton = f(R.id.ShipyardShipButton);
		updateViews();
		// Each new screen starts counting purchases from zero.
		pendingUnits = 0;
    }

    public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
    }
	
	public void onPause() {
		onPauseShipyardActivity();
		Kiwi.onPause(this);
	}
	
	/**
	 * Converts pendingUnits into units: 13 gives 13 / 4 = 3, 2 gives 0 and is raised to 1 because
	 * something was bought, and 0 stays 0. a(units) runs on every pause, even with 0, and the
	 * counter is then reset so the same purchases are not counted twice.
	 */
	protected void onPauseShipyardActivity() {
		super.onPause();
		
		int units = pendingUnits / 4;
		if(pendingUnits > 0 && units <= 0) units = 1;
		GameApplication.a().c().a(units);
		pendingUnits = 0;
		
		GameApplication.a().c().a();
	}
	
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
	}
	
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}
	
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}

	/**
	 * Re-reads every value from the game object and rebuilds all texts and button states; it runs
	 * after each purchase so costs and enabled buttons follow the new state.
	 */
	protected final void updateViews() {
		c.setText(GameApplication.a().c().g());
		d.setText(GameApplication.a().c().i());
		e.setText(GameApplication.a().c().ca());
		titleView.setText(GameApplication.a().c().bI());
		shipImageView.setImageBitmap(GameApplication.a().c().j());
		shipNameView.setText(GameApplication.a().c().k());
		hullView.setText(GameApplication.a().c().l());
		mastView.setText(GameApplication.a().c().n());
		riggingView.setText(GameApplication.a().c().p());
		crewView.setText(GameApplication.a().c().r());
		cannonView.setText(GameApplication.a().c().t());
		cargoView.setText(GameApplication.a().c().v());
		// With a positive ae(), the cost text uses af() and ae() as its two format arguments, and
		// the button still depends on bb(); otherwise the button is off.
		if(GameApplication.a().c().ae() > 0) {
			Object[] format = {Integer.toString(GameApplication.a().c().af()), Integer.toString(GameApplication.a().c().ae())};
			cannonCostView.setText(GameApplication.a().getString(R.string.shipyard_cannon, format));
			if(GameApplication.a().c().bb())
				cannonButton.setEnabled(true);
			else
				cannonButton.setEnabled(false);
		} else {
			cannonCostView.setText(GameApplication.a().getString(R.string.shipyard_nocannon));
			cannonButton.setEnabled(false);
		}
		// The cost is asked for the spinner's current position, so a new selection shows its own
		// cost only after updateViews runs again.
		if(GameApplication.a().c().c(repairSpinner.getSelectedItemPosition()) > 0) {
			Object[] format = {Integer.toString(GameApplication.a().c().c(repairSpinner.getSelectedItemPosition()))};
			if(repairSpinner.getSelectedItemPosition() == 0)
				repairCostView.setText(GameApplication.a().getString(R.string.shipyard_repair, format));
			else
				repairCostView.setText(GameApplication.a().getString(R.string.shipyard_partialrepair, format));
			if(GameApplication.a().c().d(repairSpinner.getSelectedItemPosition()))
				repairButton.setEnabled(true);
			else
				repairButton.setEnabled(false);
		} else {
			repairCostView.setText(GameApplication.a().getString(R.string.shipyard_norepair));
			repairButton.setEnabled(false);				
		}

		// When aZ() is false the improvement text is a fixed string and the button is off.
		if(GameApplication.a().c().aZ()) {
			improvementView.setText(GameApplication.a().c().ba());
			if(GameApplication.a().c().bc())
				improveButton.setEnabled(true);
			else	
				improveButton.setEnabled(false);
		} else {
			improvementView.setText(GameApplication.a().getString(R.string.shipyard_noimprove));
			improveButton.setEnabled(false);
		}
		// Both branches show bF(); bG() only decides whether the ship button is enabled.
		if(GameApplication.a().c().bG()) {
			shipButton.setEnabled(true);
			shipView.setText(GameApplication.a().c().bF());
		} else {
			shipButton.setEnabled(false);
			shipView.setText(GameApplication.a().c().bF());
		}
	}
}
