/*
 * Drives the in-port screen. It shows the port's title and info from the model and enables service
 * buttons by the port's restriction and governor state. It opens the governor, merchant, shipyard,
 * tavern, treasure, help and status screens. Service and status screens start with request code 1,
 * and their result either closes this screen with code 10 or advances time by one and redraws.
 * refreshPortView runs on each resume and after each result. Leaving through the back button or
 * the back key goes through leavePort, which may stop at a warning dialog before sailing.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.R;

/**
 * The GUI driver for port actions.
 * 
 */
public class PortActivity extends BaseActivity implements DialogInterface.OnClickListener {
	private static String className = PortActivity.class.getName();
	private ImageButton helpButton; // help event button
	private ImageButton statusButton;
	private ImageButton backButton;
	private TextView titleView;
	private TextView infoView;
	private Button governorButton;
	private Button merchantButton;
	private Button shipyardButton;
	private Button tavernButton;
	private Button treasureButton;
	private Button attackButton;

	// ///////////////////////// HELPER METHODS ////////////////////////////
	private void refreshPortView() {
		// check for port events
		Intent i = null;
		// Only event 102 starts another screen, the story screen, with the event number as its
		// request code. The texts and buttons below are still updated in the same call.
		switch (GameApplication.getInstance().getModel().getPortEvent()) {
			case 102:
				i = new Intent();
				i.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.StoryActivity");
				break;
			default:
				break;
		}
		if (i != null) {
			startActivityForResult(i, GameApplication.getInstance().getModel().getPortEvent());
		}
		topLeftView.setText(GameApplication.getInstance().getModel().getTopLeftText());
		topCenterView.setText(GameApplication.getInstance().getModel().getTopCenterText());
		topRightView.setText(GameApplication.getInstance().getModel().getTopRightText());
		this.titleView.setText(GameApplication.getInstance().getModel().getPortTitle());
		this.infoView.setText(GameApplication.getInstance().getModel().getPortInfo());
		// disable menu items if necessary
		if (GameApplication.getInstance().getModel().getCurrentPort().isRestricted()) {
			this.governorButton.setEnabled(false);
			this.shipyardButton.setEnabled(false);
			this.tavernButton.setEnabled(false);
			this.treasureButton.setEnabled(false);
			this.attackButton.setEnabled(false);
		} else {
			// The governor button is enabled only when the model reports a governor.
			if (GameApplication.getInstance().getModel().hasGovernor()) {
				this.governorButton.setEnabled(true);
			} else {
				this.governorButton.setEnabled(false);
			}
			this.shipyardButton.setEnabled(true);
			this.tavernButton.setEnabled(true);
			this.treasureButton.setEnabled(true);
			this.attackButton.setEnabled(true);
		}
	}

