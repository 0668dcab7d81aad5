/*
 * Shows a port's title, description and option text from the game state and lets the player sneak
 * in, attack, or leave. A successful sneak enters the port and closes the screen, and an attack
 * closes it at once. A failed sneak keeps the screen open with an outcome message and every choice
 * disabled except back. The back button and the hardware back key share one exit path. Lifecycle
 * events are passed on to Kiwi after the activity's own handling, and each pause autosaves the
 * game state.
 */
package com.valvavo.android.pirates.gui;

import android.app.Dialog;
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
 * ClosedPortActivity is a single-screen game menu that allows users the ability
 * to view a port-specific description and choose whether to attempt a
 * stealthy docking or attack the port outright.
 */
public class ClosedPortActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static String TAG = ClosedPortActivity.class.getName();
	private ImageButton helpButton;
	private ImageButton statusButton;
	private TextView titleText;
	private TextView infoText;
	private TextView optionText;
	private Button sneakButton;
	private Button attackButton;
	private ImageButton backButton;

	/**
	 * Departs only when the player is not captured, but finishes in both cases, so after a failed
	 * sneak that ends in capture, leaving just closes the screen without departing.
	 */
	private void leavePort() {
		if (!GameApplication.getInstance().getGameState().isCaptured()) {
			GameApplication.getInstance().getGameState().departPort();
		}
		finish();
	}

	/*
	 * The onActivityResult method is used to handle result values returned from
	 * queries to the Kindle Fire Kiwi App Store
	 * 
	 * @see android.app.Activity#onActivityResult(int,int,android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// let the super class handle any remaining implementations
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			// Reached only when Kiwi did not consume the result.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View p_v) {
		// Buttons are matched by reference against the stored fields, so a view that is not one of
		// them falls through every branch and is ignored.
		if (p_v == helpButton) {
			// start the help activity
			Intent intent = new Intent();
			// The target activity is named by a string, so renaming that class breaks this only
			// when the button is pressed.
			intent.setClassName(GameApplication.getInstance().getPackageName(),
					"com.valvavo.android.pirates.gui.HelpActivity");
			intent.putExtra("com.valvavo.android.pirates.HelpTitle", GameApplication.getInstance().getString(R.string.help_closedport));
			intent.putExtra("com.valvavo.android.pirates.HelpUrl",
					"file:///android_asset/help_closed.html");
			startActivity(intent);
		} else if (p_v == statusButton) {
			// start the Status activity
			Intent intent = new Intent();
			intent.setClassName(GameApplication.getInstance().getPackageName(),
					"com.valvavo.android.pirates.gui.StatusActivity");
			startActivity(intent);
		} else if (p_v == backButton) {
			leavePort();
		} else if (p_v == sneakButton) {
			// trySneakIn decides the branch; on success enterPort is called before finish so the
			// state has changed before the previous screen resumes.
			if (GameApplication.getInstance().getGameState().trySneakIn()) {
				GameApplication.getInstance().getGameState().enterPort();
				finish();
			} else {
				// isCaptured picks which of two sentences follows the failure text, so the message
				// tells the player whether they were taken or got away.
				String r = GameApplication.getInstance().getString(R.string.port_sneakfailed);
				if (GameApplication.getInstance().getGameState().isCaptured())
					r += " " + GameApplication.getInstance().getString(R.string.port_sneakcaptured);
				else
					r += " " + GameApplication.getInstance().getString(R.string.port_sneakescaped);
				infoText.setText(r);
				optionText.setText("");
				// disable the buttons
				helpButton.setEnabled(false);
				// With sneak, attack, help and status disabled, the only way out is back, which
				// goes through leavePort and so departs only if the player was not captured.
				sneakButton.setEnabled(false);
				attackButton.setEnabled(false);
				statusButton.setEnabled(false);
			}
		} else if (p_v == attackButton) {
			// Attacking needs no confirmation or check here; the game state handles the outcome
			// and the screen closes right away.
			GameApplication.getInstance().getGameState().attackPort();
			finish();
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Activity setup runs fully before Kiwi is told about the creation.
		onCreateClosedPortActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	public void onCreateClosedPortActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.closedportview);
		initTopMenu();
		// initialize the background image
		findRelativeLayout(R.id.ViewLayout, GameApplication.getInstance().getGraphicsManager().getDrawable("bkg_closed"));
		// initialize the help button
		helpButton = findImageButton(R.id.TopMenuHelpButton);
		// initialize the status button
		statusButton = findImageButton(R.id.TopMenuStatusButton);
		// initialize the back button
		backButton = findImageButton(R.id.TopMenuBackButton);
		titleText = findTextView(R.id.PortTitle);
		infoText = findTextView(R.id.PortInfo);
		optionText = findTextView(R.id.PortOption);
		sneakButton = findButton(R.id.PortSneakButton);
		attackButton = findButton(R.id.PortAttackButton);
		// Set player data
		dateText.setText(GameApplication.getInstance().getGameState().getDateText());
		goldText.setText(GameApplication.getInstance().getGameState().getGoldText());
		statusText.setText(GameApplication.getInstance().getGameState().getStatusText());
		// Filled once at creation; afterwards only infoText and optionText change, after a failed
		// sneak.
		titleText.setText(GameApplication.getInstance().getGameState().getPortTitle());
		infoText.setText(GameApplication.getInstance().getGameState().getPortInfo());
		optionText.setText(GameApplication.getInstance().getGameState().getPortOption());
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi gets first claim on each dialog id; any id it does not handle falls back to the
		// default.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null)
			return dialog;
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.gamemenu, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same exit as the back button instead of just
		// finishing, and returning true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leavePort();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.GameMenuSaveGame:
			// Saves first, then shows the confirmation text.
			GameApplication.getInstance().getGameState().saveGame();
			GameApplication.getInstance().getGameState().showMessage(GameApplication.getInstance().getString(R.string.save_gamesaved));
			return true;
		case R.id.GameMenuManual:
			Intent intent = new Intent();
			intent.setClassName(GameApplication.getInstance().getPackageName(),
					"com.valvavo.android.pirates.gui.HelpActivity");
			intent.putExtra("com.valvavo.android.pirates.HelpTitle", GameApplication.getInstance().getString(R.string.help_manual));
			intent.putExtra("com.valvavo.android.pirates.HelpUrl",
					"file:///android_asset/manual.html");
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		// Autosave runs through the helper first, then Kiwi is notified.
		onPauseClosedPortActivity();
		Kiwi.onPause(this);
	}

	protected void onPauseClosedPortActivity() {
		// Calling super.onPause inside the helper satisfies the framework's rule that onPause must
		// call its superclass.
		super.onPause();
		// save the game state
		GameApplication.getInstance().getGameState().autosave();
	}

	@Override
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
}
