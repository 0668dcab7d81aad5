/*
 * Builds the new-game screen on the `Pirates` activity and gathers the player's choices: names,
 * ship type, nation, difficulty, flag and four skills. `initializeView()` sets the content layout
 * and binds the widgets, pre-filling them from the last saved score when there is one.
 * `updateView()` then redraws only the skill counters and the flag image. The class is its own
 * click listener: `getButton` and `getImageButton` register it on each button they return, and
 * `onClick` moves skill points between a shared pool and the four skills. Start copies every
 * choice into static fields on `Pirates`, detaches the listeners and calls `startNewGame()`.
 */
package com.valvavo.android.pirates.gui;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvavo.android.pirates.Pirates;
import com.valvavo.android.pirates.R;
import com.valvavo.android.pirates.base.ImageLibrary;
import com.valvavo.android.pirates.game.GameScore;

/**
 * NewPirateView.java
 *
 */
public class NewPirateView implements View.OnClickListener {
    /**
     * The TAG used for debugging
     */
    public static final String TAG = NewPirateView.class.getName();
    private ImageButton newHelp_;
    private Button      newPirate_;
    private EditText    newName_;
    private EditText    shipName_;
    private Spinner     shipType_;
    private Spinner     empire_;
    private Spinner     difficulty_;
    private TextView    newSkillPoints_;
    private TextView    newLeading_;
    private Button      newLeadingM_;
    private Button      newLeadingP_;
    private TextView    newSailing_;
    private Button      newSailingM_;
    private Button      newSailingP_;
    private TextView    newBargain_;
    private Button      newBargainM_;
    private Button      newBargainP_;
    private TextView    newCunning_;
    private Button      newCunningM_;
    private Button      newCunningP_;
    private Button      newFlagM_;
    private Button      newFlagP_;
    private ImageView   newFlag_;

    private Pirates view_;

    /**
     * The pool and the four skills start at 3 each, and each click moves exactly one point, so the
     * pool plus the four skills always totals 15. A skill never drops below 1 and the pool never
     * below 0, so one skill can reach at most 6.
     */
    private int skillP_   = 3;
    private int leading_  = 3;
    private int sailing_  = 3;
    private int bargain_  = 3;
    private int cunning_  = 3;
    /**
     * Flag index in the range 0 to 10; it is appended to "flag_pirate" to pick the drawable.
     */
    private int flag_     = 0;

    /**
     * Our Constructor
     *
     * @param v The pirates activity object
     */
    public NewPirateView(Pirates v) {
        view_ = v;
        initializeView();
        updateView();
    }

