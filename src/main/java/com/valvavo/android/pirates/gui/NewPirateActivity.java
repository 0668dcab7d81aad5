/*
 * Runs the new-game screen, where the player sets up a pirate, ship, flag and game options and
 * then starts play. Choices live in static fields of GameApplication: onResume fetches the session
 * and calls updateView, which copies those fields into the widgets. Most click handlers first call
 * saveSettings to copy the widgets back, then change a field or the session and call updateView
 * again. onStart builds the spinner listeners that updateView attaches. Both start buttons fill
 * the shared GameSession and game settings from the saved fields, then startGame launches
 * GameViewActivity and closes this screen.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valvavo.android.R;
import com.valvavo.android.base.BitmapLoader;
import com.valvavo.android.base.SoundPlayer;
import com.valvavo.android.game.character.Background;
import com.valvavo.android.game.character.Gender;
import com.valvavo.android.game.character.SkillType;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.game.GameSession;
import com.valvavo.android.pirates.game.GameState;

public class NewPirateActivity extends BaseActivity {

    public static final String TAG = NewPirateActivity.class.getName();
    /**
     * The six skill buttons are looked up again on each updateView call, and onClick matches
     * clicks against them by identity, so they stay null until updateView has run once.
     */
    private ImageButton physicalMinusButton;
    private ImageButton physicalPlusButton;
    private ImageButton intellectualMinusButton;
    private ImageButton intellectualPlusButton;
    private ImageButton socialMinusButton;
    private ImageButton socialPlusButton;
    private Button quickStartButton;
    private Button startButton;
    /**
     * Wired in onCreate; the only click branch that does not call saveSettings first.
     */
    private ImageButton helpButton2;
    /**
     * Looked up in updateView and matched by identity in onClick, where a click steps to the next
     * flag.
     */
    private ImageButton flagButton;
    /**
     * Assigned from setupSpinner in onCreate; saveSettings reads its selected position as
     * GameApplication.shipType.
     */
    private Spinner shipSpinner;
    private Spinner difficultySpinner;
    private Spinner saveFreqSpinner;
    /**
     * These three checkboxes are assigned only in updateView, but saveSettings reads all three, so
     * saveSettings depends on updateView having run first; onResume provides that order.
     */
    private CheckBox immortalCheckBox;
    private CheckBox ironmanCheckBox;
    private CheckBox hintsCheckBox;
    /**
     * Listens for the Background Spinner to be changed
     */
    private AdapterView.OnItemSelectedListener backgroundListener;
    /**
     * Reacts to difficulty changes by resetting the session skills to 3 each once position 2 or
     * higher is chosen.
     */
    private AdapterView.OnItemSelectedListener difficultyListener;
    /**
     * Replaced on every onResume from game.getSession(); the start buttons and skill buttons write
     * the new pirate into it.
     */
    GameSession session;
    /**
     * Drawable resource names for the flag images, chosen by GameApplication.flagIndex; updateView
     * turns a name into an image, and the start buttons pass it to setFlag and createShip. The
     * flag button steps through the 13 entries and wraps to 0.
     */
    private String[] flagNames = {"flag_p0", "flag_p1", "flag_p2", "flag_p3", "flag_p4", "flag_p5",
            "flag_p6", "flag_gb", "flag_du", "flag_fr", "flag_sp", "flag_da", "flag_po"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a game object every later step would need game, so the screen closes at once
        // instead of building widgets.
        if (game == null) {
            finish();
        } else {
            // Inflate our UI from its XML layout description.
            setContentView(R.layout.create_game_view);
            // Only the start, quick start and help buttons get this activity as click listener
            // here; the skill buttons are found later in updateView.
            startButton = findButton(R.id.NewPirateStartButton, GameApplication.font);
            startButton.setOnClickListener(this);
            quickStartButton = findButton(R.id.NewPirateQuickButton, GameApplication.font);
            quickStartButton.setOnClickListener(this);
            helpButton2 = findImageButton(R.id.NewPirateHelpButton);
            helpButton2.setOnClickListener(this);
            // Gender, nation and background spinners are not kept in fields; updateView and
            // saveSettings find them again by id.
            setupSpinner(R.id.NewGenderSpinner, R.array.newgender);
            setupSpinner(R.id.NewEmpireSpinner, R.array.newnationality);
            setupSpinner(R.id.NewBackgroundSpinner, R.array.newbackground);
            shipSpinner = setupSpinner(R.id.NewShipSpinner, R.array.newshiptype);
            difficultySpinner = setupSpinner(R.id.NewDifficultySpinner, R.array.newdifficulty);
            saveFreqSpinner = setupSpinner(R.id.NewSaveFreqSpinner, R.array.savefrequency);
            setupStat(R.id.NewPhysical, GameApplication.font);
            setupStat(R.id.NewIntellectual, GameApplication.font);
            setupStat(R.id.NewSocial, GameApplication.font);
            // ads
            AdView adView = (AdView) this.findViewById(R.id.AdView);
            // An ad is requested only when the layout contains an AdView and the platform's SDK
            // level is above 8.
            if ((adView != null) && (android.os.Build.VERSION.SDK_INT > 8)) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("TEST_DEVICE_ID")
                        .build();
                adView.loadAd(adRequest);
            }
        }
    }

    /**
     * Sets up the spinner listeners
     */
    @Override
    public void onStart() {
        super.onStart();
        // Listeners are built here because onStart runs before onResume, whose updateView attaches
        // them to the spinners.
        backgroundListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                // The spinner position indexes the game's background list; storing the id lets
                // updateView reselect the same entry later, and the two description lines follow
                // the choice at once.
                Background bg = game.getBackgroundAt(pos);
                GameApplication.playerBackground = bg.getId();
                findTextView(R.id.NewDescription0).setText(bg.getDescription(0));
                findTextView(R.id.NewDescription1).setText(bg.getDescription(1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
        difficultyListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                // saveSettings runs before updateView so names and other widget values are not
                // lost when updateView rewrites every widget from the static fields. Example:
                // choosing position 2 sets skills to 3, 3, 3, a total of 9, which matches the
                // lower cap of 9 that updateView uses for difficulty 2.
                GameApplication.difficulty = pos;
                if (pos > 1) {
                    saveSettings();
                    session.setSkills(3,3,3);
                    updateView();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (game == null) {
            finish();
        } else {
            paused = false;
            SoundPlayer.play(getApplicationContext(), R.raw.sound_ambient);
            // Fetched again on each resume so the screen always edits the game's current session.
            session = game.getSession();
            updateView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (game != null)
            saveSettings();
    }

    /**
     * Copies the static choices into the widgets and enables each skill button only when the
     * session allows that step.
     */
    void updateView() {
        // Highest total of skill points; one less on the hardest difficulty
        int cap = 10;
        findEditText(R.id.NewPirateName).setText(GameApplication.playerName);
        findSpinner(R.id.NewGenderSpinner).setSelection(GameApplication.playerGender.ordinal());
        findSpinner(R.id.NewEmpireSpinner).setSelection(GameApplication.playerNation);
        // Example: difficulty 2 lowers the cap from 10 to 9, so a plus button turns off one point
        // sooner.
        if (GameApplication.difficulty == 2)
            cap = 9;
        physicalMinusButton = findImageButton(R.id.NewPhysicalM);
        if (session.canDecrease(SkillType.PHYSICAL))
            physicalMinusButton.setEnabled(true);
        else {
            physicalMinusButton.setEnabled(false);
        }
        physicalPlusButton = findImageButton(R.id.NewPhysicalP);
        // The session decides against the cap passed in whether another point may be added.
        if (session.canIncrease(SkillType.PHYSICAL, cap))
            physicalPlusButton.setEnabled(true);
        else {

            physicalPlusButton.setEnabled(false);
        }
        intellectualMinusButton = findImageButton(R.id.NewIntellectualM);
        if (session.canDecrease(SkillType.INTELLECTUAL))
            intellectualMinusButton.setEnabled(true);
        else {

            intellectualMinusButton.setEnabled(false);
        }
        intellectualPlusButton = findImageButton(R.id.NewIntellectualP);
        if (session.canIncrease(SkillType.INTELLECTUAL, cap))
            intellectualPlusButton.setEnabled(true);
        else {

            intellectualPlusButton.setEnabled(false);
        }
        socialMinusButton = findImageButton(R.id.NewSocialM);
        if (session.canDecrease(SkillType.SOCIAL))
            socialMinusButton.setEnabled(true);
        else {

            socialMinusButton.setEnabled(false);
        }
        socialPlusButton = findImageButton(R.id.NewSocialP);
        if (session.canIncrease(SkillType.SOCIAL, cap))
            socialPlusButton.setEnabled(true);
        else {

            socialPlusButton.setEnabled(false);
        }
        findTextView(R.id.NewPhysical).setText(session.getSkillText(getApplicationContext(), SkillType.PHYSICAL));
        findTextView(R.id.NewIntellectual).setText(session.getSkillText(getApplicationContext(), SkillType.INTELLECTUAL));
        findTextView(R.id.NewSocial).setText(session.getSkillText(getApplicationContext(), SkillType.SOCIAL));
        // The listener is attached before setSelection, so a changed selection also runs the
        // description update; the descriptions are then also set directly from the stored
        // background.
        Spinner backgroundSpinner = findSpinner(R.id.NewBackgroundSpinner);
        backgroundSpinner.setOnItemSelectedListener(backgroundListener);
        // The stored id is mapped back to a background object and then to its spinner position.
        Background bg = game.getBackground(GameApplication.playerBackground);
        int bgNumber = game.indexOfBackground(bg);
        backgroundSpinner.setSelection(bgNumber);
        findTextView(R.id.NewDescription0).setText(bg.getDescription(0));
        findTextView(R.id.NewDescription1).setText(bg.getDescription(1));
        findEditText(R.id.NewShipName).setText(GameApplication.shipName);
        shipSpinner = findSpinner(R.id.NewShipSpinner);
        shipSpinner.setSelection(GameApplication.shipType);
        shipSpinner.refreshDrawableState();
        findTextView(R.id.NewShip).setFocusableInTouchMode(true);
        // Resolves the flag name from flagNames to a drawable id in this package at run time.
        int resId = this.getResources().getIdentifier(flagNames[GameApplication.flagIndex], "drawable", this.getPackageName());
        ImageView iv = findImageView(R.id.NewPirateFlag);
        iv.setImageBitmap(BitmapLoader.getInstance(this).getBitmap(resId));
        flagButton = findImageButton(R.id.NewPirateFlagButton);
        // The listener is attached before the stored difficulty is selected.
        difficultySpinner.setOnItemSelectedListener(difficultyListener);
        difficultySpinner.setSelection(GameApplication.difficulty);
        findTextView(R.id.NewDifficulty).setFocusableInTouchMode(true);
        saveFreqSpinner.setSelection(GameApplication.saveFrequency);
        findTextView(R.id.NewSaveFreqText).setFocusableInTouchMode(true);
        immortalCheckBox = findCheckBox(R.id.NewImmortalCheckBox);
        immortalCheckBox.setChecked(GameApplication.immortal);
        ironmanCheckBox = findCheckBox(R.id.NewIronmanCheckBox);
        ironmanCheckBox.setChecked(GameApplication.ironman);
        ironmanCheckBox.setOnClickListener(this);
        // Ironman fixes save frequency at position 1 and turns immortality off and locks it, the
        // same steps the ironman click branch takes.
        if (ironmanCheckBox.isChecked()) {
            saveFreqSpinner.setSelection(1);
            saveFreqSpinner.setEnabled(false);
            immortalCheckBox.setChecked(false);
            immortalCheckBox.setEnabled(false);
        }
        hintsCheckBox = findCheckBox(R.id.NewHintsCheckBox);
        hintsCheckBox.setChecked(GameApplication.hints);
    }

    /**
     * Handles OnClick events for this Activity.
     *
     * @param v The View being clicked on
     */
    @Override
    public void onClick(View v) {
        // Opens the help page in whatever app handles ACTION_VIEW for that address.
        if (v == helpButton2) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.docs.example/wiki/index.php?title=New_Game_Interface"));
            startActivity(intent);
        } else if (v == quickStartButton) {
            saveSettings();
            session.setName(GameApplication.playerName);
            session.setGender(GameApplication.playerGender);
            session.setNation(game.getNation(GameApplication.playerNation));
            game.initWorld();
            if (GameApplication.playerGender == Gender.MALE)
                session.setPortrait("male");
            else
                session.setPortrait("female");
            session.setFlag(flagNames[GameApplication.flagIndex]);
            session.setBackground(game.getBackground("SAILOR"));
            // Example: difficulty 0 or 1 gives 3, 4, 3, a total of 10; difficulty 2 gives 3, 3, 3,
            // a total of 9, matching each cap.
            if (GameApplication.difficulty < 2)
                session.setSkills(3, 4, 3);
            else
                session.setSkills(3, 3, 3);
            // The session is initialised in this order and before the ship is created.
            session.initStats();
            session.initSkills();
            session.initRelations();
            session.initQuests();
            // The ship spinner position picks the id from the newshiptypeid array, so that array
            // must list ids in the same order as the displayed ship names.
            session.createShip(this, game, GameApplication.shipName, getResources().getStringArray(R.array.newshiptypeid)[GameApplication.shipType], flagNames[GameApplication.flagIndex]);
            // In debug mode the pirate starts at level 15, and a second createShip call with
            // "LFRIGATE" follows the chosen ship.
            if (GameState.debugMode) {
                session.setLevel(15);
                session.createShip(this, game, GameApplication.shipName, "LFRIGATE", flagNames[GameApplication.flagIndex]);
            }
            // The ship gets a full crew and supplies, and gold is 22500 minus its value. Example:
            // a ship valued at 10000 leaves 12500 gold.
            session.getShip().setCrew(session.getShip().getMaxCrew());
            session.getShip().supply(game);
            session.getShip().setGold(22500 - session.getShip().getValue());
            // Game options are copied from the static fields that saveSettings filled at the top
            // of this branch.
            game.setDifficulty(GameApplication.difficulty);
            game.setSaveFrequency(GameApplication.saveFrequency);
            game.setImmortal(GameApplication.immortal);
            game.setIronman(GameApplication.ironman);
            game.setHints(GameApplication.hints);
            startGame(false);
        } else if (v == startButton) { // confirm then start game
            saveSettings();
            session.setName(GameApplication.playerName);
            session.setGender(GameApplication.playerGender);
            session.setNation(game.getNation(GameApplication.playerNation));
            game.initWorld();
            if (GameApplication.playerGender == Gender.MALE)
                session.setPortrait("male");
            else
                session.setPortrait("female");
            session.setFlag(flagNames[GameApplication.flagIndex]);
            session.setBackground(game.getBackground(GameApplication.playerBackground));
            session.initStats();
            session.initSkills();
            session.initRelations();
            session.initQuests();
            session.createShip(this, game, GameApplication.shipName, getResources().getStringArray(R.array.newshiptypeid)[GameApplication.shipType], flagNames[GameApplication.flagIndex]);
            session.getShip().setCrew(session.getShip().getMaxCrew());
            session.getShip().supply(game);
            session.getShip().setGold(22500 - session.getShip().getValue());
            game.setDifficulty(GameApplication.difficulty);
            game.setSaveFrequency(GameApplication.saveFrequency);
            game.setImmortal(GameApplication.immortal);
            game.setIronman(GameApplication.ironman);
            game.setHints(GameApplication.hints);
            // Same cap rule as updateView. Example: skills 3, 3, 3 on difficulty 0 total 9, below
            // the cap of 10, so the player is asked to confirm before starting.
            int cap = 10;
            if (GameApplication.difficulty == 2)
                cap = 9;
            if (session.getTotalSkillPoints() < cap) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog cannot be dismissed with back; yes starts the game, no only closes
                // it. Either way the session already holds the values set above, and pressing
                // start again sets them anew.
                builder.setMessage(GameApplication.getInstance().getString(R.string.new_notready))
                        .setCancelable(false)
                        .setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog,
                                                        final int id) {
                                        dialog.cancel();
                                        startGame(true);
                                    }
                                }
                        ).setNegativeButton(GameApplication.getInstance().getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        }
                );
                builder.show();
            } else
                startGame(true);
        } else if (v == physicalMinusButton) {
            saveSettings();
            GameApplication.physicalSkill -= 1;
            if (GameApplication.physicalSkill < 1)
                GameApplication.physicalSkill = 1;
            session.setSkills(GameApplication.physicalSkill, GameApplication.intellectualSkill, GameApplication.socialSkill);
            updateView();
        } else if (v == physicalPlusButton) {
            saveSettings();
            // Example: a skill at 5 becomes 6 and is clamped back to 5.
            GameApplication.physicalSkill += 1;
            if (GameApplication.physicalSkill > 5)
                GameApplication.physicalSkill = 5;
            session.setSkills(GameApplication.physicalSkill, GameApplication.intellectualSkill, GameApplication.socialSkill);
            updateView();
        } else if (v == intellectualMinusButton) {
            saveSettings();
            GameApplication.intellectualSkill -= 1;
            if (GameApplication.intellectualSkill < 1)
                GameApplication.intellectualSkill = 1;
            session.setSkills(GameApplication.physicalSkill, GameApplication.intellectualSkill, GameApplication.socialSkill);
            updateView();
        } else if (v == intellectualPlusButton) {
            saveSettings();
            GameApplication.intellectualSkill += 1;
            if (GameApplication.intellectualSkill > 5)
                GameApplication.intellectualSkill = 5;
            session.setSkills(GameApplication.physicalSkill, GameApplication.intellectualSkill, GameApplication.socialSkill);
            updateView();
        } else if (v == socialMinusButton) {
            saveSettings();
            GameApplication.socialSkill -= 1;
            if (GameApplication.socialSkill < 1)
                GameApplication.socialSkill = 1;
            session.setSkills(GameApplication.physicalSkill, GameApplication.intellectualSkill, GameApplication.socialSkill);
            updateView();
        } else if (v == socialPlusButton) {
            saveSettings();
            GameApplication.socialSkill += 1;
            if (GameApplication.socialSkill > 5)
                GameApplication.socialSkill = 5;
            session.setSkills(GameApplication.physicalSkill, GameApplication.intellectualSkill, GameApplication.socialSkill);
            updateView();
        } else if (v == flagButton) {
            saveSettings();
            // Example: index 12 (the last of 13 flags) wraps to 0; any lower index goes up by one.
            if (GameApplication.flagIndex < (flagNames.length - 1))
                GameApplication.flagIndex += 1;
            else
                GameApplication.flagIndex = 0;
            updateView();
        } else if (v == ironmanCheckBox) {
            // The checkbox has already toggled by the time the click arrives, so isChecked gives
            // the new state. Turning ironman off unlocks both widgets but leaves their current
            // values.
            saveSettings();
            if (ironmanCheckBox.isChecked()) {
                saveFreqSpinner.setSelection(1);
                saveFreqSpinner.setEnabled(false);
                immortalCheckBox.setChecked(false);
                immortalCheckBox.setEnabled(false);
            } else {
                saveFreqSpinner.setEnabled(true);
                immortalCheckBox.setEnabled(true);
            }
        }
    }

    /**
     * Reads every widget into the static fields that updateView and the start buttons use. Blank
     * names fall back to default strings, and skills come from the session, not from widgets.
     */
    private void saveSettings() {
        GameApplication.playerName = findEditText(R.id.NewPirateName).getText().toString().trim();
        if (GameApplication.playerName.length() == 0)
            GameApplication.playerName = getString(R.string.default_playername);
        // The gender spinner position is used as an ordinal of Gender, so the newgender array must
        // list entries in the enum's order.
        GameApplication.playerGender = Gender.values()[findSpinner(R.id.NewGenderSpinner).getSelectedItemPosition()];
        GameApplication.playerNation = findSpinner(R.id.NewEmpireSpinner).getSelectedItemPosition();
        // The background spinner position is turned into an id through the game's list, the
        // reverse of the lookup in updateView.
        GameApplication.playerBackground = game.getBackgroundAt(findSpinner(R.id.NewBackgroundSpinner).getSelectedItemPosition()).getId();
        GameApplication.physicalSkill = session.getSkill(SkillType.PHYSICAL);
        GameApplication.intellectualSkill = session.getSkill(SkillType.INTELLECTUAL);
        GameApplication.socialSkill = session.getSkill(SkillType.SOCIAL);
        GameApplication.shipName = findEditText(R.id.NewShipName).getText().toString().trim();
        if (GameApplication.shipName.length() == 0)
            GameApplication.shipName = getString(R.string.default_shipname);
        GameApplication.shipType = shipSpinner.getSelectedItemPosition();
        GameApplication.difficulty = difficultySpinner.getSelectedItemPosition();
        GameApplication.saveFrequency = saveFreqSpinner.getSelectedItemPosition();
        GameApplication.immortal = immortalCheckBox.isChecked();
        GameApplication.ironman = ironmanCheckBox.isChecked();
        GameApplication.hints = hintsCheckBox.isChecked();
    }

    /**
     * manual true gives the background's skills; false raises a fixed set: SAILING twice,
     * PERCEPTION once, LEADERSHIP twice. The game then begins, the application is told, and the
     * game view opens; finish removes this screen so back does not return to it.
     */
    void startGame(boolean manual) {
        if (manual) {
            game.assignBackgroundSkills();
        } else {
            // Quick start raises a fixed set of skills
            game.raiseSkill("SAILING");
            game.raiseSkill("PERCEPTION");
            game.raiseSkill("SAILING");
            game.raiseSkill("LEADERSHIP");
            game.raiseSkill("LEADERSHIP");
        }
        game.begin();
        GameApplication.getInstance().onNewGameStarted();
        final Intent intent = new Intent(getApplicationContext(),
                GameViewActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventHandled;
        // Back opens the main activity named by GameApplication and closes this screen instead of
        // the default back behaviour; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClassName(GameApplication.getInstance().getPackageName(), GameApplication.mainActivityName);
            startActivity(intent);
            finish();
            eventHandled = true;
        } else {
            eventHandled = super.onKeyDown(keyCode, event);
        }
        return eventHandled;
    }

}
