/*
 * Shows four save slots, each backed by a private file savegameN.xml, and lets the player load,
 * start, delete or mail one. refreshSaveSlots and the click handlers parse each file with
 * loadSave, a SAX pass into a SaveGameHandler, and a missing or corrupt file counts as an empty
 * slot. Loading goes through confirmOldSaveLoad, whose isSaveCurrent call stores the file's
 * version in savedVersion. loadGame then checks that version before starting LoadGameTask.
 * Starting a new game may first show an interstitial ad, and if one is shown the next activity
 * waits in pending until the ad listener launches it.
 */
package com.valvavo.android.pirates;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valvavo.android.base.ScreenInfo;
import com.valvavo.android.base.BitmapLoader;
import com.valvavo.android.base.DateFormats;
import com.valvavo.android.base.SoundPlayer;
import com.valvavo.android.base.gui.GuiActivity;
import com.valvavo.android.pirates.game.GameState;
import com.valvavo.android.pirates.save.SaveGameHandler;
import com.valvavo.android.pirates.gui.NewPirateActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This Activity handles all saved games and allows for starting a new game.
 */
public class StartGameActivity extends GuiActivity implements View.OnLongClickListener { 
	public static final String logTag = StartGameActivity.class.getName();
	static boolean launched = false;
	private ImageView titleView;
	private Button saveButton0;
	private Button saveButton1;
	private Button saveButton2;
	private Button saveButton3;
	/**
	 * Version string of the last save checked by isSaveCurrent. loadGame tests its first
	 * character, so this starting value keeps loadGame from loading anything until isSaveCurrent
	 * has overwritten it.
	 */
	private String savedVersion = "1.0.0";
	private InterstitialAd interstitialAd = null;
	private com.amazon.device.ads.InterstitialAd amazonInterstitialAd = null;
	/**
	 * Set by showAdBeforeGame when it shows an ad. While it is set, startNewGame stores its launch
	 * in pending instead of starting the next screen at once.
	 */
	boolean adShowing = false;
	/**
	 * Activity held back while an ad is showing. The listener in setupInterstitialAd starts it and
	 * finishes this activity.
	 */
	Intent pending = null;
	/**
	 * Must be true, with no load in progress, before showAdBeforeGame shows the Amazon ad.
	 * onCreate resets it to false.
	 */
	protected boolean amazon_ready = false;
	