    /**
     * Show the New Pirate screen
     */
    protected void initializeView() {
        // Defaults used when no earlier score exists.
        String name = "Blackbeard";
        String shipName = "Revenge";
        int shipId = 0;
        int nationId = 0;
        // Display last score as default
        int difficulty = 0;
        // A saved score overrides the names, ship, nation, flag and difficulty, but the skills and
        // the pool keep their starting values.
        GameScore score = view_.getLastScore();
        if (score != null) {
            name = score.name_;
            shipName = score.shipName_;
            shipId = score.careerId_;
            nationId = score.nationId_;
            flag_ = score.flag_;
            difficulty = score.difficulty_;
        }

        // The layout must be set before any `findViewById` lookup below, since those lookups
        // search the activity's current content.
        view_.setContentView(R.layout.newgameview);
        RelativeLayout lay = (RelativeLayout) view_.findViewById(R.id.NewPirateLayout);
        lay.setBackgroundDrawable(ImageLibrary.loadDrawable(view_,"bkg_pirate"));

        newHelp_ = getImageButton(R.id.NewPirateHelpButton);
        // `getImageButton` already registers this listener, so this call sets the same listener a
        // second time.
        newHelp_.setOnClickListener(this);
        newPirate_ = getButton(R.id.NewPirateStart);
        newPirate_.setOnClickListener(this);
        newName_ = getEditText(R.id.NewPirateName);
        newName_.setText(name);
        shipName_ = getEditText(R.id.NewShipName);
        shipName_.setText(shipName);
        shipType_ = getSpinner(R.id.NewShipSpinner);
        // Each spinner uses a string-array resource; the saved ids are used directly as positions
        // in these arrays.
        ArrayAdapter<CharSequence> adapterS = ArrayAdapter.createFromResource(view_, R.array.newshiptype,
                android.R.layout.simple_spinner_item);
        adapterS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shipType_.setAdapter(adapterS);
        shipType_.setSelection(shipId);
        empire_ = getSpinner(R.id.NewEmpireSpinner);
        ArrayAdapter<CharSequence> adapterE = ArrayAdapter.createFromResource(view_, R.array.newnationality,
                android.R.layout.simple_spinner_item);
        adapterE.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        empire_.setAdapter(adapterE);
        empire_.setSelection(nationId);
        difficulty_ = getSpinner(R.id.NewDifficultySpinner);
        ArrayAdapter<CharSequence> adapterD = ArrayAdapter.createFromResource(view_, R.array.newdifficulty,
                android.R.layout.simple_spinner_item);
        adapterD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        difficulty_.setAdapter(adapterD);
        difficulty_.setSelection(difficulty);
        newSkillPoints_ = getTextView(R.id.NewSkillPoints);
        newLeadingM_ = getButton(R.id.NewLeadingM);
        newLeadingP_ = getButton(R.id.NewLeadingP);
        newLeading_ = getTextView(R.id.NewLeadership);
        newSailingM_ = getButton(R.id.NewSailingM);
        newSailingP_ = getButton(R.id.NewSailingP);
        newSailing_ = getTextView(R.id.NewSailing);
        newBargainM_ = getButton(R.id.NewBargainM);
        newBargainP_ = getButton(R.id.NewBargainP);
        newBargain_ = getTextView(R.id.NewBargaining);
        newCunningM_ = getButton(R.id.NewCunningM);
        newCunningP_ = getButton(R.id.NewCunningP);
        newCunning_ = getTextView(R.id.NewCunning);
        newFlagM_ = getButton(R.id.NewFlagM);
        newFlagP_ = getButton(R.id.NewFlagP);
        newFlag_ = getImageView(R.id.NewFlag);
    }

    /**
     * Update the view
     */
    protected void updateView() {
        // Only the counters and the flag are refreshed here, so the typed names and spinner
        // choices are never overwritten after the first fill.
        newSkillPoints_.setText(Integer.toString(skillP_));
        newLeading_.setText(Integer.toString(leading_));
        newSailing_.setText(Integer.toString(sailing_));
        newBargain_.setText(Integer.toString(bargain_));
        newCunning_.setText(Integer.toString(cunning_));
        newFlag_.setImageDrawable(ImageLibrary.loadDrawable(view_,
                "flag_pirate" + Integer.toString(flag_)));
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Start a new game
        if (v == newPirate_) {
            // Every choice is stored in static fields on `Pirates` before `cleanUp()` and
            // `startNewGame()` run.
            Pirates.newName_ = newName_.getText().toString();
            Pirates.shipName_ = shipName_.getText().toString();
            Pirates.shipTypeId_ = shipType_.getSelectedItemPosition();
            Pirates.empireId_ = empire_.getSelectedItemPosition();
            Pirates.flagId_ = flag_;
            Pirates.difficulty_ = difficulty_.getSelectedItemPosition();
            Pirates.newLeadership_ = leading_;
            Pirates.newSailing_ = sailing_;
            Pirates.newBargaining_ = bargain_;
            Pirates.newCunning_ = cunning_;
            cleanUp();
            view_.startNewGame();
        }
        //
        // Help
        //
        else if (v == newHelp_) {
            // `this` is handed over as the caller, and the buttons are detached right after the
            // help view is created.
            new SupportView(view_, this, "New Game", "file:///android_asset/help_newgame.html");
            cleanUp();
        } else if (v == newLeadingM_) {
            // Lowering a skill is allowed only above 1; for example, leading 3 becomes 2 and the
            // pool goes from 3 to 4.
            if (leading_ > 1) {
                leading_--;
                skillP_++;
            }
            updateView();
        } else if (v == newLeadingP_) {
            // Raising a skill needs a free point; with a pool of 0 the tap changes nothing, but
            // `updateView()` still runs.
            if (skillP_ > 0) {
                leading_++;
                skillP_--;
            }
            updateView();
        } else if (v == newSailingM_) {
            if (sailing_ > 1) {
                sailing_--;
                skillP_++;
            }
            updateView();
        } else if (v == newSailingP_) {
            if (skillP_ > 0) {
                sailing_++;
                skillP_--;
            }
            updateView();
        } else if (v == newBargainM_) {
            if (bargain_ > 1) {
                bargain_--;
                skillP_++;
            }
            updateView();
        } else if (v == newBargainP_) {
            if (skillP_ > 0) {
                bargain_++;
                skillP_--;
            }
            updateView();
        } else if (v == newCunningM_) {
            if (cunning_ > 1) {
                cunning_--;
                skillP_++;
            }
            updateView();
        } else if (v == newCunningP_) {
            if (skillP_ > 0) {
                cunning_++;
                skillP_--;
            }
            updateView();
        } else if (v == newFlagM_) {
            // Flag selection wraps around: minus at 0 jumps to 10, and plus at 10 (below) jumps
            // back to 0, cycling through 11 flags.
            if (flag_ > 0) {
                flag_--;
            } else {
                flag_ = 10;
            }
            updateView();
        } else if (v == newFlagP_) {
            if (flag_ < 10) {
                flag_++;
            } else {
                flag_ = 0;
            }
            updateView();
        }
    }

