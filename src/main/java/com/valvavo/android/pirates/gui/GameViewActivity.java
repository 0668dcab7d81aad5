/*
 * Runs the main sailing screen: a scrollable map sits under inflated menu, info and hint overlays,
 * and player actions (move, search, enter harbor, map taps, a long-press destination list) change
 * the shared game state. After each action, startActivityForStatus reads the game's status code
 * and opens the matching screen for a result, or refreshes the top bar and info text when the
 * status is 0. When that screen returns, onActivityResult clears the status to 0 unless it is a
 * combat or end-game code, and onResume checks the status again. The game is saved on pause and
 * before every handled click.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valvavo.android.R;
import com.valvavo.android.base.BitmapCache;
import com.valvavo.android.base.MusicHandler;
import com.valvavo.android.base.RandomUtil;
import com.valvavo.android.base.map.MapDisplayView;
import com.valvavo.android.base.map.MapListener;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.game.GameEvent;
import com.valvavo.android.pirates.game.GameState;
import com.valvavo.android.pirates.game.Port;

import java.util.Vector;

/**
 * Displays the Game View screen
 */
public class GameViewActivity extends BaseActivity implements View.OnLongClickListener, MapListener {
    public static final String TAG = GameViewActivity.class.getName();
    private TextView infoText;
    private Button moveButton, searchButton;
    private MapDisplayView mapView;
    private TextView hintText;
    private ImageButton hintDismissButton;
    /**
     * Shown in order by game.hintIndex, which is kept on the game object rather than here; any
     * index at or past the array length (8 entries) means the hint panel stays hidden.
     */
    private String[] hints = new String[]{
            "Touch the hint view to see the next hint.",
            "To move, select your destination and press the move button",
            "You can also long press the move button to pop up a list of destinations",
            "To search your current location, press the search button",
            "To enter a port at your current location, use the anchor button in the top right",
            "Your chance of finding ships depends on your Perception skill and the wealth rating of the port",
            "Your character will gain a skill point each year during the first 15 years of the game",
            "Assign skill points to skills to improve your character"
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without a loaded game there is nothing to build, so the activity closes before touching
        // any view.
        if (game == null)
            finish();
        else {
            // Must run before setContentView below, or the window feature request fails.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            helpUrl = "http://wiki.example/pirates/index.php?title=Main_Game_Interface";
            mapEnabled = false;
            RelativeLayout rl = new RelativeLayout(this);
            rl.setId(R.id.ViewLayout);
            float scale = getResources().getDisplayMetrics().density;
            // The map view is sized to the full pixel width and height of the cached game map
            // bitmap.
            mapView = new MapDisplayView(this, BitmapCache.getInstance(this).getBitmap(R.drawable.game_map, true, GameApplication.bitmapConfig).getWidth(), BitmapCache.getInstance(this).getBitmap(R.drawable.game_map, true, GameApplication.bitmapConfig).getHeight());
            mapView.setRenderer(new MapRenderer(this));
            mapView.setId(1000);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // A 70 dp top margin converted to pixels; with density 2.0 this is 140 px.
            params.topMargin = (int) (70 * scale);
            rl.addView(mapView, params);
            LayoutInflater inflater = getLayoutInflater();
            // Inflated into rl after the map view is added, so these overlays draw on top of it.
            inflater.inflate(R.layout.common_game_menu, rl);
            inflater.inflate(R.layout.common_game_info, rl);
            inflater.inflate(R.layout.common_game_hint, rl);
            setContentView(rl);
            rl.requestLayout();
            infoText = getTextView(R.id.GameInfoText);
            infoText.setTypeface(GameApplication.typeface);
            infoText.setOnClickListener(this);
            moveButton = getButton(R.id.GameMoveButton);
            searchButton = getButton(R.id.GameSearchButton);
            hintText = getTextView(R.id.HintText);
            hintText.setOnClickListener(this);
            hintDismissButton = getImageButton(R.id.HintDismissButton);
            hintDismissButton.setOnClickListener(this);
            // Resumes the hint sequence where it was left; an exhausted or dismissed index (999)
            // hides the panel.
            if (game.hintIndex < hints.length) {
                hintText.setText(hints[game.hintIndex]);
                getLayout(R.id.HintLayout).setVisibility(View.VISIBLE);
            } else {
                getLayout(R.id.HintLayout).setVisibility(View.INVISIBLE);
            }
            AdView adView = (AdView) this.findViewById(R.id.AdView);
            if (adView != null) {
                // Ads are requested only above API level 8, with the emulator and one test device
                // registered.
                if (Build.VERSION.SDK_INT > 8) {
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID").build();
                    adView.loadAd(adRequest);
                }
            }
            moveButton.setOnLongClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (game == null)
            finish();
        else if (game.isInvalid())
            finish();
        else {
            // Cleared on every resume; only status 101 in startActivityForStatus sets it again.
            storyPending = false;
            // Picks one of three tracks at random on each resume.
            switch (RandomUtil.nextInt(3)) {
                case 0:
                    MusicHandler.play(getApplicationContext(), R.raw.sound_ambient);
                    break;
                case 1:
                    MusicHandler.play(getApplicationContext(), R.raw.music_sailing_1);
                    break;
                case 2:
                    MusicHandler.play(getApplicationContext(), R.raw.music_sailing_2);
                    break;
            }
            setupTopMenu();
            // Check on game status
            startActivityForStatus();
        }
    }

    @Override
    public void setupTopMenu() {
        super.setupTopMenu();
        // Set up the status bar Back/Anchor button
        backButton.setImageBitmap(BitmapCache.getInstance(this).getBitmap(R.drawable.icon_anchor));
        backButton.setContentDescription("Enter Harbor");
        if (game.getLocation() != null) {
            if (game.getLocation().getHarbor() == null)
                backButton.setEnabled(false);
            else
                backButton.setEnabled(true);
        }
        // updateInfo writes into these views, so setupTopMenu must run before any
        // startActivityForStatus call that reaches status 0.
        timeView = getTextView(R.id.TopMenuTime);
        goldView = getTextView(R.id.TopMenuGold);
        foodView = getTextView(R.id.TopMenuFood);
        timeView.setTypeface(GameApplication.typeface);
        goldView.setTypeface(GameApplication.typeface);
        foodView.setTypeface(GameApplication.typeface);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (game != null)
            game.save();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation and consumes the key; the dialog cannot be cancelled, so only
        // Yes (go to the main activity and finish) or No closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(GameApplication.getInstance().getString(R.string.main_quitgame)).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent();
                    i.setClassName(GameApplication.getInstance().getPackageName(), GameApplication.mainActivity);
                    startActivity(i);
                    finish();
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Saves the state as it was before the action below changes it.
        game.save();
        if (view == backButton) {
            game.enterHarbor();
            startActivityForStatus();
        } else if (view == moveButton) {
            // With no selected destination the move click does nothing.
            if (game.getDestination() != null) {
                game.move();
                startActivityForStatus();
            }
        } else if (view == searchButton) {
            game.search();
            startActivityForStatus();
        } else if (view == hintText) {
            // Tapping the hint advances it; once past the last one the panel hides, and the index
            // stays past the end so onCreate keeps it hidden.
            game.hintIndex++;
            if (game.hintIndex >= hints.length) {
                getLayout(R.id.HintLayout).setVisibility(View.INVISIBLE);
            } else
                hintText.setText(hints[game.hintIndex]);
        } else {
            if (view == hintDismissButton) {
                // 999 is past the 8 hints, so the panel stays hidden on later screens too.
                game.hintIndex = 999;
                getLayout(R.id.HintLayout).setVisibility(View.INVISIBLE);
            }
            // A dismiss-button click also falls through to the base class handler here, since it
            // is not infoText.
            if (view == infoText) {
                infoText.setVisibility(View.INVISIBLE);
                startActivityForStatus();
            } else
                super.onClick(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked. For 199, statuses 20, 300 and 995–999 are kept so
        // onResume relaunches combat or end-game; any other status becomes 0. Example: status 4
        // with result 199 becomes 0, and onResume then reaches updateInfo.
        switch (resultCode) {
            default:
                break;
            case 99:
                Intent i = new Intent();
                i.setClassName(GameApplication.getInstance().getPackageName(), GameApplication.mainActivity);
                startActivity(i);
                finish();
                break;
            case 199:
                Log.d(TAG, "GameStatus is " + game.getStatus());
                switch (game.getStatus()) {
                    default:
                        game.setStatus(0);
                        break;
                    case 20:
                    case 300:
                    case 996:
                    case 997:
                    case 998:
                    case 995:
                    case 999:
                        break;
                }
                break;
        }
    }

    /**
     * Maps the current status to the next screen, launched for result with request code 0; codes
     * not listed open nothing and leave the display as it is.
     */
    final void startActivityForStatus() {
        Intent intent = null;
        switch (game.getStatus()) {
            default:
                break;
            case 99:    // Quit the game
                Intent i = new Intent();
                i.setClassName(GameApplication.getInstance().getPackageName(), GameApplication.mainActivity);
                startActivity(i);
                finish();
                return;
            case 6: // Trials
                intent = new Intent(getApplicationContext(), TrialActivity.class);
                break;
            case 1: // In port
            case 2:
            case 102:
            case 104:
                intent = new Intent(getApplicationContext(), PortMainActivity.class);
                break;
            case 4: // Plunder search
                intent = new Intent(getApplicationContext(), PlunderActivity.class);
                break;
            case 101:   // Special story
                // The only case that marks a story as pending.
                storyPending = true;
                intent = new Intent(getApplicationContext(), RpgStoryActivity.class);
                break;
            case 103:   // Story
                intent = new Intent(getApplicationContext(), RpgStoryActivity.class);
                break;
            case 200:   // Port combat
                intent = new Intent(getApplicationContext(), PortCombatActivity.class);
                break;
            case 300:   // Personal combat
                intent = new Intent(getApplicationContext(), PersonCombatActivity.class);
                break;
            case 20:    // Ship combat
            case 21:
                intent = new Intent(getApplicationContext(), ShipCombatActivity.class);
                break;
            case 999:
            case 998:
            case 997:
            case 996:
            case 995:
                intent = new Intent(getApplicationContext(), EndGameActivity.class);
                break;
            case 0:
                // Status 0 is the only path that refreshes the on-screen info.
                updateInfo();
                return;
        }
        if (intent != null)
            this.startActivityForResult(intent, 0);
    }

    /**
     * Copies date, gold and food into the top bar, updates the anchor button, centers the map on
     * the destination and sets the info text.
     */
    private void updateInfo() {
        timeView.setText(game.getDate());
        goldView.setText(game.getGold());
        goldView.setContentDescription("Gold " + game.getGold());
        foodView.setText(game.getFood());
        foodView.setContentDescription("Food for " + game.getFood() + " days");
        if (game.getLocation() != null) {
            if (game.getLocation().getHarbor() == null)
                backButton.setEnabled(false);
            else
                backButton.setEnabled(true);
        }
        Port p = game.getDestination();
        if (p != null) {
            // Centers on the selected destination, not the current location; postInvalidate
            // requests a redraw.
            mapView.centerOn(p.getPosition().x, p.getPosition().y);
            mapView.postInvalidate();
        }
        infoText.setText(game.getInfoText());
    }

    @Override
    public void onMapTouched(int x, int y) {
        // The game resolves the tapped coordinates into a selection; the move button is enabled
        // only when something is selected and canMoveTo accepts it.
        GameState g = game;
        g.select(x, y);
        if (g.getDestination() != null) {
            if (g.canMoveTo(g.getDestination()))
                moveButton.setEnabled(true);
            else
                moveButton.setEnabled(false);
            String text = g.getInfoText();
            infoText.setText(text);
            // Shows the info panel again after a tap on it has hidden it in onClick.
            getTextView(R.id.GameInfoText).setVisibility(View.VISIBLE);
        } else
            moveButton.setEnabled(false);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Whatever dialog id is asked for, this builds a list of the game's event ids; picking one
        // starts that event at the player's location and gives it the player's character if it has
        // none.
        Vector<GameEvent> events = game.getEvents();
        CharSequence[] ceList = new CharSequence[events.size()];
        for (int i = 0; i < events.size(); i++)
            ceList[i] = events.get(i).getId();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Start Game Event");
        builder.setItems(ceList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GameState g = game;
                // The events are read again at click time and indexed by the position chosen in
                // the list built above.
                Vector<GameEvent> events = g.getEvents();
                GameEvent event = g.startEvent(g.getPlayer().getLocation(), events.get(which).getId());
                if (event.getCharacter() == null)
                    event.setCharacter(g.getPlayer().getCharacter());
            }
        });
        AlertDialog alert = builder.create();
        return alert;
    }

    @Override
    public boolean onLongClick(View view) {
        // The chosen position in R.array.locations picks the id at the same position in
        // R.array.locationIds, so the two arrays must stay aligned; the move happens at once.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a location to move to...");
        builder.setItems(R.array.locations, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String[] location = getResources().getStringArray(R.array.locationIds);
                GameState g = game;
                g.setDestination(location[which]);
                g.move();
                startActivityForStatus();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        return true;
    }
}
