/*
 * Shows the game map on its own screen with the current location's name in an info panel; tapping
 * the map selects a place and shows its info, and the back button returns to the previous screen.
 * It reads and updates the same game state as the main game screen.
 */
package com.valvavo.android.pirates.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.base.BitmapCache;
import com.valvavo.android.base.MusicHandler;
import com.valvavo.android.base.RandomUtil;
import com.valvavo.android.base.map.MapDisplayView;
import com.valvavo.android.base.map.MapListener;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.game.Port;

/**
 * Displays the globe view of the map.
 */
public class GlobeViewActivity extends BaseActivity implements MapListener {
    public static final String TAG = GlobeViewActivity.class.getName();
    private TextView infoText;
    private MapDisplayView globeView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (game == null) {
            finish();
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            helpUrl = "http://wiki.example/pirates/index.php?title=Main_Game_Interface";
            RelativeLayout rl = new RelativeLayout(this);
            rl.setId(R.id.ViewLayout);
            float scale = getResources().getDisplayMetrics().density;
            // The map view is sized to the cached game map bitmap, like the main game screen's
            // map.
            globeView = new MapDisplayView(this, BitmapCache.getInstance(this).getBitmap(R.drawable.game_map, true, GameApplication.bitmapConfig).getWidth(), BitmapCache.getInstance(this).getBitmap(R.drawable.game_map, true, GameApplication.bitmapConfig).getHeight());
            globeView.setRenderer(new MapRenderer(this));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.topMargin = (int) (70 * scale);
            rl.addView(globeView, params);
            LayoutInflater inflater = getLayoutInflater();
            inflater.inflate(R.layout.common_game_menu, rl);
            inflater.inflate(R.layout.common_game_globe, rl);
            setContentView(rl);
            rl.requestLayout();
            infoText = getTextView(R.id.GameInfoText);
            infoText.setTypeface(GameApplication.typeface);
            infoText.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (game == null)
            finish();
        else {
            storyPending = false;
            // Result 0 plays the sailing track; any other value plays the ambient sound.
            int sound = RandomUtil.nextInt(2);
            switch (sound) {
                case 0:
                    MusicHandler.play(getApplicationContext(), R.raw.music_sailing_1);
                    break;
                default:
                    MusicHandler.play(getApplicationContext(), R.raw.sound_ambient);
                    break;
            }
            setupTopMenu();
            // Must follow setupTopMenu, which sets these buttons up, or they could end up enabled
            // again.
            helpButton.setEnabled(false);
            statusButton.setEnabled(false);
            updateMap();
            // The initial text names the current location until a map tap replaces it.
            infoText.setText(game.getLocation().getName());
        }
    }

    @Override
    public void onClick(View view) {
        // The back button closes this screen instead of entering a harbor.
        if (view == backButton) {
            finish();
        } else
            super.onClick(view);
    }

    public void updateMap() {
        // With no destination selected the map keeps its current position.
        Port p = game.getDestination();
        if (p != null) {
            globeView.centerOn(p.getPosition().x, p.getPosition().y);
            globeView.postInvalidate();
        }
    }

    @Override
    public void onMapTouched(int x, int y) {
        // If the tap selects nothing, the previous info text stays.
        game.select(x, y);
        if (game.getDestination() != null) {
            String text = game.getInfoText();
            infoText.setText(text);
        }
    }
}
