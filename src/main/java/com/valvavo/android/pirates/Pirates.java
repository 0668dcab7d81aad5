/*
 * Runs the title screen. Each onResume reparses scores.xml into the score list and rebuilds the
 * title layout, enabling Continue only if autosave.xml exists. Button clicks open the new-pirate,
 * score, FAQ and about views or a store search. New-game choices live in public static fields
 * rather than intent extras. startNewGame or continueGame sets newGame_ and then launches
 * GameActivity by class name. During parsing, ScoreHandler receives this activity, which exposes
 * addScore and addLastScore.
 */
package com.valvavo.android.pirates;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.valvavo.android.pirates.base.ImageLibrary;
import com.valvavo.android.pirates.game.GameScore;
import com.valvavo.android.pirates.game.xml.ScoreHandler;
import com.valvavo.android.pirates.gui.NewPirateView;
import com.valvavo.android.pirates.gui.ScoreView;
import com.valvavo.android.pirates.gui.SupportView;
import com.nullwire.trace.ExceptionHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The main activity used to start or continue the game, and show high scores and support options
 */
public class Pirates extends Activity implements android.view.View.OnClickListener {

	public final static String TAG = Pirates.class.getName();
    
	/**
	 * Values 0 to 5; difficulty_ indexes the newdifficulty string array in startNewGame, so it
	 * must stay within that array's length.
	 */
	static public final int DIFFICULTY_EEASY = 0;
	static public final int DIFFICULTY_VEASY = 1;
	static public final int DIFFICULTY_EASY = 2;
	static public final int DIFFICULTY_NORMAL = 3;
	static public final int DIFFICULTY_HARD = 4;
	static public final int DIFFICULTY_INSANE = 5;
	static public int difficulty_;

	/**
	 * Static fields keep their values for the life of the process, so a second new game starts
	 * from the previous choices unless they are set again.
	 */
	public static int flagId_ = 0;
	public static int empireId_;
	public static int shipTypeId_;
	/**
	 * True for a new game, false when continuing from the autosave.
	 */
	public static boolean newGame_;
	public static String shipName_;
	public static String newName_;
	public static int newSailing_;
	public static int newCunning_;
	public static int newBargaining_;
	public static int newLeadership_;
	
	private Button newPirateButton_;
    private Button continuePirateButton_;
    private Button highScoreButton_;
    private Button helpButton_;
    private Button supportButton_;
    private Button moreButton_;
    
    /**
     * Emptied and refilled on every resume, so it always reflects the file.
     */
    private Vector<GameScore> scores_ = new Vector<GameScore>();
    /**
     * Kept apart from scores_; addLastScore does not add to the list.
     */
    private GameScore lastScore_ = null;
    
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
    
	/**
	 * Called when the Activity loads
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExceptionHandler.register(this, "http://www.examplestudio.example/android/pirates.php");
	}
	
	/**
	 * Called when the game is started or restarted
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Scores are reparsed before the title screen is rebuilt, so the score view sees the
		// current file.
		parseScores();
		startTitle();
	}
	
	/**
	 * Called when the game is stopped, onResume will reinitialize the title screen
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Handles click events for the title screen buttons
	 */
	public void onClick(View v) {
		// View.equals is identity unless overridden, so this matches only the buttons bound by the
		// latest startTitle.
		if (v.equals(newPirateButton_)) {
			// New pirate - show
			new NewPirateView(Pirates.this);
		} else if (v.equals(continuePirateButton_)) {
			continueGame();
		} else if (v.equals(highScoreButton_)) {
			new ScoreView(Pirates.this, scores_);
		} else if (v.equals(helpButton_)) {
			// If getVersionName returns null, string concatenation appends the text "null".
			String fileName = "http://games.examplestudio.example/pirates/faq_android.php?version=" + getVersionName();
			new SupportView(Pirates.this, "Pirate F.A.Q.",fileName);
		} else if (v.equals(supportButton_)) {
			new SupportView(Pirates.this, "About the Game","file:///android_asset/about.html");
		} else if (v.equals(moreButton_)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pub:ExampleStudio"));
			startActivity(intent);
		}
	}
	
