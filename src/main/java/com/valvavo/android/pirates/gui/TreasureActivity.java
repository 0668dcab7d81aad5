/*
 * Runs the treasure screen, where the player picks a stash amount from a spinner, stashes treasure
 * or retires. The spinner's item id maps to 25, 50 or 75, and that value is sent both to the
 * preview text in updateViews and to stashTreasure when the stash button is pressed. Retiring asks
 * for confirmation in an alert whose Yes button calls this activity's dialog onClick, which ends
 * the game, sets result 10 and finishes. Lifecycle callbacks run their own work before the
 * matching Kiwi hook, and pausing saves the game.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.R;

public class TreasureActivity extends BaseActivity implements
		DialogInterface.OnClickListener, AdapterView.OnItemSelectedListener {
	@SuppressWarnings("unused")
	private static String TAG = TreasureActivity.class.getName();
	
	private ImageButton helpButton;
	private ImageButton statusButton;
	private ImageButton backButton;

	private TextView infoView;
	private TextView shareView;
	private TextView stashView;

	private Spinner stashSpinner;
	private Button stashButton;
	private Button retireButton;

	/**
	 * Refreshes the top menu and treasure labels, and shows the stash preview for the amount
	 * chosen in the spinner.
	 */
	private void updateViews()
	{
		topMenuTitle.setText(GameApplication.getInstance().getGame().getTopMenuTitle());
		topMenuSubtitle.setText(GameApplication.getInstance().getGame().getTopMenuSubtitle());
		topMenuInfo.setText(GameApplication.getInstance().getGame().getTopMenuInfo());
		infoView.setText(GameApplication.getInstance().getGame().getTreasureInfo());
		shareView.setText(GameApplication.getInstance().getGame().getTreasureShare());
		// Item ids 0, 1 and 2 map to 25, 50 and 75. Any other id leaves stashView showing its
		// previous text.
		switch((int)stashSpinner.getSelectedItemId()) {
		case 0:
			stashView.setText(GameApplication.getInstance().getGame().getTreasureStash(25));
			break;
		case 1:
			stashView.setText(GameApplication.getInstance().getGame().getTreasureStash(50));
			break;
		case 2:
			stashView.setText(GameApplication.getInstance().getGame().getTreasureStash(75));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Kiwi.onActivityResult(this, requestCode, resultCode, data) == false) {
			// Results Kiwi does not handle go to the base activity.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == helpButton) {
			Intent i = new Intent();
			i.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.HelpActivity");
			i.putExtra("com.valvavo.android.pirates.HelpTitle", GameApplication.getInstance().getString(R.string.help_treasure));
			i.putExtra("com.valvavo.android.pirates.HelpUrl", "file:///android_asset/help_treasure.html");
			startActivity(i);
		} else if (v == statusButton) {
			Intent i = new Intent();
			i.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.StatusActivity");
			startActivityForResult(i, 1);
		} else if (v == backButton) {
			finish();
		} else if (v == stashButton) {
			// This uses the same id-to-amount mapping as updateViews, so the preview always
			// matches what gets stashed. For example, id 1 stashes 50.
			switch((int)stashSpinner.getSelectedItemId()) {
			case 0:
				GameApplication.getInstance().getGame().stashTreasure(25);
				break;
			case 1:
				GameApplication.getInstance().getGame().stashTreasure(50);
				break;
			case 2:
				GameApplication.getInstance().getGame().stashTreasure(75);
				break;
			}
			updateViews();
		} else if (v == retireButton) {
			// The alert is not cancelable, so it closes only through Yes or No.
			AlertDialog.Builder alertretire = new AlertDialog.Builder(this);
			alertretire.setMessage("Are you sure you want to retire?").setCancelable(false)
			.setPositiveButton("Yes", this)
			.setNegativeButton("No", new CancelRetireListener(this));
			AlertDialog alertDlg = alertretire.create();
			alertDlg.show();
		}
	}

	/**
	 * Only the Yes button is wired to this listener, so which is not checked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Retire
		GameApplication.getInstance().getGame().endGame(false);
		// Result code 10 goes back to the activity that started this screen before it closes.
		setResult(10);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		this.onCreateTreasureActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}
	
	@Override
	public Dialog onCreateDialog(int id) 
	{
		Dialog toReturn;
		toReturn = Kiwi.onCreateDialog(this, id);
		if(toReturn != null)
		{
			return toReturn;
		}		
		return super.onCreateDialog(id);
	}
	
	public void onCreateTreasureActivity(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treasureview);
		initViews();
		setLayoutBackground(R.id.ViewLayout, GameApplication.getInstance().getGraphics().getImage("bkg_treasure"));
		
		helpButton = findImageButton(R.id.TopMenuHelpButton);
		statusButton = findImageButton(R.id.TopMenuStatusButton);
		backButton = findImageButton(R.id.TopMenuBackButton);
		infoView = findTextView(R.id.TreasureInfo);
		shareView = findTextView(R.id.TreasureShare);
		stashView = findTextView(R.id.TreasureStash);
		stashSpinner = findSpinner(R.id.TreasureStashSpinner, R.array.treasurepct);
		// Item 1 is selected by default, which is amount 50. This is set before the listener is
		// attached.
		stashSpinner.setSelection(1);
		stashSpinner.setOnItemSelectedListener(this);
		stashButton = findButton(R.id.TreasureStashButton);
		retireButton = findButton(R.id.TreasureRetireButton);
		updateViews();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		// Each change in the spinner refreshes the stash preview.
		updateViews();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		updateViews();
	}
	
	@Override
	public void onPause()
	{
		onPauseTreasureActivity();
		Kiwi.onPause(this);
	}
	
	protected void onPauseTreasureActivity()
	{
		super.onPause();
		// The game is saved each time the screen leaves the foreground.
		GameApplication.getInstance().getGame().save();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Kiwi.onResume(this);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		Kiwi.onStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		Kiwi.onStop(this);
	}
}
