/*
 * Hosts the in-game screens. onCreate builds a Campaign that holds the game state. Each onResume
 * reloads the image library and calls showView, which picks the map, port, battle, trial, plunder
 * or end-game screen from the campaign's current view state. On the map screen, the Move, Search
 * and Port buttons reach onClick, which saves the game and then calls the matching campaign
 * action. onPause either saves the campaign or, once setGameEnd has been called, deletes the
 * autosave, and then releases the images; getImages reloads them on demand. The static text
 * library and random generator are shared through static members and cleared in onDestroy.
 */
package com.valvavo.android.pirates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.valvavo.android.pirates.base.ImageLibrary;
import com.valvavo.android.pirates.base.TextLibrary;
import com.valvavo.android.pirates.game.Area;
import com.valvavo.android.pirates.game.Campaign;
import com.valvavo.android.pirates.gui.BattleView;
import com.valvavo.android.pirates.gui.ClosedPortView;
import com.valvavo.android.pirates.gui.EndGameView;
import com.valvavo.android.pirates.gui.GameView;
import com.valvavo.android.pirates.gui.HelpView;
import com.valvavo.android.pirates.gui.PlunderView;
import com.valvavo.android.pirates.gui.PortView;
import com.valvavo.android.pirates.gui.StatusView;
import com.valvavo.android.pirates.gui.TrialView;
import com.nullwire.trace.ExceptionHandler;

import java.util.Random;

/**
 * Game Activity class used to show and manage the map, ports, battles, etc.
 */
public class GameActivity extends Activity implements android.view.View.OnClickListener {

	/**
	 * Static, so other classes can reach it without an activity reference.
	 */
	static TextView messages_;
	/**
	 * Created lazily by either random() overload and reset to null in onDestroy, so the next game
	 * starts with a fresh generator.
	 */
	private static Random random_ = null;

