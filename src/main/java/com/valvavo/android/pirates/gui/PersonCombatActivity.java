/*
 * Runs a turn-based personal combat screen. onCreate and onResume fetch the combat object from the
 * game; if it is missing they call endPersonCombat(0) and close. refresh redraws the action
 * buttons, the opponent, up to four party slots and the report log from that object. Each action
 * click calls setAction, then uses selectOpponent when combat.hasTarget() is false, and finally
 * calls resolve before refresh. Both the back button view and the hardware back key go through
 * attemptEscape, which leaves with the combat's result or, after a confirmation, through runAway.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valvavo.android.R;
import com.valvavo.android.base.BitmapLoader;
import com.valvavo.android.base.SoundPlayer;
import com.valvavo.android.game.combat.Combat;
import com.valvavo.android.game.combat.CombatAction;
import com.valvavo.android.game.combat.CombatItem;
import com.valvavo.android.game.combat.Combatant;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.model.PersonCombatant;

import java.util.Vector;

/**
 * User interface for personal combat.
 *
 */
public class PersonCombatActivity extends BaseActivity implements DialogInterface.OnClickListener {
    public static final String className = PersonCombatActivity.class.getName();

    /**
     * Package-private and reassigned in onResume, so handlers use the instance the game held at
     * the last resume; every handler dereferences it without a null check.
     */
    Combat combat;
    private ImageButton strikeButton;

    private ImageButton parryButton;

    private ImageButton useItemButton;

    private ImageButton useSkillButton;

    private ImageButton stanceButton;

    /**
     * Indexed by party position 0 to 3; refresh writes index i for each i below getPartySize(), so
     * the party size must not exceed the array length of four.
     */
    private TextView[] nameViews = new TextView[4];
    private ImageView[] pixViews = new ImageView[4];
    private ProgressBar[] enduranceBars = new ProgressBar[4];
    private ImageView[] stanceViews = new ImageView[4];

    /**
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null game leaves nothing to show, so the activity closes at once.
        if (game == null) {
            finish();
        } else {
            helpUrl = "http://www.game-wiki.example/pirates/index.php?title=Personal_Combat_Interface";
            combat = game.getPersonCombat();
            if (combat == null) {
                // The combat object could not be recovered, we need to abort.
                game.reportError("Error: Game state indicates personal combat was in progress, but the activity is unable to" +
                        " recover the combat object. Aborting to game view.");
                // The combat is ended in the game with result 0 before finishing, so game state is
                // told of the abort rather than only the screen closing.
                game.endPersonCombat(0);
                finish();
            } else {
                // The layout is set before any view lookups, since the getters below search this
                // content view.
                setContentView(R.layout.combat_person_view);
                setupTopMenu();

                // Setup functionality buttons.
                strikeButton = getImageButton(R.id.CombatStrike);
                // These button fields are compared by identity in onClick to tell which action was
                // pressed.
                parryButton = getImageButton(R.id.CombatParry);
                useItemButton = getImageButton(R.id.CombatUseItem);
                useSkillButton = getImageButton(R.id.CombatUseSkill);
                stanceButton = getImageButton(R.id.CombatStance);

                // Setup text views
                nameViews[0] = getTextView(R.id.CombatName1);
                nameViews[1] = getTextView(R.id.CombatName2);
                nameViews[2] = getTextView(R.id.CombatName3);
                nameViews[3] = getTextView(R.id.CombatName4);
                // Setup image views
                pixViews[0] = getImageView(R.id.CombatPix1);
                pixViews[1] = getImageView(R.id.CombatPix2);
                pixViews[2] = getImageView(R.id.CombatPix3);
                pixViews[3] = getImageView(R.id.CombatPix4);
                // Setup endurance bars
                enduranceBars[0] = getProgressBar(R.id.CombatEndurance1);
                enduranceBars[1] = getProgressBar(R.id.CombatEndurance2);
                enduranceBars[2] = getProgressBar(R.id.CombatEndurance3);
                enduranceBars[3] = getProgressBar(R.id.CombatEndurance4);
                // Setup stance views
                stanceViews[0] = getImageView(R.id.CombatStance1);
                stanceViews[1] = getImageView(R.id.CombatStance2);
                stanceViews[2] = getImageView(R.id.CombatStance3);
                stanceViews[3] = getImageView(R.id.CombatStance4);

                // Slots 2 to 4 are hidden first and then shown again by party size; for example, a
                // party of 2 shows slots 1 and 2 and keeps 3 and 4 gone. Slot 1 is never hidden
                // here.
                getLayout(R.id.CombatLayout2).setVisibility(View.GONE);
                getLayout(R.id.CombatLayout3).setVisibility(View.GONE);
                getLayout(R.id.CombatLayout4).setVisibility(View.GONE);
                if (combat.getPartySize() > 1)
                    getLayout(R.id.CombatLayout2).setVisibility(View.VISIBLE);
                if (combat.getPartySize() > 2)
                    getLayout(R.id.CombatLayout3).setVisibility(View.VISIBLE);
                if (combat.getPartySize() > 3)
                    getLayout(R.id.CombatLayout4).setVisibility(View.VISIBLE);

                // Load advertisement
                AdView ad = (AdView) findViewById(R.id.AdView);
                // The ad view is optional in the layout. Ads are requested only on API levels
                // above Froyo, and the request marks the emulator and one listed device as test
                // devices.
                if (ad != null) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                        AdRequest request = new AdRequest.Builder()
                                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                                .addTestDevice("TEST_DEVICE_ID")
                                .build();
                        ad.loadAd(request);
                    }
                }
            }
        }
    }

    /**
     * (Non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (game != null) {
            // The combat is read again on every resume rather than kept from onCreate, so the
            // field follows whatever the game holds after a pause; a missing combat takes the same
            // abort path as onCreate.
            combat = game.getPersonCombat();
            if (combat == null) {
            	// The combat object could not be recovered, we need to abort.
            	game.reportError("Error: Game state indicates personal combat was in progress, but the activity is unable to recover the combat object. Aborting to game view.");
                game.endPersonCombat(0);
                finish();
            } else {
                // The flag is cleared and the battle music starts each time the screen returns to
                // the foreground, before the views are redrawn.
                isPaused = false;
                SoundPlayer.playMusic(getApplicationContext(), R.raw.music_battle_2);
                refresh();
            }
        } else {
            finish();
        }
    }

    /*
      * (non-Javadoc)
      *
      * @see android.app.Activity#onPause()
      */
    @Override
    protected void onPause() {
        super.onPause();

        if (game != null) {
            // The game is paused here; onResume later rereads the combat and redraws.
            game.pause();
        }
    }