	/**
	 * Loads the layout for the Start Game Activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.startgameview);
		titleView=findImageView(R.id.SaveGameTitle);
		titleView.setOnLongClickListener(this);
		saveButton0=findButton(R.id.SaveGame0Button,GameApplication.fontFace);
		saveButton0.setOnLongClickListener(this);
		saveButton1=findButton(R.id.SaveGame1Button,GameApplication.fontFace);
		saveButton1.setOnLongClickListener(this);
		saveButton2=findButton(R.id.SaveGame2Button,GameApplication.fontFace);
		saveButton2.setOnLongClickListener(this);
		saveButton3=findButton(R.id.SaveGame3Button,GameApplication.fontFace);
		saveButton3.setOnLongClickListener(this);
		setupBottom(R.id.SaveGameBottom, GameApplication.fontFace);
		refreshSaveSlots();
		// The ad state is reset on every create. The AdMob object is only built on API 11 and
		// later, so on older devices interstitialAd stays null and showAdBeforeGame skips that
		// path.
		interstitialAd = null;
		adShowing = false;
		amazon_ready = false;
		if (Build.VERSION.SDK_INT >= 11) {
			setupInterstitialAd();
		}
		pending = null;
	}
	
	protected void setupInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.a(this.getString(R.string.admob_id));
        AdRequest ar = new AdRequest.Builder()
        	.b("4C5EC323F465E48FA4CFA0464AF2A9DE").a();
        // The override clears adShowing and, if startNewGame deferred a launch, starts it and
        // closes this screen, so the new-game flow resumes from this callback.
        interstitialAd.a(new AdListener() {
    		@Override
    		public void c() {
    			adShowing = false;
    			if (pending != null) {
    				startActivity(pending);
    				finish();
    			}
    		}
    	});
        interstitialAd.a(ar);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.gc();
		paused = false;
		SoundPlayer.play(this.getApplicationContext(), R.raw.sound_ambient);
	}
	
	@Override
    protected void onDestroy() {
        recycleView(this, R.id.ViewLayout);
        super.onDestroy();
     }
	
	/**
	 * Refreshes the text shown on the save slots.
	 */
	protected void refreshSaveSlots() {
		// Each of the four slots repeats the same steps. loadSave returns null for a missing or
		// corrupt file, which shows a blank flag and the empty-slot text; otherwise the saved flag
		// image and save date are shown.
		SaveGameHandler sg=loadSave("savegame0.xml");
		if (sg==null) {
			Drawable i = new BitmapDrawable(BitmapLoader.getInstance(this).load(R.drawable.flag_blank));
			// Icon bounds are 50 by 35 density-independent units scaled to pixels. At density 2.0
			// that gives 100 by 70 px, with the int cast dropping any fraction.
			i.setBounds(0, 0, (int)(50.0*ScreenInfo.density), (int)(35.0*ScreenInfo.density));
			saveButton0.setCompoundDrawables(i, null, null, null);
			saveButton0.setText(GameApplication.getInstance().getString(R.string.save_emptyslot));
		} else {
			// getIdentifier returns 0 when no drawable matches the saved image name, so flag_p0 is
			// used rather than loading resource 0.
			int fid = getResources().getIdentifier(sg.imageName, "drawable", this.getPackageName());
			if (fid == 0) { 
				fid = R.drawable.flag_p0;
			}
			Drawable i = new BitmapDrawable(BitmapLoader.getInstance(this).load(fid));
			i.setBounds(0, 0, (int)(50.0*ScreenInfo.density), (int)(35.0*ScreenInfo.density));
			saveButton0.setCompoundDrawables(i, null, null, null);
			// A file that parsed but carried no date gets the error-slot text rather than the
			// empty-slot text, and it still counts as occupied when clicked.
			if (sg.date!=null) {
				saveButton0.setText(DateFormats.getDateFormat().format(sg.date.getTime()));
			} else {
				saveButton0.setText(GameApplication.getInstance().getString(R.string.save_errorslot));
			}
		}
		sg=loadSave("savegame1.xml");
		if (sg==null) {
			Drawable i = new BitmapDrawable(BitmapLoader.getInstance(this).load(R.drawable.flag_blank));
			i.setBounds(0, 0, (int)(50.0*ScreenInfo.density), (int)(35.0*ScreenInfo.density));
			saveButton1.setCompoundDrawables(i, null, null, null);
			saveButton1.setText(GameApplication.getInstance().getString(R.string.save_emptyslot));
		} else {
			int fid = getResources().getIdentifier(sg.imageName, "drawable", this.getPackageName());
			if (fid == 0) { 
				fid = R.drawable.flag_p0;
			}
			Drawable i = new BitmapDrawable(BitmapLoader.getInstance(this).load(fid));
			i.setBounds(0, 0, (int)(50.0*ScreenInfo.density), (int)(35.0*ScreenInfo.density));
			saveButton1.setCompoundDrawables(i, null, null, null);
			if (sg.date!=null) {
				saveButton1.setText(DateFormats.getDateFormat().format(sg.date.getTime()));
			} else {
				saveButton1.setText(GameApplication.getInstance().getString(R.string.save_errorslot));
			}
		}
		sg=loadSave("savegame2.xml");
		if (sg==null) {
			Drawable i = new BitmapDrawable(BitmapLoader.getInstance(this).load(R.drawable.flag_blank));
			i.setBounds(0, 0, (int)(50.0*ScreenInfo.density), (int)(35.0*ScreenInfo.density));
			saveButton2.setCompoundDrawables(i, null, null, null);
			saveButton2.setText(GameApplication.getInstance().getString(R.string.save_emptyslot));
		} else {
			int fid = getResources().getIdentifier(sg.imageName, "drawable", this.getPackageName());
			if (fid == 0) { 
				fid = R.drawable.flag_p0;
			}
			Drawable i = new BitmapDrawable(BitmapLoader.getInstance(this).load(fid));
			i.setBounds(0, 0, (int)(50.0*ScreenInfo.density), (int)(35.0*ScreenInfo.density));
			saveButton2.setCompoundDrawables(i, null, null, null);
			if (sg.date!=null) {
				saveButton2.setText(DateFormats.getDateFormat().format(sg.date.getTime()));
			} else {
				saveButton2.setText(GameApplication.getInstance().getString(R.string.save_errorslot));
			}
		}
		sg=loadSave("savegame3.xml");
		if (sg==null) {
			Drawable i = new BitmapDrawable(BitmapLoader.getInstance(this).load(R.drawable.flag_blank));
			i.setBounds(0, 0, (int)(50.0*ScreenInfo.density), (int)(35.0*ScreenInfo.density));
			saveButton3.setCompoundDrawables(i, null, null, null);
			saveButton3.setText(GameApplication.getInstance().getString(R.string.save_emptyslot));
		} else {
			int fid = getResources().getIdentifier(sg.imageName, "drawable", this.getPackageName());
			if (fid == 0) {
				fid = R.drawable.flag_p0;
			}
			Drawable i = new BitmapDrawable(BitmapLoader.getInstance(this).load(fid));
			i.setBounds(0, 0, (int)(50.0*ScreenInfo.density), (int)(35.0*ScreenInfo.density));
			saveButton3.setCompoundDrawables(i, null, null, null);
			if (sg.date!=null) {
				saveButton3.setText(DateFormats.getDateFormat().format(sg.date.getTime()));
			} else {
				saveButton3.setText(GameApplication.getInstance().getString(R.string.save_errorslot));
			}
		}
	}
	