    /**
     * Get Text View
     *
     * @param resId_ the resource ID
     * @return the text view
     */
    TextView getTextView(final int resId_) {
        return (TextView) view_.findViewById(resId_);
    }

    /**
     * Get EditText
     *
     * @param resId_ the resource ID
     * @return the EditText View
     */
    EditText getEditText(final int resId_) {
        return (EditText) view_.findViewById(resId_);
    }

    /**
     * Get the Button
     *
     * @param resId_ the resource ID
     * @return the button
     */
    Button getButton(final int resId_) {
        Button b = (Button) view_.findViewById(resId_);
        // Every button fetched here routes its clicks to `onClick`; spinners and edit texts get no
        // listener.
        b.setOnClickListener(this);
        return b;
    }

    /**
     * Get the ImageButton
     *
     * @param resId_ the resource ID
     * @return the ImageButton
     */
    ImageButton getImageButton(final int resId_) {
        ImageButton b = (ImageButton) view_.findViewById(resId_);
        b.setOnClickListener(this);
        return b;
    }

    /**
     * Get the Spinner
     *
     * @param resId_ the resource ID
     * @return the Spinner
     */
    Spinner getSpinner(final int resId_) {
        return (Spinner) view_.findViewById(resId_);
    }

    /**
     * Get the ImageView
     *
     * @param resId_ the resource ID
     * @return the ImageView object
     */
    ImageView getImageView(final int resId_) {
        return (ImageView) view_.findViewById(resId_);
    }

    /**
     * Clean up prior to switching to a new view
     */
    public void cleanUp() {
        // Clears the listener on all 12 buttons that were given one, so clicks on this layout no
        // longer reach this object after the view switches.
        newHelp_.setOnClickListener(null);
        newPirate_.setOnClickListener(null);
        newLeadingM_.setOnClickListener(null);
        newLeadingP_.setOnClickListener(null);
        newSailingM_.setOnClickListener(null);
        newSailingP_.setOnClickListener(null);
        newBargainM_.setOnClickListener(null);
        newBargainP_.setOnClickListener(null);
        newCunningM_.setOnClickListener(null);
        newCunningP_.setOnClickListener(null);
        newFlagM_.setOnClickListener(null);
        newFlagP_.setOnClickListener(null);
    }
}