    /**
     * Updates the View to display the correct current combatant information
     * and text messages.
     */
    protected void refresh() {
        // Each action button is enabled only when the combat allows that action and is not
        // finished. The back button follows the reverse rule: it is enabled when running away is
        // allowed or the combat is over, since attemptEscape then leaves with the result.
        final boolean finished = combat.isFinished();
        if (combat.canStrike() && !finished)
            strikeButton.setEnabled(true);
        else
            strikeButton.setEnabled(false);
        if (combat.canParry() && !finished)
            parryButton.setEnabled(true);
        else
            parryButton.setEnabled(false);
        if (combat.canUseItem() && !finished)
            useItemButton.setEnabled(true);
        else
            useItemButton.setEnabled(false);
        if (combat.canUseSkill() && !finished)
            useSkillButton.setEnabled(true);
        else
            useSkillButton.setEnabled(false);
        if (combat.canChangeStance() && !finished)
            stanceButton.setEnabled(true);
        else
            stanceButton.setEnabled(false);
        if (combat.canRunAway() || finished)
            backButton.setEnabled(true);
        else
            backButton.setEnabled(false);
        
        // Setup text views
        getTextView(R.id.CombatOppName).setText(combat.getOpponentName(getApplicationContext()));
        // Setup image views
        getImageView(R.id.CombatOppPix).setImageBitmap(combat.getOpponentImage(getApplicationContext()));
        // Setup endurance bars
        getProgressBar(R.id.CombatOppEndurance).setMax(combat.getOpponentMaxEndurance());
        // The maximum is set before the progress because ProgressBar clamps progress to the
        // current maximum; setting progress first against a smaller old maximum would cut it
        // short.
        getProgressBar(R.id.CombatOppEndurance).setProgress(combat.getOpponentEndurance());
        // Setup description view
        getTextView(R.id.CombatOppDesc).setText(combat.getOpponentDescription(getApplicationContext()));
        // Setup the views of the player's party
        for (int i = 0; i < combat.getPartySize(); i++) {
            // The cast requires every party member in this combat to be a PersonCombatant; any
            // other Combatant type throws ClassCastException here.
            final PersonCombatant cc = (PersonCombatant) combat.getCombatant(i);
            pixViews[i].setImageBitmap(cc.getPortrait(GameApplication.getAppContext()));
            nameViews[i].setText(cc.getName());
            enduranceBars[i].setMax(cc.getMaxEndurance());
            enduranceBars[i].setProgress(cc.getEndurance());
            // getStanceBitmap returns null for an unmapped stance, which clears the stance image.
            stanceViews[i].setImageBitmap(getStanceBitmap(cc));
        }
        // Setup scroll view messages
        final LinearLayout ll = getLinearLayout(R.id.CombatText);
        // The log is rebuilt from scratch, with every old line removed and one styled TextView
        // added per report string, so after each resolve the view shows exactly
        // combat.getReport().
        ll.removeAllViews();
        for (String s : combat.getReport()) {
            final TextView tv = new TextView(this);
            tv.setText(s);
            tv.setTextAppearance(getApplicationContext(), R.style.ValvaVoText);
            ll.addView(tv);
        }
    }