	/**
	 * Opens a save game and extracts the save game information
	 * @param filename
	 * @return the save game handler
	 */
	private SaveGameHandler loadSave(String filename) {
		// The handler is built with the running app version from getAppVersion, which is null if
		// the package lookup failed.
		SaveGameHandler sg=new SaveGameHandler(getAppVersion());
		InputStream fis = null;
		try {
			fis = openFileInput(filename);
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			xr.setContentHandler(sg);
			xr.parse(new InputSource(fis));
		} catch (FileNotFoundException e) {
			if (fis != null) {
				try {
					fis.close();				
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		} catch (Exception e) {
			Log.e(Pirates.TAG,"Exception thrown when decoding file");
			e.printStackTrace();
		}
		// A corrupt save is deleted from app storage and reported as null, so the slot turns empty
		// and a click on it starts a new game there.
		if (sg.corrupt) {
			deleteFile(filename);
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			sg = null;
		} else {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sg;
	}

	/**
	 * A single click on any of the slots will either start to load a saved game or start a new saved game.
	 */
	@Override
	public void onClick(View v) {
		// Each slot is re-parsed at click time rather than trusting the labels, so a file removed
		// or corrupted since the last refresh leads to a new game.
		if (v==saveButton0) {
			// Handle clicks for saveButton0
			if (loadSave("savegame0.xml")==null) {
				// start a new game
				startNewGame("savegame0");
			} else {
                confirmOldSaveLoad("savegame0");
			}
		} else if (v==saveButton1) {
			// Handle clicks for saveButton1
			if (loadSave("savegame1.xml")==null) {
				// start a new game
				startNewGame("savegame1");
			} else {
                confirmOldSaveLoad("savegame1");
			}
		} else if (v==saveButton2) {
			// Handle clicks for saveButton2
			if (loadSave("savegame2.xml")==null) {
				// start a new game
				startNewGame("savegame2");
			} else {
                confirmOldSaveLoad("savegame2");
			}
		} else if (v==saveButton3) {
			// Handle clicks for saveButton3
			if (loadSave("savegame3.xml")==null) {
				// start a new game
				startNewGame("savegame3");
			} else {
                confirmOldSaveLoad("savegame3");
			}
		} 
	}

	private void confirmOldSaveLoad(final String slot) {
		// isSaveCurrent parses the file again and, as a side effect, stores its version in
		// savedVersion, which loadGame reads. Calling loadGame without this step would test a
		// stale value.
		if (!isSaveCurrent(slot + ".xml")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(GameApplication.getInstance().getString(R.string.save_oldsavegame))
			.setCancelable(false)
			.setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_yes),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Yes loads the older save anyway, but it is still subject to the version
					// check in loadGame.
					loadGame(slot);
				}
			})
			.setNegativeButton(GameApplication.getInstance().getString(R.string.dialog_no),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
			builder.show();
		} else {
            loadGame(slot);
		}

	}

