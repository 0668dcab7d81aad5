/*
 * Runs the tavern screen, showing game text and letting the player hear a rumor, take a job,
 * recruit crew or buy rum, all through the game object held by GameApplication. Each action calls
 * the game and then updateViews, which rewrites every label and enables each button from the
 * game's own checks. Taking a job switches the game state and launches StoryActivity with request
 * code 102, and the result comes back through onActivityResult and onActivityResultTavernActivity.
 * Each lifecycle callback runs the tavern's own work and then the matching Kiwi hook, and pausing
 * saves the game.
 */
package com.valvavo.android.pirates.gui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.R;

public class TavernActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static String TAG = TavernActivity.class.getName();
	private ImageButton helpButton;
	private ImageButton statusButton;
	private ImageButton backButton;
	
	private TextView titleView;
	private TextView infoView;
	private TextView crewView;
	private TextView rumView;
	
	private Button rumorButton;
	private Button jobButton;
	private Button recruitButton;
	private Button rumButton;
	
	/**
	 * Rewrites every label from the game's current text and enables each action button only when
	 * the game reports it is available. It overwrites infoView too, so any message written there
	 * must be set after this call.
	 */
	private void updateViews()
	{
		topMenuTitle.setText(GameApplication.getInstance().getGame().getTopMenuTitle());
		topMenuSubtitle.setText(GameApplication.getInstance().getGame().getTopMenuSubtitle());
		topMenuInfo.setText(GameApplication.getInstance().getGame().getTopMenuInfo());
		titleView.setText(GameApplication.getInstance().getGame().getTavernTitle());
		infoView.setText(GameApplication.getInstance().getGame().getTavernInfo());
		crewView.setText(GameApplication.getInstance().getGame().getTavernCrew());
		rumView.setText(GameApplication.getInstance().getGame().getTavernRum());
		
		// Each button's enabled state follows one game check, so a button disabled here stays off
		// until the next refresh.
		if (GameApplication.getInstance().getGame().hasRumor()) {
			rumorButton.setEnabled(true);
		} else {
			rumorButton.setEnabled(false);
		}	
		if (GameApplication.getInstance().getGame().hasJob()) {
			jobButton.setEnabled(true);
		} else {
			jobButton.setEnabled(false);
		}
		if (GameApplication.getInstance().getGame().canRecruit()) {
			recruitButton.setEnabled(true);
		} else {
			recruitButton.setEnabled(false);
		}
		if (GameApplication.getInstance().getGame().canBuyRum()) {
			rumButton.setEnabled(true);
		} else {
			rumButton.setEnabled(false);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Kiwi sees the result first, and the tavern handler runs only when Kiwi returns false.
		if (Kiwi.onActivityResult(this, requestCode, resultCode, data) == false) {
			this.onActivityResultTavernActivity(requestCode, resultCode, data);
		}
	}

	/**
	 * Only request code 102 is handled; any other request code, such as the status screen's 1, is
	 * ignored here.
	 */
	protected void onActivityResultTavernActivity(int requestCode, int status, Intent data)
	{
		if (requestCode == 102) {
			switch (status) {
			// A status of 100 sets state 102 and opens StoryActivity again under request code 102,
			// so the same case can repeat until another status comes back.
			case 100:
				GameApplication.getInstance().getGame().setState(102);
				Intent i = new Intent();
				i.setClassName(GameApplication.getInstance().getPackageName(), 
						"com.valvavo.android.pirates.gui.StoryActivity");
				// Show the story again, request code 102
				startActivityForResult(i, 102);
				break;
			// Any other status, including a cancelled or missing result, puts the game into state
			// 1.
			default:
				GameApplication.getInstance().getGame().setState(1);
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == helpButton) {
			Intent i = new Intent();
			i.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.HelpActivity");
			i.putExtra("com.valvavo.android.pirates.HelpTitle", GameApplication.getInstance().getString(R.string.help_tavern));
			i.putExtra("com.valvavo.android.pirates.HelpUrl", "file:///android_asset/help_tavern.html");
			startActivity(i);
		} else if (v == statusButton) {
			Intent i = new Intent();
			i.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.gui.StatusActivity");
			// Request code 1 reaches onActivityResultTavernActivity, which does nothing with it.
			startActivityForResult(i, 1);
		} else if (v == backButton) {
			finish();
		} else if (v == rumorButton) {
			// The rumor is fetched before the refresh, because updateViews resets infoView to the
			// tavern info and would hide the rumor if it ran afterwards.
			String s = GameApplication.getInstance().getGame().getRumor();
			updateViews();
			infoView.setText(s);
		} else if (v == jobButton) {
			// The job event is started with the current job before acceptJob is called, and the
			// state is set to 102 before the story opens, so the story screen and the result
			// handler both see that state.
			GameApplication.getInstance().getGame().startEvent(null, GameApplication.getInstance().getGame().getJob());
			GameApplication.getInstance().getGame().acceptJob();
			GameApplication.getInstance().getGame().setState(102);
			Intent i = new Intent();
			i.setClassName(GameApplication.getInstance().getPackageName(), 
			"com.valvavo.android.pirates.gui.StoryActivity");
			// Start the story activity, request code 102
			startActivityForResult(i, 102);
		} else if (v == recruitButton) {
			// recruitCrew returns the cost it charged. The refresh updates the crew and other
			// counts, and then infoView gets the formatted cost message, which would be lost if
			// the refresh ran last.
			int cost = GameApplication.getInstance().getGame().recruitCrew();
			updateViews();
			Object[] args = { Integer.toString(cost)};
			infoView.setText(GameApplication.getInstance().getString(R.string.tavern_recruit, args));
		} else if (v == rumButton) {
			GameApplication.getInstance().getGame().buyRum();
			updateViews();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The activity's own setup runs first, so the layout and views already exist when
		// Kiwi.onCreate runs.
		this.onCreateTavernActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}
	
	@Override
	public Dialog onCreateDialog(int id)
	{
		Dialog toReturn;
		// A dialog from Kiwi takes priority, and the base class is asked only when Kiwi returns
		// null.
		toReturn = Kiwi.onCreateDialog(this, id);
		if(toReturn != null)
		{
			return toReturn;
		}
		return super.onCreateDialog(id);
	}

	public void onCreateTavernActivity(Bundle savedInstanceState) {
		// The super call must come before setContentView and initViews, and the views must be
		// found before updateViews can fill them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tavernview);
		initViews();
		setLayoutBackground(R.id.ViewLayout, GameApplication.getInstance().getGraphics().getImage("bkg_tavern"));
		
		helpButton = findImageButton(R.id.TopMenuHelpButton);
		statusButton = findImageButton(R.id.TopMenuStatusButton);
		backButton = findImageButton(R.id.TopMenuBackButton);
		
		titleView = findTextView(R.id.TavernTitle);
		infoView = findTextView(R.id.TavernInfo);
		crewView = findTextView(R.id.TavernCrew);
		rumView = findTextView(R.id.TavernRum);
		
		rumorButton = findButton(R.id.TavernRumorButton);
		jobButton = findButton(R.id.TavernJobButton);
		recruitButton = findButton(R.id.TavernRecruitButton);
		rumButton = findButton(R.id.TavernRumButton);
		updateViews();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onPause()
	{
		this.onPauseTavernActivity();
		Kiwi.onPause(this);
	}
	
	protected void onPauseTavernActivity()
	{
		super.onPause();
		// The game is saved each time the screen leaves the foreground.
		GameApplication.getInstance().getGame().save();
	}
	
	@Override
	public void onResume()
	{
		this.onResumeTavernActivity();
		Kiwi.onResume(this);
	}

	protected void onResumeTavernActivity()
	{
		super.onResume();
		// The refresh shows any change made on screens opened from here, such as status or story.
		updateViews();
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