    /**
     * Gets the stance graphic for the combatant.
     *
     * @param cc
     *            The combatant.
     * @return The bitmap of the stance graphic.
     */
    public Bitmap getStanceBitmap(PersonCombatant cc) {
        final Bitmap bm;
        // Some stances share graphics: TAUNTED, UNBALANCED and DAZED all show the confused image,
        // and each parry variant shows the image of its base stance. Any stance not listed yields
        // null.
        switch (cc.getStance()) {
            case AGGRESSIVE:
                bm = BitmapLoader.getInstance(this).getBitmap(R.drawable.cmb_stance_aggressive);
                break;
            case TAUNTED:
                bm = BitmapLoader.getInstance(this).getBitmap(R.drawable.cmb_stance_confused);
                break;
            case UNBALANCED:
                bm = BitmapLoader.getInstance(this).getBitmap(R.drawable.cmb_stance_confused);
                break;
            case DEFENSIVE_PARRY:
            case DEFENSIVE:
                bm = BitmapLoader.getInstance(this).getBitmap(R.drawable.cmb_stance_defensive);
                break;
            case BALANCED_PARRY:
            case BALANCED:
                bm = BitmapLoader.getInstance(this).getBitmap(R.drawable.cmb_stance_neutral);
                break;
            case DAZED:
                bm = BitmapLoader.getInstance(this).getBitmap(R.drawable.cmb_stance_confused);
                break;
            case DEAD:
                bm = BitmapLoader.getInstance(this).getBitmap(R.drawable.cmb_stance_dead);
                break;
            case FALLEN:
                bm = BitmapLoader.getInstance(this).getBitmap(R.drawable.cmb_stance_fallen);
                break;
            case UNCONSCIOUS:
                bm = BitmapLoader.getInstance(this).getBitmap(R.drawable.cmb_stance_knockout);
                break;
            default:
                bm = null;
                break;
        }
        return bm;
    }

    /*
      * (non-Javadoc)
      * 
      * @see android.view.View.OnClickListener#onClick(android.view.View)
      */
    @Override
    public void onClick(View v) {
        // Every action path keeps the same order: setAction first, then the hasTarget check, then
        // resolve and refresh. When no target is set, selectOpponent is shown instead, and it
        // performs resolve and refresh after the pick.
        if (v == backButton) {
            attemptEscape();
        } else if (v == strikeButton) {
            // STRIKE carries no argument; if no target is set yet, one is chosen afterwards.
            combat.setAction(CombatAction.STRIKE, null);
            if (!combat.hasTarget()) {
                // Pick an opponent
                selectOpponent();
            } else {
                // Resolve combat
                combat.resolve(getApplicationContext());
                
                refresh();
            }
        } else if (v == parryButton) {
            // Parry needs no target, so it resolves at once without the hasTarget check.
            combat.setAction(CombatAction.PARRY, null);
            
            // Resolve combat
            combat.resolve(getApplicationContext());
            
            refresh();
        } else if (v == useItemButton) {
            // Names are listed in the same order as getUsableItems, so the dialog's index maps to
            // a position in that vector.
            final Vector<CombatItem> items = combat.getUsableItems();
            final CharSequence[] sel = new CharSequence[items.size()];
            for (int i = 0; i < items.size(); i++)
                sel[i] = items.get(i).getName();
            // With no usable items no dialog is shown, and the click does nothing.
            if (sel.length > 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getApplicationContext().getString(R.string.pcombat_selectitem));
                builder.setItems(sel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The list is fetched again when the choice is made, and the index is
                        // checked against its size. If the index is out of range, no action is set
                        // and only refresh runs.
                        final Vector<CombatItem> items = combat.getUsableItems();
                        if (items.size() > item) {
                            // The item is passed by its id, not by its position, so the combat
                            // identifies which item to use.
                            combat.setAction(CombatAction.USE, items.get(item).getId());
                            if (!combat.hasTarget()) {
                                // Pick an opponent
                                selectOpponent();
                                // Returning here skips refresh; selectOpponent resolves and
                                // refreshes once a target is picked.
                                return;
                            } else {
                                // Resolve combat
                                combat.resolve(getApplicationContext());
                            }
                        }
                        refresh();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else if (v == useSkillButton) {
            CharSequence[] sel;
            sel = new CharSequence[1];
            // Taunt is the only skill offered, so index 0 is the only choice the dialog can
            // return.
            sel[0] = getString(R.string.pcombat_taunt);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getApplicationContext().getString(R.string.pcombat_selectskill));
            builder.setItems(sel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            combat.setAction(CombatAction.SKILL, "TAUNT");
                            break;
                        default:
                            break;
                    }
                    if (!combat.hasTarget()) {
                        // Pick an opponent
                        selectOpponent();
                        return;
                    } else {
                        // Resolve combat
                        combat.resolve(getApplicationContext());
                        refresh();
                    }
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        } else if (v == stanceButton) {
            CharSequence[] sel;
            // Dialog indexes 0, 1 and 2 map to AGGRESSIVE, BALANCED and DEFENSIVE. A stance change
            // needs no target, so the choice resolves at once.
            sel = new CharSequence[3];
            sel[0] = getString(R.string.pcombat_aggressive);
            sel[1] = getString(R.string.pcombat_balanced);
            sel[2] = getString(R.string.pcombat_defensive);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getApplicationContext().getString(R.string.pcombat_selectstance));
            builder.setItems(sel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            combat.setAction(CombatAction.STANCE, "AGGRESSIVE");
                            break;
                        case 1:
                            combat.setAction(CombatAction.STANCE, "BALANCED");
                            break;
                        case 2:
                            combat.setAction(CombatAction.STANCE, "DEFENSIVE");
                            break;
                        default:
                            break;
                    }
                    
                    // Resolve combat
                    combat.resolve(getApplicationContext());
                    
                    refresh();
                    
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        } else
            super.onClick(v);
    }

