/*
 * Runs the port screen, which has two layouts chosen by the game mode: the port interior (mode 1)
 * with governor, merchant, harbor, tavern and island buttons, and the island view outside the port
 * (mode 2) with enter and attack buttons. Each resume rebuilds the layout for the current mode,
 * reloads the port from the shared GameState and calls refreshView, which either fills the screen
 * or hands off to the story, trial or combat activity. Button handlers call a visit or action
 * method on GameState first, then check the resulting mode to decide whether to refresh, open a
 * child activity or finish. Leaving the port goes through leavePort, whose warning dialogs call
 * back into this class's DialogInterface listener to complete the departure.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valvavo.android.R;
import com.valvavo.android.base.BitmapLoader;
import com.valvavo.android.base.Dice;
import com.valvavo.android.base.SoundPlayer;
import com.valvavo.android.story.model.Story;
import com.valvavo.android.story.model.StoryStart;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.model.GameState;
import com.valvavo.android.pirates.model.Port;

import java.util.Vector;

/**
 * The Class PortMainActivity.
 */
public class PortMainActivity extends BaseActivity implements
        DialogInterface.OnClickListener {

    /**
     * The Constant TAG.
     */
    public static final String TAG = PortMainActivity.class.getName();
    /**
     * The governor button.
     */
    private Button governorButton;
    /**
     * The merchant button.
     */
    private Button merchantButton;
    /**
     * The harbor button.
     */
    private Button harborButton;
    /**
     * The tavern button.
     */
    private Button tavernButton;
    /**
     * The island button.
     */
    private Button islandButton;
    /**
     * Only the island layout supplies enterButton and attackButton, so they are null while the
     * port interior is shown; the governor, merchant, harbor, tavern, island and hint views are
     * likewise set only by the interior layout.
     */
    private Button enterButton;
    private Button attackButton;
    private TextView titleText;
    private TextView hintText;
    private ImageButton hintDismissButton;
    /**
     * Fetched from GameState on every resume, so a port change made by a child activity is picked
     * up when this screen returns.
     */
    private Port portState = null;
    /**
     * Holds one entry per port hint, indexed by the game's hintIndex; it is filled only when the
     * interior layout is built and a hint is still pending.
     */
    private String[] hints = new String[7];

    /**
     * Only dialog id 0 is built, a list of story titles; any other id returns null. Choosing a
     * title starts that story with no parent, switches to story mode 102 and opens
     * RpgStoryActivity.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        GameState game = this.game;
        switch (dialogId) {
            case 0:
                final Vector<Story> stories = game.getStories();
                CharSequence[] items = new CharSequence[stories.size()];
                for (int i = 0; i < stories.size(); i++) {
                    items[i] = stories.get(i).getTitle();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Start Story");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        GameState game = PortMainActivity.this.game;
                        // The stories are read again when the item is clicked, so the clicked
                        // index matches its title only while the list keeps the order it had when
                        // the dialog was built.
                        Vector<Story> storyList = game.getStories();
                        game.runStory(null, new StoryStart(game, storyList.get(item)));
                        // story mode
                        game.setMode(102);
                        Intent rpgActivity = new Intent(getApplicationContext(),
                                RpgStoryActivity.class);
                        startActivity(rpgActivity);
                    }
                });
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameState game = this.game;
        // Without a GameState there is nothing to show, so the activity closes at once.
        if (game == null) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameState game = this.game;
        // The return matters here: the rest of the method dereferences the game.
        if (game == null) {
            finish();
            return;
        }

        // Mode 2 gets the island layout; every other mode gets the interior layout, and
        // refreshView then decides whether that mode is shown here or passed to another activity.
        switch (game.getMode()) {
            // outside the port, on the island
            case 2: {
                setContentView(R.layout.port_island_view);
                setupTopMenu();
                helpUrl = "http://www.game.example/wiki/pirates/index.php?title=Island_Interface";
                titleText = findTextView(R.id.PortTitle, GameApplication.titleTypeface);
                enterButton = findButton(R.id.PortEnterButton, GameApplication.textTypeface);
                attackButton = findButton(R.id.PortAttackButton, GameApplication.textTypeface);
                findTextView(R.id.TopMenuTime).setTypeface(GameApplication.textTypeface);
                findTextView(R.id.TopMenuGold).setTypeface(GameApplication.textTypeface);
                findTextView(R.id.TopMenuFood).setTypeface(GameApplication.textTypeface);
                break;
            }
            default: {
                setContentView(R.layout.port_main_view);
                setupTopMenu();
                helpUrl = "http://www.game.example/wiki/pirates/index.php?title=Port_Interface";
                findImageView(R.id.PortImage).setImageBitmap(BitmapLoader.getInstance(getApplicationContext()).load(R.drawable.bkg_port));
                titleText = findTextView(R.id.PortTitle, GameApplication.titleTypeface);
                governorButton = findButton(R.id.PortGovernorButton, GameApplication.textTypeface);
                merchantButton = findButton(R.id.PortMerchantButton, GameApplication.textTypeface);
                harborButton = findButton(R.id.PortHarborButton, GameApplication.textTypeface);
                tavernButton = findButton(R.id.PortTavernButton, GameApplication.textTypeface);
                islandButton = findButton(R.id.PortIslandButton, GameApplication.textTypeface);
                hintText = findTextView(R.id.HintText);
                hintText.setOnClickListener(this);
                hintDismissButton = findImageButton(R.id.HintDismissButton);
                // Hints are shown only while hintIndex is below 7; a dismissed index of 999 or one
                // advanced past the last hint keeps the panel hidden on later resumes.
                if (game.hintIndex < hints.length) {
                    hints[0] = getString(R.string.hint_port_main_0);
                    hints[1] = getString(R.string.hint_port_main_1);
                    hints[2] = getString(R.string.hint_port_main_2);
                    hints[3] = getString(R.string.hint_port_main_3);
                    hints[4] = getString(R.string.hint_port_main_4);
                    hints[5] = getString(R.string.hint_port_main_5);
                    hints[6] = getString(R.string.hint_port_main_6);
                    hintText.setText(hints[game.hintIndex]);
                    hintText.setTypeface(GameApplication.textTypeface);
                    findView(R.id.HintLayout).setVisibility(View.VISIBLE);
                } else {
                    findView(R.id.HintLayout).setVisibility(View.INVISIBLE);
                }
                findTextView(R.id.TopMenuTime).setTypeface(GameApplication.textTypeface);
                findTextView(R.id.TopMenuGold).setTypeface(GameApplication.textTypeface);
                findTextView(R.id.TopMenuFood).setTypeface(GameApplication.textTypeface);
                break;
            }
        }
        AdView mAdView = (AdView) findViewById(R.id.AdView);
        // The lookup returns null when the current layout has no ad view, in which case no ad is
        // requested.
        if (mAdView != null) {
            // Ads are requested only on SDK levels above 8.
            if (Build.VERSION.SDK_INT > 8) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("TEST_DEVICE_ID")
                        .build();
                mAdView.loadAd(adRequest);
            }
        }

        // Reset so that a child activity flagged as launching from onClick is no longer treated as
        // pending once this screen is back in front.
        launchingChild = false;
        // Results 0 and 1 each select one of the two port tracks; any other result plays no music.
        switch (Dice.roll(2)) {
            case 0:
                SoundPlayer.play(getApplicationContext(), R.raw.music_port_1);
                break;
            case 1:
                SoundPlayer.play(getApplicationContext(), R.raw.music_port_2);
                break;
        }
        portState = game.getPort();
        refreshView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameState game = this.game;
        // The game is saved whenever the screen leaves the foreground, including before each child
        // activity opens.
        if (game != null) {
            game.save();
        }
    }

    /**
     * Dispatches on the current mode: 1 and 2 fill in the layout that onResume built for them,
     * modes 102, 6 and 300 start the story, trial or person combat activity, and any other mode
     * closes this screen.
     */
    protected void refreshView() {
        GameState game = this.game;
        switch (game.getMode()) {
            // inside the port
            case 1:
                updateTopMenu();
                titleText.setText(portState.getName());
                findTextView(R.id.PortInfo0).setText(portState.getDescription());
                findTextView(R.id.PortInfo1).setText("");
                // A hostile port leaves only the merchant open. A closed port disables the harbor
                // but keeps the tavern and island, and in both non-hostile cases the governor
                // button follows hasGovernor.
                if (portState.isHostile()) {
                    governorButton.setEnabled(false);
                    merchantButton.setEnabled(true);
                    harborButton.setEnabled(false);
                    tavernButton.setEnabled(false);
                    islandButton.setEnabled(false);
                } else if (portState.isClosed()) {
                    if (portState.hasGovernor()) {
                        governorButton.setEnabled(true);
                    } else {
                        governorButton.setEnabled(false);
                    }
                    merchantButton.setEnabled(true);
                    harborButton.setEnabled(false);
                    tavernButton.setEnabled(true);
                    islandButton.setEnabled(true);
                } else {
                    if (portState.hasGovernor()) {
                        governorButton.setEnabled(true);
                    } else {
                        governorButton.setEnabled(false);
                    }
                    merchantButton.setEnabled(true);
                    harborButton.setEnabled(true);
                    tavernButton.setEnabled(true);
                    islandButton.setEnabled(true);
                }
                break;
            // outside the port, on the island
            case 2:
                updateTopMenu();
                titleText.setText(portState.getName());
                // For a closed port the info lines show why it is closed and the time remaining,
                // computed from the game's current time, and the enter button is relabelled as a
                // sneak attempt.
                if (portState.isClosed()) {
                    findImageView(R.id.PortImage).setImageBitmap(BitmapLoader.getInstance(getApplicationContext()).load(R.drawable.bkg_closed));
                    findTextView(R.id.PortInfo0).setText(portState.getClosedInfo());
                    findTextView(R.id.PortInfo1).setText(portState.formatTimeLeft(game.getTime()));
                    enterButton.setText(R.string.port_sneak);
                } else {
                    findImageView(R.id.PortImage).setImageBitmap(BitmapLoader.getInstance(getApplicationContext()).load(R.drawable.bkg_outside));
                    findTextView(R.id.PortInfo0).setText(getString(R.string.port_outside, portState.getName()));
                    findTextView(R.id.PortInfo1).setText("");
                    enterButton.setText(R.string.port_enter);
                }
                break;
            // story mode
            case 102:
                Intent storyActivity = new Intent(getApplicationContext(), RpgStoryActivity.class);
                startActivity(storyActivity);
                break;
            // trial
            case 6:
                Intent trialActivity = new Intent(getApplicationContext(), TrialActivity.class);
                startActivity(trialActivity);
                break;
            // person combat
            case 300:
                Intent combatActivity = new Intent(getApplicationContext(), PersonCombatActivity.class);
                startActivity(combatActivity);
                break;
            default:
                finish();
        }
    }

    /**
     * Handles every view click; venue buttons call the matching visit method on GameState first,
     * because that call may switch the game into story mode 102.
     */
    @Override
    public void onClick(View v) {
        Intent childActivity;
        GameState game = this.game;
        if (v == backButton) {
            leavePort();
        } else if (v == governorButton) {
            game.visitGovernor();
            // In story mode refreshView starts RpgStoryActivity instead of the venue; otherwise
            // the venue activity is opened and launchingChild is set until the next resume clears
            // it.
            if (game.getMode() == 102) {
                refreshView();
            } else {
                launchingChild = true;
                childActivity = new Intent(getApplicationContext(), PortGovernorActivity.class);
                startActivity(childActivity);
            }
        } else if (v == merchantButton) {
            game.visitMerchant();
            if (game.getMode() == 102) {
                refreshView();
            } else {
                launchingChild = true;
                childActivity = new Intent(getApplicationContext(), PortMerchantActivity.class);
                startActivity(childActivity);
            }
        } else if (v == harborButton) {
            game.visitHarbor();
            if (game.getMode() == 102) {
                refreshView();
            } else {
                launchingChild = true;
                childActivity = new Intent(getApplicationContext(), PortHarborActivity.class);
                startActivity(childActivity);
            }
        } else if (v == tavernButton) {
            game.visitTavern();
            if (game.getMode() == 102) {
                refreshView();
            } else {
                launchingChild = true;
                childActivity = new Intent(getApplicationContext(), PortTavernActivity.class);
                startActivity(childActivity);
            }
        } else if (v == islandButton) {
            // The island visit is recorded on the game and this screen closes.
            game.visitIsland();
            finish();
        } else if (v == enterButton) {
            // A closed port can only be entered by sneaking; on success the screen closes, and the
            // mode GameState leaves behind decides what the player sees next.
            if (portState.isClosed()) {
                if (this.game.isSneakSuccess()) {
                    finish();
                } else {
                    String dialog;
                    dialog = GameApplication.getInstance().getString(R.string.port_sneakfailed);
                    if (this.game.isCaptured()) {
                        dialog += " " + GameApplication.getInstance().getString(R.string.port_sneakcaptured);
                    } else {
                        dialog += " " + GameApplication.getInstance().getString(R.string.port_sneakescaped);
                    }
                    findTextView(R.id.PortInfo0).setText(dialog);
                    findTextView(R.id.PortInfo1).setText("");
                    // After a failed sneak both buttons stay disabled, so the player cannot retry
                    // from this screen; the message ends with the captured or escaped text
                    // depending on isCaptured.
                    enterButton.setEnabled(false);
                    attackButton.setEnabled(false);
                }
            } else {
                // back into the port
                this.game.setMode(1);
                finish();
            }
        } else if (v == attackButton) {
            // Attack resolution is left to GameState; this screen just closes afterwards.
            game.attack();
            finish();
        } else {
            if (v == hintText) {
                // Each tap on the hint text moves to the next of the 7 hints; once the index
                // reaches 7 the panel is hidden, and the index is stored on the game so it
                // persists across resumes.
                this.game.hintIndex++;
                if (this.game.hintIndex >= hints.length) {
                    findView(R.id.HintLayout).setVisibility(View.INVISIBLE);
                } else {
                    hintText.setText(hints[this.game.hintIndex]);
                }
            }
            if (v == hintDismissButton) {
                // Any value of at least 7 hides the hints, here and in onResume; 999 is used for a
                // permanent dismissal.
                this.game.hintIndex = 999;
                findView(R.id.HintLayout).setVisibility(View.INVISIBLE);
            }
            // Views not handled above, including the hint views, are also passed to the base
            // activity's click handling.
            super.onClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        boolean result = true;
        // The back key follows the same checks as the on-screen back button and always reports the
        // event as consumed, so the default back behaviour never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leavePort();
        } else {
            result = super.onKeyDown(keyCode, e);
        }
        return result;
    }

    /**
     * Leave port.
     */
    private void leavePort() {
        // Runs the departure checks in a fixed order and shows only the first warning that
        // applies; each warning returns without leaving, and departure then happens only through a
        // dialog button wired to this activity's DialogInterface onClick.
        AlertDialog.Builder builder;
        GameState game = this.game;
        // A captured player closes the screen without calling leave, skipping every warning.
        if (game.isCaptured()) {
            finish();
            return;
        }
        // Overcapacity offers only an OK button, so the player cannot leave until the condition is
        // cleared.
        if (game.isOvercapacity()) {
            builder = new AlertDialog.Builder(this);
            builder.setMessage(GameApplication.getInstance().getString(R.string.port_overcapacity))
                    .setCancelable(false)
                    .setPositiveButton(GameApplication.getInstance().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
            return;
        }
        // For low food and poor shape, the yes button is this activity, so confirming leaves the
        // port anyway, while no just closes the dialog.
        if (game.isLowFood()) {
            builder = new AlertDialog.Builder(this);
            builder.setMessage(GameApplication.getInstance().getString(R.string.port_lowfood))
                    .setCancelable(false)
                    .setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_yes), this)
                    .setNegativeButton(GameApplication.getInstance().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
            return;
        }
        if (game.isPoorShape()) {
            builder = new AlertDialog.Builder(this);
            builder.setMessage(GameApplication.getInstance().getString(R.string.port_poorshape))
                    .setCancelable(false)
                    .setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_yes), this)
                    .setNegativeButton(GameApplication.getInstance().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
            return;
        }
        // For mutiny the buttons are wired the other way round: yes only closes the dialog and no
        // goes to this activity, which leaves the port.
        if (game.isMutiny()) {
            builder = new AlertDialog.Builder(this);
            builder.setMessage(GameApplication.getInstance().getString(R.string.port_mutiny))
                    .setCancelable(false)
                    .setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(GameApplication.getInstance().getString(R.string.dialog_no), this);
            builder.show();
            return;
        }
        // Reached only when no check applies.
        game.leave();
        finish();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Shared by the low food, poor shape and mutiny dialogs; it ignores the button id and
        // always leaves the port and closes the screen.
        GameState game = this.game;
        game.leave();
        finish();
    }
}
