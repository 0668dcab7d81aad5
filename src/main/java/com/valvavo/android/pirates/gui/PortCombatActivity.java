/*
 * Runs the port-attack screen for the game's current port combat and picks its layout from the
 * combat state when created. State 0 gets the tactics layout with natives, purpose and tactics
 * buttons, and any other state gets the plain port layout. updateView sets the title and, by
 * state, the background, the texts or the attack log, and which buttons are enabled. The fight,
 * retreat and back buttons and the hardware back key end the screen by passing the combat's fight
 * or retreat result to setResult. The dialog choices change the combat and refresh the view.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valvavo.android.R;
import com.valvavo.android.base.BitmapLoader;
import com.valvavo.android.base.SoundPlayer;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.model.PortCombat;
import com.valvavo.android.pirates.model.Purpose;

import java.util.Vector;

public class PortCombatActivity extends BaseActivity {
    public static final String TAG = PortCombatActivity.class.getName();
    /**
     * Read from the game in both onCreate and onResume.
     */
    PortCombat combat;
    /**
     * Set only in state 0 and hidden while the game reports no natives.
     */
    Button nativesButton;
    private Button purposeButton;
    private Button tacticsButton;
    private Button fightButton;
    private Button retreatButton;
    private TextView attackTitle;

    /**
     * The layout is chosen once here from the combat state; later state changes only alter what
     * updateView fills in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (game == null) {
            finish();
            return;
        }
        helpUrl = "http://www.game-wiki.example/wiki/pirates/index.php?title=Port_Combat_Interface";
        combat = game.getPortCombat();
        // Without a port combat the screen closes, as onResume does.
        if (combat == null) {
            finish();
            return;
        }
        setupViews();

        AdView adView = (AdView) findViewById(R.id.AdView);
        // Ads load only when the layout has an AdView and the device API level is above 8.
        if (adView != null && Build.VERSION.SDK_INT > 8) {
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID");
            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Clears backToGame and restarts the battle music on every resume, then closes if the game no
     * longer has a port combat or refreshes the view if it does.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (game == null) {
            finish();
            return;
        }
        backToGame = false;
        SoundPlayer.play(getApplicationContext(), R.raw.music_battle_1);
        combat = game.getPortCombat();
        if (combat == null)
            finish();
        else
            updateView();
    }

    /**
     * Saves on every pause, including the one before each finish.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (game != null)
            game.save();
    }

    /**
     * Only state 0 enables back and looks up the natives, purpose and tactics buttons. In any
     * other state those fields stay null, so they never match a clicked view, and back is
     * disabled.
     */
    private void setupViews() {
        switch (combat.getState()) {
            case 0:
                setContentView(R.layout.combat_tactics_view);
                backButton = findButton(R.id.TopMenuBackButton);
                backButton.setEnabled(true);
                nativesButton = findButton(R.id.PortNativesButton, GameApplication.textFont);
                if (!game.hasNatives())
                    nativesButton.setVisibility(View.GONE);
                purposeButton = findButton(R.id.PortPurposeButton, GameApplication.textFont);
                tacticsButton = findButton(R.id.PortTacticsButton, GameApplication.textFont);
                break;
            default:
                setContentView(R.layout.combat_port_view);
                backButton = findButton(R.id.TopMenuBackButton);
                backButton.setEnabled(false);
                break;
        }
        // Retreat, fight and the title are looked up in whichever layout was set above.
        retreatButton = findButton(R.id.PortRetreatButton, GameApplication.textFont);
        fightButton = findButton(R.id.PortFightButton, GameApplication.textFont);
        attackTitle = findTextView(R.id.PortAttackTitle, GameApplication.titleFont);
    }

    /**
     * Sets the title from the target's name, then fills the view by state. State 0 shows the two
     * combat texts, and states 1 to 3 rebuild the attack log from the combat's lines. Any other
     * state changes only the title.
     */
    void updateView() {
        setupTopMenu();
        String name = combat.getTarget().getName();
        attackTitle.setText(GameApplication.getInstance().getString(R.string.battle_title, name));
        switch (combat.getState()) {
            case 0: {
                Bitmap original = BitmapLoader.get(getApplicationContext()).load(R.drawable.bkg_portcombat);
                ImageView imageView = findImageView(R.id.PortImage);
                imageView.setImageBitmap(original);
                findTextView(R.id.PortText0).setText(combat.getText0());
                findTextView(R.id.PortText1).setText(combat.getText1());
                break;
            }
            case 1: {
                Bitmap original = BitmapLoader.get(getApplicationContext()).load(R.drawable.bkg_portcombat);
                ImageView imageView = findImageView(R.id.PortImage);
                imageView.setImageBitmap(original);
                LinearLayout linearLayout = findLinearLayout(R.id.PortAttackTextLayout);
                // Cleared first so each refresh shows the log once instead of appending to it.
                linearLayout.removeAllViews();
                for (int i = 0; i < combat.getAttackLineCount(); i++) {
                    TextView nextTextView = new TextView(this);
                    nextTextView.setText(combat.getAttackLine(i));
                    nextTextView.setPadding(5, 5, 5, 5);
                    linearLayout.addView(nextTextView);
                }
                break;
            }
            case 3: {
                Bitmap original = BitmapLoader.get(getApplicationContext()).load(R.drawable.bkg_portcombat);
                ImageView imageView = findImageView(R.id.PortImage);
                imageView.setImageBitmap(original);
                LinearLayout linearLayout = findLinearLayout(R.id.PortAttackTextLayout);
                // Returns early, before fight is disabled, when the layout has no log container.
                if (linearLayout == null)
                    return;
                linearLayout.removeAllViews();
                for (int i = 0; i < combat.getAttackLineCount(); i++) {
                    TextView nextTextView = new TextView(this);
                    nextTextView.setText(combat.getAttackLine(i));
                    nextTextView.setPadding(5, 5, 5, 5);
                    linearLayout.addView(nextTextView);
                }
                // State 3 disables fighting, while state 2 below uses the plunder background and
                // disables back and retreat instead.
                fightButton.setEnabled(false);
                break;
            }
            case 2: {
                Bitmap original = BitmapLoader.get(getApplicationContext()).load(R.drawable.bkg_portplunder);
                ImageView imageView = findImageView(R.id.PortImage);
                imageView.setImageBitmap(original);
                LinearLayout linearLayout = findLinearLayout(R.id.PortAttackTextLayout);
                linearLayout.removeAllViews();
                for (int i = 0; i < combat.getAttackLineCount(); i++) {
                    TextView nextTextView = new TextView(this);
                    nextTextView.setText(combat.getAttackLine(i));
                    nextTextView.setPadding(5, 5, 5, 5);
                    linearLayout.addView(nextTextView);
                }
                backButton.setEnabled(false);
                retreatButton.setEnabled(false);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == fightButton) {
            // Passes the combat's fight result to the caller and closes.
            setResult(combat.getFightResult());
            finish();
        } else if (view == nativesButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Yes applies the natives and hides the button once the game reports none left; No
            // only closes the dialog.
            builder.setTitle(getString(R.string.battle_natives)).setMessage(R.string.battle_native_call).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            combat.applyNatives();
                            if (!game.hasNatives())
                                nativesButton.setVisibility(View.GONE);
                            updateView();
                        }
                    })
                    .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (view == purposeButton) {
            String title = getString(R.string.battle_purpose);
            // The menu has two fixed entries, then one per purpose that applies to the player's
            // ship, labelled with its value. The filter runs backwards so that each removal does
            // not shift the indices still to be checked.
            Vector<Purpose> purps = game.getPurposes();
            if (purps.contains(game.getPlayer().getShip()))
                purps.remove(game.getPlayer().getShip());
            for (int i = purps.size() - 1; i >= 0; i--) {
                if (!purps.get(i).appliesTo(game.getPlayer().getShip()))
                    purps.remove(i);
            }
            // For example, three applicable purposes give five labels, and picking the fourth
            // passes which = 3 to setPurpose.
            CharSequence[] purpLabels = new CharSequence[purps.size() + 2];
            purpLabels[0] = getString(R.string.battlemenu_purpose0);
            purpLabels[1] = getString(R.string.battlemenu_purpose1);
            for (int i = 0; i < purps.size(); i++) {
                purpLabels[i + 2] = getString(R.string.battlemenu_purpose2) + " (" + purps.get(i).getValue() + ")";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setItems(purpLabels, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    combat.setPurpose(which);
                    updateView();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (view == tacticsButton) {
            // Offers three fixed tactics; the chosen index, 0 to 2, goes straight to setTactic.
            CharSequence[] tacticLabels = new CharSequence[3];
            tacticLabels[0] = getString(R.string.battlemenu_tactic0);
            tacticLabels[1] = getString(R.string.battlemenu_tactic1);
            tacticLabels[2] = getString(R.string.battlemenu_tactic2);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.battle_tactic));
            builder.setItems(tacticLabels, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    combat.setTactic(which);
                    updateView();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if ((view == retreatButton) || (view == backButton)) {
            setResult(combat.getRetreatResult());
            finish();
        } else
            super.onClick(view);
    }

    /**
     * The hardware back key always retreats and is always consumed, whatever the state, including
     * states where the back button is disabled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(combat.getRetreatResult());
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