	/**
	 * Exit port, must first check for any obligation or threat
	 */
	private void leavePort() {
		// Checks run in this order and only the first that applies shows a dialog. Over capacity
		// offers only OK, handled by its listener. Low food and poor shape ask yes or no, where
		// yes sails through onClick(DialogInterface) and no goes to its own listener.
		if (GameApplication.getInstance().getModel().isOverCapacity()) {
			// too many people
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(GameApplication.getInstance().getString(R.string.port_overcapacity)).setCancelable(false).setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_ok), new OverCapacityListener(this));
			builder.show();
		} else if (GameApplication.getInstance().getModel().isLowOnFood()) {
			// food warning
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(GameApplication.getInstance().getString(R.string.port_lowfood)).setCancelable(false).setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_yes), this).setNegativeButton(GameApplication.getInstance().getString(R.string.dialog_no), new LowFoodListener(this));
			builder.show();
		} else if (GameApplication.getInstance().getModel().isInPoorShape()) {
			// hull warning
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(GameApplication.getInstance().getString(R.string.port_poorshape)).setCancelable(false).setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_yes), this).setNegativeButton(GameApplication.getInstance().getString(R.string.dialog_no), new PoorShapeListener(this));
			builder.show();
		} else {
			// The model does the sailing before this screen closes without setting a result.
			GameApplication.getInstance().getModel().sail(); // do the full sail function
			// return to previous screen
			finish();
		}
	}

	// ////////////////////////////// LIFECYCLE OVERRIDES ////////////////////////////

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			onActivityResultPortActivity(requestCode, resultCode, data);
		}
	}

	protected void onActivityResultPortActivity(int requestCode, int resultCode, Intent data) {
		// Result code 10 from a child screen is passed up with the same code, and this screen
		// closes; any other result costs one unit of time and redraws.
		if (resultCode == 10) {
			setResult(10);
			finish();
		} else {
			// increase time
			GameApplication.getInstance().getModel().advanceTime(1);
			this.refreshPortView();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		GameApplication.getInstance().getModel().sail();
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only one branch runs per click, chosen by comparing the clicked view with the stored
		// buttons.
		if (v == this.helpButton) {
			Intent i = new Intent();
			i.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.HelpActivity");
			i.putExtra("com.valvavo.android.pirates.HelpTitle", GameApplication.getInstance().getString(R.string.help_port));
			i.putExtra("com.valvavo.android.pirates.HelpUrl", "file:///android_asset/help_port.html");
			startActivity(i);
		} else if (v == this.statusButton) {
			Intent i = new Intent();
			i.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.StatusActivity");
			startActivityForResult(i, 1);
		} else if (v == this.backButton) {
			// check if anything prevents leaving port
			leavePort();
		} else if (v == this.governorButton) {
			Intent j = new Intent();
			j.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.GovernorActivity");
			startActivityForResult(j, 1);
		} else if (v == this.merchantButton) {
			Intent j = new Intent();
			j.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.MerchantActivity");
			startActivityForResult(j, 1);
		} else if (v == this.shipyardButton) {
			Intent j = new Intent();
			j.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.ShipyardActivity");
			startActivityForResult(j, 1);
		} else if (v == this.tavernButton) {
			Intent j = new Intent();
			j.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.TavernActivity");
			startActivityForResult(j, 1);
		} else if (v == this.treasureButton) {
			Intent j = new Intent();
			j.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.TreasureActivity");
			startActivityForResult(j, 1);
		} else if (v == this.attackButton) {
			// Attacking hands control to the model and closes the port screen without a result
			// code.
			GameApplication.getInstance().getModel().attackPort();
			finish();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		// The screen is set up before Kiwi's onCreate runs.
		onCreatePortActivity(icicle);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mI = getMenuInflater();
		mI.inflate(R.menu.gamemenu, menu);
		return true;
	}

	public void onCreatePortActivity(Bundle icicle) {
		// Only view lookups happen here; texts and button states are first filled by
		// onResumePortActivity.
		super.onCreate(icicle);
		setContentView(R.layout.portview);
		initViews();
		setBackground(R.id.ViewLayout, GameApplication.getInstance().getImages().getImage("bkg_port"));
		this.helpButton = findImageButton(R.id.TopMenuHelpButton);
		this.statusButton = findImageButton(R.id.TopMenuStatusButton);
		this.backButton = findImageButton(R.id.TopMenuBackButton);
		this.titleView = findTextView(R.id.PortTitle);
		this.infoView = findTextView(R.id.PortInfo);
		this.governorButton = findButton(R.id.PortGovernorButton);
		this.merchantButton = findButton(R.id.PortMerchantButton);
		this.shipyardButton = findButton(R.id.PortShipButton);
		this.tavernButton = findButton(R.id.PortTavernButton);
		this.treasureButton = findButton(R.id.PortTreasureButton);
		this.attackButton = findButton(R.id.PortAttackButton);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = false;
		// The back key goes through the same leaving checks as the back button and is always
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leavePort();
			retval = true;
		} else {
			retval = super.onKeyDown(keyCode, event);
		}
		return retval;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.GameMenuSaveGame: {
				// Saves without redrawing, since nothing on this screen changes.
				GameApplication.getInstance().getModel().saveGame();
				GameApplication.getInstance().getModel().showMessage(GameApplication.getInstance().getString(R.string.save_gamesaved));
				return true;
			}
			case R.id.GameMenuManual: {
				Intent i = new Intent();
				i.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.HelpActivity");
				i.putExtra("com.valvavo.android.pirates.HelpTitle", GameApplication.getInstance().getString(R.string.help_manual));
				i.putExtra("com.valvavo.android.pirates.HelpUrl", "file:///android_asset/manual.html");
				startActivity(i);
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		onPausePortActivity();
		Kiwi.onPause(this);
	}

	protected void onPausePortActivity() {
		// Autosaves each time the screen pauses, including when a child screen opens over it.
		super.onPause();
		GameApplication.getInstance().getModel().autoSave();
	}

	@Override
	public void onResume() {
		onResumePortActivity();
		Kiwi.onResume(this);
	}

	protected void onResumePortActivity() {
		// Redraws on every resume so texts and button states follow changes made by child screens
		// or dialogs. A model that still reports event 102 starts the story screen again.
		super.onResume();
		this.refreshPortView();
	}

	@Override
	public void onStart() {
		// Each lifecycle step calls the platform first, then Kiwi.
		super.onStart();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
}