    /**
     * Pops up an alter dialog that allows the player the select their opponent.
     */
    void selectOpponent() {
        final Vector<Combatant> opp = combat.getOpponents();
        final CharSequence[] names = new CharSequence[opp.size()];
        for (int i = 0; i < opp.size(); i++) {
            // Each entry joins the opponent's name and weapon name; for example, a guard holding a
            // sword is listed as "Guard (Sword)".
            names[i] = opp.get(i).getName() + " (" + opp.get(i).getWeapon().getName() + ")";
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getApplicationContext().getString(R.string.pcombat_selectopponent));
        builder.setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The opponents vector is read again at click time and indexed directly, so it
                // must keep the size and order used to build the list.
                final Combatant opp = (Combatant) combat.getOpponents().get(item);
                combat.setTarget(opp);
                
                // Resolve combat
                combat.resolve(getApplicationContext());
                // This resolve completes whichever action was set before the dialog appeared,
                // whether strike, item or skill.
                refresh();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /*
      * (non-Javadoc)
      * 
      * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
      */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean used = false;
        // The back key is consumed and routed to attemptEscape, so it never closes the activity
        // directly; other keys go to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            used = true;
            attemptEscape();
        } else {
        	used = super.onKeyDown(keyCode, event);
        }
        return used;
    }

    /**
     * Attempt to escape from combat.
     */
    private void attemptEscape()
    {
    	// A finished combat ends with its own result, which is passed both to the game and as the
    	// activity result. An ongoing combat that allows running away asks for confirmation.
    	// Otherwise nothing leaves, and the screen is only redrawn.
    	if (combat.isFinished()) {
    		final int r = combat.getResult();
            game.endPersonCombat(r);
            setResult(r);
            finish();
        } else if (combat.canRunAway()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Because the dialog cannot be cancelled, the back key cannot dismiss it and a choice
            // is forced. Yes uses this activity as its listener and lands in
            // onClick(DialogInterface, int); No only cancels the dialog.
            builder.setMessage(GameApplication.getAppContext().getString(R.string.pcombat_runawayconfirm))
                    .setCancelable(false)
                    .setPositiveButton(GameApplication.getAppContext().getString(R.string.dialog_yes), this)
                    .setNegativeButton(GameApplication.getAppContext().getString(R.string.dialog_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            refresh();
        }
    }
    /* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int id) {
        // Reached only from the run-away confirmation. runAway produces the result, which is
        // reported to the game and set as the activity result before closing, the same order as a
        // finished combat in attemptEscape.
        final int r = combat.runAway();
        game.endPersonCombat(r);
        setResult(r);
        finish();
	}
}