	protected void loadGame(String slot) {
		// saves written by a 1.x version are not loaded
		if (savedVersion.charAt(0) != '1') {
			// The task receives the slot name without the .xml suffix, for example savegame2.
			new LoadGameTask(this).execute(slot);
		}
		
	}

	/**
	 * Handles long clicks on the save slots
	 * Long clicks delete saves and sending bug reports.
	 */
	@Override
	public boolean onLongClick(View v) {
		// Returning true tells Android the long press was handled, so no ordinary click follows.
		// Views not matched below return false.
		boolean consumed=true;
		if (v==saveButton0) {
			confirmDeleteSlot("savegame0.xml", "savegame0log.xml");
		} else if (v==saveButton1) {
			confirmDeleteSlot("savegame1.xml", "savegame1log.xml");
		} else if (v==saveButton2) {
			confirmDeleteSlot("savegame2.xml", "savegame2log.xml");
		} else if (v==saveButton3) {
			confirmDeleteSlot("savegame3.xml", "savegame3log.xml");
		} else if (v==titleView) {
			// Long-pressing the title opens dialog 0, the bug-report picker built in
			// onCreateDialog.
			showDialog(0);
		} else {
			consumed=false;
		}
		return consumed;
	}

	private void confirmDeleteSlot(final String savefile, final String logfile) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(GameApplication.getInstance().getString(R.string.save_deleteslot))
		.setCancelable(false)
		.setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_yes),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// Both the save and its companion log file are removed. All slot labels are then
				// rebuilt, so the deleted slot shows as empty.
				StartGameActivity.this.deleteFile(savefile);
				StartGameActivity.this.deleteFile(logfile);
				refreshSaveSlots();
			}
		})
		.setNegativeButton(GameApplication.getInstance().getString(R.string.dialog_no),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();
			}
		});
		builder.show();
	}

	private void startNewGame(String saveNumber) {
		// The ad is tried first because it sets adShowing, which decides below whether the next
		// screen opens now or waits in pending.
		showAdBeforeGame();
		// The current save name and a fresh GameState are set before either launch path, so the
		// new-pirate screen sees them whether it opens now or after the ad.
		GameApplication.currentSave=saveNumber;
		GameApplication.getInstance().reset();
		GameApplication.getInstance().setGameState(new GameState(getApplicationContext()));
		if (!adShowing) {
			startActivity(new Intent(this.getApplicationContext(),NewPirateActivity.class));
			finish();
		} else {
			pending = new Intent(this.getApplicationContext(),NewPirateActivity.class);
		}
	}
	
	private String getAppVersion() {
		PackageInfo pi;
		String localVersion = null;
		try {
			pi = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			// If the lookup throws, localVersion stays null, and that null is what SaveGameHandler
			// receives.
			localVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return localVersion;
	}

	private boolean isSaveCurrent(String savefile) {
		InputStream fis = null;
		SaveGameHandler sg=new SaveGameHandler(getAppVersion());
		try {
			fis = openFileInput(savefile);
			SAXParserFactory spf=SAXParserFactory.newInstance();
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			xr.setContentHandler(sg);
			xr.parse(new InputSource(fis));
		} catch (FileNotFoundException e) {
			// A missing file is only logged. The handler keeps its initial values, and those
			// decide the result.
			Log.e(Pirates.TAG,"File not found exception: "+savefile);
		} catch (Exception e) {
			Log.e(Pirates.TAG,"Exception thrown when decoding file");
			e.printStackTrace();
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// loadGame relies on this side effect: the version read from this file replaces
		// savedVersion.
		savedVersion = sg.version;
		return sg.current;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed=true;
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Back does more than close this screen. It explicitly opens the Pirates activity by
			// class name and finishes this one.
			Intent i=new Intent();
			i.setClassName(GameApplication.getInstance().getPackageName(), "com.valvavo.android.pirates.Pirates");
			startActivity(i);
			finish();
		} else if (keyCode==KeyEvent.KEYCODE_SEARCH) {
			// The search key opens the same bug-report picker as a long press on the title.
			showDialog(0);
		} else {
			consumed=super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) { 
		final String[] items = {"savegame 0","savegame 1","savegame 2", "savegame 3"};
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("Select Savegame");
		ab.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The chosen list index maps straight to a file name, so item 2 reads
				// savegame2.xml.
				String filename = "savegame" + Integer.toString(item) + ".xml";
				FileInputStream fis = null;
				try {
					fis = openFileInput(filename);
				}	catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (fis != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
					StringBuilder out = new StringBuilder();
					try {
						String line;
						try {
							// readLine drops line breaks, so the sent text is the whole file
							// joined into one line.
							while ((line = reader.readLine()) != null) {
								out.append(line);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					} finally {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The file contents go out as the body of a plain-text send intent. A slot
					// with no file gets a toast instead.
					Intent sendIntent = new Intent(Intent.ACTION_SEND);  
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@game.example"}); 
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Pirates and Traders Bug Report");
					sendIntent.putExtra(Intent.EXTRA_TEXT, out.toString());  
					startActivity(Intent.createChooser(sendIntent, "Send Bug Report"));  // Always show the chooser (if there are multiple options available)
				} else {
					Toast t=Toast.makeText(StartGameActivity.this, "Could not send savegame", Toast.LENGTH_LONG);
					t.show();
				}
			}
		});
		return ab.create();        	
	}
	
	/**
	 * Copy the contents from the input stream to the output stream
	 * @param in		input stream
	 * @param out		output stream
	 * @throws IOException
	 */
	static void copyStream(java.io.InputStream in, OutputStream out) throws IOException {
	  // buffer size
	  byte[] b = new byte[0x400];
	  // Reads up to 1024 bytes at a time and writes only the n bytes actually read, stopping when
	  // read returns -1. Neither stream is closed here.
	  for (int n = 0; (n = in.read(b)) != -1;) {
	    out.write(b, 0, n);
	  }
	}
	
	public void showAdBeforeGame() {
		int retries = 0;
		// The AdMob object is only built on API 11 and up (see onCreate). On lower levels
		// interstitialAd stays null and this branch is skipped.
		if (Build.VERSION.SDK_INT >= 9) {
			if (interstitialAd != null) {
				// Polls at most 10 times with a 100 ms sleep each time. When reached from a click,
				// this blocks the UI thread for up to about one second.
				while (!interstitialAd.a() && retries < 10) { 
					SystemClock.sleep(100);
					retries++;
				}
				if (interstitialAd.a()) {
					// adShowing is set before the ad call, so startNewGame defers its launch to
					// the listener instead of starting the next screen.
					adShowing = true;
					interstitialAd.b();
				}
			} else if (amazonInterstitialAd != null) {
				// The Amazon path waits the same way, up to ten 100 ms sleeps. It shows the ad
				// only when loading has stopped and amazon_ready is set.
				while (amazonInterstitialAd.isLoading() && retries < 10) { 
					SystemClock.sleep(100);
					retries++;
				}
				if (!amazonInterstitialAd.isLoading() && amazon_ready) {
					adShowing = true;
					amazonInterstitialAd.showAd();
				}
			}
		}
	}
}