	/**
	 * Set in onCreate and nulled in onDestroy, so it is null outside the activity's lifetime.
	 */
	public static TextLibrary text_;
	public final static String TAG = GameActivity.class.getName();
	public Campaign campaign_; // Contains the current game state, including map, player stats, and battle variables
	/**
	 * Read only in onPause, where it decides between deleting autosave.xml and saving the
	 * campaign.
	 */
	private boolean gameEnd_ = false; // Signals that we've reached the end of the game
	private ImageLibrary images_; // Library of images
	/**
	 * Set by selectArea from a map tap and null when the tap hits no area; the Move button acts on
	 * it.
	 */
	private Area selectedRegion_; // Currently selected region on the map
	// Map View Buttons
	private ImageButton helpButton_;
	private Button statusButton_;
	private Button moveButton_;
	private Button searchButton_;
	private Button portButton_;
	private TextView panelInfo_;
	private TextView pirateInfo_;
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExceptionHandler.register(this, "http://www.examplestudio.example/android/pirates.php");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		text_ = new TextLibrary(this);
		campaign_ = new Campaign(this);
	}

	/**
	 * onResume is called after onCreate, and when the game is reactivated
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onPause normally has already released and nulled the library, but getImages may have
		// recreated it since, so any existing one is released before a new one is made.
		if (images_ != null) {
			images_.release();
			images_ = null;
		}
		images_ = new ImageLibrary();
		images_.load(getApplicationContext());
		// The map is refreshed after the images load because map drawing depends on them.
		campaign_.refreshMapView();
		this.showView();
	}
	
	/**
	 * onPause is called when the game is no longer active
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Only the map layout contains this surface, so it is null while a port, battle or other
		// screen is showing.
		GameView v = (GameView)findViewById(R.id.SurfaceGameView);
		if (v != null) v.pause();
		if (gameEnd_)
			// If the game has ended, delete the autosave
			deleteFile("autosave.xml");
		else
			campaign_.saveGame();
		// This relies on onResume or getImages having set images_; a later access through
		// getImages reloads it.
		images_.release();
		images_ = null;
		// Asks the VM to reclaim the released bitmaps while the activity is in the background.
		System.gc();
	}
	
	/**
	 * onDestroy is called when the activity is destroyed
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the statics lets a later GameActivity start from fresh state instead of reusing
		// this one's.
		random_ = null;
		text_ = null;
		campaign_ = null;
	}

	/**
	 * Back is consumed (returns true) and replaced by a confirmation dialog; only "Yes" finishes
	 * the activity, and onPause then saves the game.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage("Are you sure you want to exit?")
	    	       .setCancelable(false)
	    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                GameActivity.this.finish();
		           }
	    	       	})
	    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                dialog.cancel();
	    	           }
	    	       	});
	    	AlertDialog alert = builder.create();
	    	alert.show();
	    	return true;
	    }
	    return super.onKeyDown(keyCode, msg);
	}
	
	/**
	 * Handles clicks on various buttons throughout the game, delegating to subviews
	 */
	public void onClick(View v) {
		// Buttons are compared by identity with the ones bound by the most recent showMapView
		// call.
		if (v == helpButton_) {
			// Button = help
			new HelpView(this,null,"The Caribbean","file:///android_asset/help_map.html");
		} else if (v == statusButton_) {
			// Button = show status screen
		   	new StatusView(this, null);
		} else if (v == moveButton_) {
			// Button = travel to an adjacent destination (selected on the map)
			this.campaign_.saveGame();
			// The save happens before this check, so Move saves even with no region selected. The
			// port button follows the owner of the new region: an unowned area has no port.
			if (this.selectedRegion_ != null) {
				this.campaign_.move(this.selectedRegion_);
				if (this.selectedRegion_.getOwner() == null)
					this.portButton_.setEnabled(false);
				else
					this.portButton_.setEnabled(true);
				this.pirateInfo_.setText(this.campaign_.getPlayerText());
				GameView sv = (GameView)this.findViewById(R.id.SurfaceGameView);
				if (sv != null) {
					// Centres the destination: a region at (400,300) in a 300x200 view gives
					// moveView(250,200).
					sv.moveView(this.selectedRegion_.getPos().x - (sv.getWidth()/2), this.selectedRegion_.getPos().y - (sv.getHeight()/2));
					sv.postInvalidate();
				}
			}
	    } else if (v == searchButton_) {
	    	// Button = search for treasure
	    	this.campaign_.saveGame();
	    	// The player text is refreshed because a search can change the player's stats.
	    	this.campaign_.search();
	    	this.pirateInfo_.setText(this.campaign_.getPlayerText());
	    } else if (v == portButton_) {
	    	// Button = enter the port on the area that is currently occupied
			this.campaign_.saveGame();
			this.campaign_.enter();
	    } 
	}

	/**
	 * Shows the appropriate view based on the player's current location and actions
	 */
	public void showView() {
		// Screens other than the map are built by view classes constructed with this activity.
		switch(this.campaign_.getView()) {
			case Campaign.STATE_SEA:
				showMapView();
				GameView v = (GameView)findViewById(R.id.SurfaceGameView);
				if (v != null) {
					Area location = this.campaign_.getLocation();
					if (location != null) {
						// Uses a fixed 150 offset on both axes, not half the view size: a location
						// at (400,300) gives moveView(250,150).
						v.moveView(location.getPos().x - 150,location.getPos().y - 150);
						v.postInvalidate();
					}
				}
				break;
			case Campaign.STATE_PORT:
				showPortView();
				break;
			case Campaign.STATE_CLOSEDPORT:
				showClosedPortView();
				break;
			case Campaign.STATE_PLUNDER:
				new PlunderView(this);
				break;
			case Campaign.STATE_TRIAL:
				new TrialView(this);
				break;
			case Campaign.STATE_MAROONED:
			case Campaign.STATE_SUNK:
			case Campaign.STATE_RETIRED:
				new EndGameView(this);
				break;
			case Campaign.STATE_BATTLESEA:
			case Campaign.STATE_BATTLEAPPROACH:
			case Campaign.STATE_ENCOUNTERSEA:
			case Campaign.STATE_ENCOUNTERAPPROACH:
				new BattleView(this);
				break;
			// An unrecognised state leaves the current layout on screen.
			default:
				break;
		}
	}
	
	/**
	 * Shows the Map View
	 */
	public void showMapView() {
		// setContentView inflates fresh widgets, so every button field is rebound here and onClick
		// compares against these new instances.
		this.setContentView(R.layout.mapview);
		// Initialize Buttons
		helpButton_ = (ImageButton)this.findViewById(R.id.MapHelpButton);
		helpButton_.setImageBitmap(this.getImages().getBitmap("question"));
		helpButton_.setOnClickListener(this);
        statusButton_ = (Button)this.findViewById(R.id.StatusButton);
        statusButton_.setOnClickListener(this);
        moveButton_ = (Button)this.findViewById(R.id.MoveButton);
    	moveButton_.setOnClickListener(this);
        searchButton_ = (Button)this.findViewById(R.id.SearchButton);
    	searchButton_.setOnClickListener(this);
        portButton_ = (Button)this.findViewById(R.id.PortButton);
    	portButton_.setOnClickListener(this);
    	// With no current location, the port button keeps its state from the layout.
    	if (this.campaign_.getLocation() != null)
    		if (this.campaign_.getLocation().getOwner() == null)
    			portButton_.setEnabled(false);
    		else
    			portButton_.setEnabled(true);
    	// Initialize TextBoxes
    	panelInfo_ = (TextView)this.findViewById(R.id.PanelInfo);
    	pirateInfo_= (TextView)this.findViewById(R.id.PirateInfo);
    	pirateInfo_.setText(this.campaign_.getPlayerText());
    	// The campaign is told it is in sea view only after the widgets it may update exist.
    	this.campaign_.setSeaView();
	}
	
	/**
	 * Shows the Battle View
	 */
	public void showBattleView() {
		new BattleView(this);
	}
	
	/**
	 * These map accessors return 0, null or false once onDestroy has cleared campaign_.
	 */
	public int getMapWidth() {
		if (campaign_ == null)
			return 0;
		else
			return campaign_.getMapWidth();
	}
	
	public int getMapHeight() {
		if (campaign_ == null)
			return 0;
		else
			return campaign_.getMapHeight();
	}
	
	public Bitmap getMapImage() {
		if (campaign_ == null)
			return null;
		else
			return campaign_.getMapImage();
	}
	
	/**
	 * The x and y values go to campaign_.getArea. Move is enabled only for an area the campaign
	 * allows moving to, and is disabled when no area is hit.
	 */
	public void selectArea(int x, int y) {
		selectedRegion_ = campaign_.getArea(x, y);
		if (selectedRegion_ != null) {
			campaign_.refreshMapView();
			// panelInfo_ is bound in showMapView, so this expects the map layout to be showing.
			panelInfo_.setText(selectedRegion_.getMapInfo());
			if (this.campaign_.canMove(selectedRegion_))
				moveButton_.setEnabled(true);
			else
				moveButton_.setEnabled(false);
		} else {
			moveButton_.setEnabled(false);
		}
	}
	
	/**
	 * Returns a value in [0.0, 1.0).
	 */
	public static double random() {
		if (random_ == null)
			random_ = new Random();
		return (random_.nextDouble());
	}
	
	
	/**
	 * Returns 0 to max-1; Random.nextInt throws IllegalArgumentException when max is zero or
	 * negative.
	 */
	public static int random(int max) {
		if (random_ == null)
			random_ = new Random();
		return (random_.nextInt(max));
	}
	
	public void showPortView() {
		new PortView(GameActivity.this);
	}
	
	public void showClosedPortView() {
		new ClosedPortView(GameActivity.this);
	}
	
	public boolean isMapImageReady() {
		if (campaign_ == null)
			return false;
		else
			return campaign_.isMapImageReady();
	}

	public void setGameEnd() {
		gameEnd_ = true;
	}
	
	public Area getSelectedArea() {
		return this.selectedRegion_;
	}
	
	/**
	 * Lazily reloads images that onPause released and refreshes the map, as onResume does.
	 */
	public ImageLibrary getImages() {
		if (images_ == null) {
			images_ = new ImageLibrary();
			images_.load(getApplicationContext());
			campaign_.refreshMapView();
		}
		return images_;
	}

}