	/**
	 * Shows the new pirate/title screen of the game
	 */
	public void startTitle() {
		// Display the title screen
		setContentView(R.layout.pirates);
		RelativeLayout bkg = (RelativeLayout)findViewById(R.id.TitleRelativeLayout);
		// The background drawable is reloaded each time the title is rebuilt.
		bkg.setBackgroundDrawable(ImageLibrary.loadDrawable(this,"bkg_splash"));
		newPirateButton_ = (Button)findViewById(R.id.NewPirateButton);
		newPirateButton_.setOnClickListener(this);
    	continuePirateButton_ = (Button)findViewById(R.id.ContinuePirateButton);
    	continuePirateButton_.setOnClickListener(this);
    	// GameActivity deletes autosave.xml when a game ends, so Continue turns off after a
    	// finished game.
    	if (getFileStreamPath("autosave.xml").exists()) {
    		// Must have an autosave to use this button
    		continuePirateButton_.setEnabled(true);
   		} else {
    		continuePirateButton_.setEnabled(false);
    	}
    	highScoreButton_ = (Button)findViewById(R.id.HighScoreButton);
    	highScoreButton_.setOnClickListener(this);
    	helpButton_ = (Button)findViewById(R.id.HelpButton);
    	helpButton_.setOnClickListener(this);
    	supportButton_ = (Button)findViewById(R.id.SupportButton);
    	supportButton_.setOnClickListener(this);
    	moreButton_ = (Button)findViewById(R.id.GameMoreButton);
    	moreButton_.setOnClickListener(this);
	}
	
	/**
	 * Starts a new game by creating a new activity and loading GameActivity
	 */
	public void startNewGame() {
		// The flag is set before launching because it reaches GameActivity through a static field,
		// not the intent.
		newGame_ = true;
		HashMap<String, String> data = new HashMap<String, String>();
		// Each id indexes a string array; an id outside its array throws
		// ArrayIndexOutOfBoundsException.
		data.put("empire", getResources().getStringArray(R.array.newnationality)[empireId_]);
		data.put("shipType", getResources().getStringArray(R.array.newshiptype)[shipTypeId_]);
		data.put("difficulty", getResources().getStringArray(R.array.newdifficulty)[difficulty_]);
		FlurryAgent.onEvent("NewGame", data);
		Intent intent = new Intent();
		// An explicit component, so the intent goes straight to GameActivity without intent
		// resolution.
		intent.setClassName("com.valvavo.android.pirates", "com.valvavo.android.pirates.GameActivity");
		startActivity(intent);
	}
	
	/**
	 * Continues an existing game by creating a new activity and loading GameActivity
	 */
	public void continueGame() {
		newGame_ = false;
		Intent intent = new Intent();
		intent.setClassName("com.valvavo.android.pirates", "com.valvavo.android.pirates.GameActivity");
		this.startActivity(intent);
	}
	
	/**
     * Load game scores
     */
    private void parseScores() {
    	// Clearing first stops repeated resumes from duplicating entries.
    	scores_.clear();
    	SAXParserFactory spf;
		SAXParser sp;
		XMLReader xr;
		ScoreHandler handler;
		// Without the file the list stays empty and nothing is logged.
		if (getFileStreamPath("scores.xml").exists()) {
	    	InputStream istream = null;
	    	try {
	    		istream = openFileInput("scores.xml");
	    		spf = SAXParserFactory.newInstance();
	    		// The handlers match localName, which the parser fills only when it processes namespaces.
	    		spf.setNamespaceAware(true);
	    		sp = spf.newSAXParser();
	    		xr = sp.getXMLReader();
	    		// A parser that rejects these features only logs a warning, and parsing continues.
	    		try {
	    			// Do not resolve external entities
	    			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    		} catch (SAXException e) {
	    			Log.w(TAG, "Parser does not support disabling external entities");
	    		}
	    		handler = new ScoreHandler(Pirates.this);
	    		xr.setContentHandler(handler);
	    		xr.parse(new InputSource(istream));
	    	} catch (FileNotFoundException e) {
	    		Log.e(TAG,"File not found exception: units.xml"); 
	    	} catch (Exception e) {
	    		Log.e(TAG,"Exception thrown when decoding file");
	    		e.printStackTrace();
	    	}
	    	// Closed after the try, whether parsing succeeded or threw an Exception.
	    	if (istream != null) {
	    		try {
	    			istream.close();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    	}
		}
    }
    
    public void addLastScore(GameScore score) {
    	lastScore_ = score;
    }
    
    public GameScore getLastScore() {
    	return lastScore_;
    }
    
    /**
     * Adds a score to the list
     */
    public void addScore(GameScore score) {
    	scores_.add(score);
    }
    
    /**
     * Returns null when the package manager cannot find this package.
     */
    private String getVersionName() {
    	String version = null;
    	try {
    		PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    		version = pinfo.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    	}
		return version;
    }
    
}
