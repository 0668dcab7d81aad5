/*
 * Shows one crew member's portrait, nation, age, three ratings, and lists of skills, traits and
 * equipment, and lets the player step through the crew or dismiss the person shown. The person is
 * taken from the static currentPerson, and populateViews rebuilds every list from it on each
 * resume and each change of person. Tapping an entry stores the tagged model object in a selected
 * field and opens a managed dialog by id (0 trait, 1 skill, 2 equipment, 3 and 4 dismissal
 * refusals). Each dialog's dismiss listener calls removeDialog so the next showDialog builds it
 * again from the new selection.
 */
package com.valvavo.android.pirates.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.base.BitmapLoader;
import com.valvavo.android.game.character.Equipment;
import com.valvavo.android.game.character.Skill;
import com.valvavo.android.game.character.SkillComparator;
import com.valvavo.android.game.character.SkillType;
import com.valvavo.android.game.character.Trait;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.model.GameSession;

import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

/**
 * Doubles as the positive-button listener of the dismissal confirmation, so choosing yes lands in
 * onClick(DialogInterface, int).
 */
public class PersonDescriptionActivity extends BaseActivity implements DialogInterface.OnClickListener {
    public static final String TAG = PersonDescriptionActivity.class.getName();
    /**
     * Static, so whoever launches this screen sets it beforehand and the next button overwrites
     * it; populateViews dereferences it without a null check, so it must be non-null by the time
     * onResume runs.
     */
    public static GameSession currentPerson;
    public static String statusMessage;
    Vector<Skill> skills = null;
    /**
     * The three selections carry the tapped object from the click listener to onCreateDialog,
     * which runs later inside showDialog and receives only the id.
     */
    private Trait selectedTrait = null;
    private Skill selectedSkill = null;
    private Equipment selectedEquipment = null;
    private ImageView portraitView;
    private ImageButton dismissButton;
    private ImageButton nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // game is inherited from BaseActivity; without it nothing can be shown, so the activity
        // closes before inflating its layout.
        if (game == null) {
            finish();
        } else {
            helpUrl = "http://www.wiki.example/pirates/index.php?title=Status_Interface";
            setContentView(R.layout.person_summary_view);
            setupTopMenu();
            portraitView = findImageView(R.id.StatusPortrait);
            dismissButton = findImageButton(R.id.StatusDismissButton);
            nextButton = findImageButton(R.id.StatusNextButton);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same guard is repeated because onResume runs on every return to the screen, not only
        // after onCreate.
        if (game == null) {
            finish();
        } else {
            resumed = true;
            // Rebuilding on each resume picks up any change to the person made while another
            // screen was in front.
            populateViews();
        }
    }

    void populateViews() {
        // disable status button
        statusButton.setEnabled(false);
        // Stepping needs at least one other member: with a crew of 1 the button stays off, with 2
        // or more it is on.
        if (game.getCrew().getPersons().size() < 2) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
        findTextView(R.id.StatusTitle).setText(currentPerson.getName());
        findTextView(R.id.StatusPersonNation).setText(currentPerson.getNationName(this));
        // build portrait
        portraitView.setImageBitmap(currentPerson.getPortrait(GameApplication.getInstance()));
        // build description
        findTextView(R.id.StatusDescription).setText(getString(R.string.pdesc_age, Integer.toString(currentPerson.getAge())));
        // build stats
        findTextView(R.id.StatusDet0).setText(Integer.toString(currentPerson.getRating(SkillType.PHYSICAL)));
        findTextView(R.id.StatusDet1).setText(Integer.toString(currentPerson.getRating(SkillType.INTELLECTUAL)));
        findTextView(R.id.StatusDet2).setText(Integer.toString(currentPerson.getRating(SkillType.SOCIAL)));
        // build skills
        Vector<Skill> personSkills = currentPerson.getSkills();
        // The sort happens before the rows are built, so skills appear in SkillComparator order
        // rather than the order getSkills returned them.
        Collections.sort(personSkills, new SkillComparator());
        LinearLayout skillDisplay = findLinearLayout(R.id.StatusInfo0List);
        // Each of the three lists is cleared first because populateViews runs repeatedly on the
        // same layout; without this, rows would pile up on every resume or next.
        skillDisplay.removeAllViews();
        for (Skill skill : personSkills) {
            LinearLayout skillInfoLayout = new LinearLayout(this);
            ImageView skillIcon = new ImageView(this);
            // the icon is the drawable named after the skill's type
            skillIcon.setImageBitmap(BitmapLoader.getInstance(this).getBitmap(getResources().getIdentifier("skill_" + skill.getType().toString().toLowerCase(Locale.US), "drawable", this.getPackageName())));
            // The icon and the name both carry the Skill as their tag, so either one opens the
            // same dialog through showSkillDialog.
            skillIcon.setTag(skill);
            skillIcon.setOnClickListener(new SkillIconClickListener(this));
            skillInfoLayout.addView(skillIcon);
            PersonInfoTextView skillDesc = new PersonInfoTextView(this);
            skillDesc.setText(skill.getName());
            skillDesc.setTag(skill);
            skillDesc.setOnClickListener(new SkillNameClickListener(this));
            skillInfoLayout.addView(skillDesc);
            skillDisplay.addView(skillInfoLayout);
        }
        // An empty list gets a single placeholder row, so the section is never blank.
        if (personSkills.size() == 0) {
            PersonInfoTextView skillDesc = new PersonInfoTextView(this);
            skillDesc.setText(GameApplication.getInstance().getString(R.string.pdesc_zeroskills));
            skillDisplay.addView(skillDesc);
        }
        // build traits
        Vector<Trait> personTraits = currentPerson.getTraits();
        LinearLayout traitDisplay = findLinearLayout(R.id.StatusInfo1List);
        traitDisplay.removeAllViews();
        for (Trait trait : personTraits) {
            PersonInfoTextView traitDesc = new PersonInfoTextView(this);
            traitDesc.setText(trait.getName());
            traitDesc.setTag(trait);
            traitDesc.setOnClickListener(new TraitClickListener(this));
            traitDisplay.addView(traitDesc);
        }
        if (personTraits.size() == 0) {
            PersonInfoTextView traitDesc = new PersonInfoTextView(this);
            traitDesc.setText(GameApplication.getInstance().getString(R.string.pdesc_zerotraits));
            traitDisplay.addView(traitDesc);
        }
        // build equipment
        Vector<Equipment> personEquipment = currentPerson.getEquipment();
        LinearLayout equipDisplay = findLinearLayout(R.id.StatusInfo2List);
        equipDisplay.removeAllViews();
        for (Equipment equipment : personEquipment) {
            PersonInfoTextView equipDesc = new PersonInfoTextView(this);
            equipDesc.setText(equipment.getName());
            equipDesc.setTag(equipment);
            equipDesc.setOnClickListener(new EquipmentClickListener(this));
            equipDisplay.addView(equipDesc);
        }
        if (personEquipment.size() == 0) {
            PersonInfoTextView equipDesc = new PersonInfoTextView(this);
            equipDesc.setText(GameApplication.getInstance().getString(R.string.pdesc_zeroequipment));
            equipDisplay.addView(equipDesc);
        }
    }

    /**
     * The cast relies on the tag set in populateViews; the selection must be stored before
     * showDialog because onCreateDialog reads it synchronously on a dialog's first creation.
     */
    void showTraitDialog(Object te) {
        selectedTrait = (Trait) te;
        showDialog(0);
    }

    void showSkillDialog(Object te) {
        selectedSkill = (Skill) te;
        showDialog(1);
    }

    void showEquipmentDialog(Object te) {
        selectedEquipment = (Equipment) te;
        showDialog(2);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                // With no selection the method returns null and builds no dialog for that id.
                if (selectedTrait != null) {
                    dialog = new Dialog(this, R.style.ValvaVoTheme_Dialog);
                    dialog.setContentView(R.layout.status_trait_dialog);
                    ((TextView) dialog.findViewById(R.id.StatusTitle)).setText(selectedTrait.getName());
                    ((TextView) dialog.findViewById(R.id.StatusDesc0)).setText(selectedTrait.getDescription(0));
                    ((TextView) dialog.findViewById(R.id.StatusDesc1)).setText(selectedTrait.getDescription(1));
                    // Tapping outside cancels the dialog; cancelling also dismisses it, so the
                    // removeDialog listener still runs.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setOnDismissListener(new TraitDialogDismissListener(this));
                }
                break;
            case 1:
                if (selectedSkill != null) {
                    dialog = new Dialog(this, R.style.ValvaVoTheme_Dialog);
                    dialog.setContentView(R.layout.status_skill_dialog);
                    ((TextView) dialog.findViewById(R.id.StatusTitle)).setText(selectedSkill.getName());
                    ((TextView) dialog.findViewById(R.id.StatusDesc0)).setText(selectedSkill.getDetail(0));
                    ((TextView) dialog.findViewById(R.id.StatusDesc1)).setText(selectedSkill.getDetail(1));
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setOnDismissListener(new SkillDialogDismissListener(this));
                }
                break;
            case 2:
                if (selectedEquipment != null) {
                    dialog = new Dialog(this, R.style.ValvaVoTheme_Dialog);
                    // Equipment reuses the skill dialog layout, since both show a title and two
                    // description lines.
                    dialog.setContentView(R.layout.status_skill_dialog);
                    ((TextView) dialog.findViewById(R.id.StatusTitle)).setText(selectedEquipment.getName());
                    ((TextView) dialog.findViewById(R.id.StatusDesc0)).setText(selectedEquipment.getDescription(0));
                    ((TextView) dialog.findViewById(R.id.StatusDesc1)).setText(selectedEquipment.getDescription(1));
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setOnDismissListener(new EquipmentDialogDismissListener(this));
                }
                break;
            case 3:
                // Ids 3 and 4 show fixed refusal text and do not depend on any selection.
                dialog = new Dialog(this, R.style.ValvaVoTheme_Dialog);
                dialog.setContentView(R.layout.status_skill_dialog);
                ((TextView) dialog.findViewById(R.id.StatusTitle)).setText(R.string.status_dismissperson);
                ((TextView) dialog.findViewById(R.id.StatusDesc0)).setText(R.string.status_dismissrefuse);
                ((TextView) dialog.findViewById(R.id.StatusDesc1)).setText(R.string.status_dismissnotinport);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnDismissListener(new NotInPortDialogDismissListener(this));
                break;
            case 4:
                dialog = new Dialog(this, R.style.ValvaVoTheme_Dialog);
                dialog.setContentView(R.layout.status_skill_dialog);
                ((TextView) dialog.findViewById(R.id.StatusTitle)).setText(R.string.status_dismissperson);
                ((TextView) dialog.findViewById(R.id.StatusDesc0)).setText(R.string.status_dismissrefuse);
                ((TextView) dialog.findViewById(R.id.StatusDesc1)).setText(R.string.status_dismissnoshare);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnDismissListener(new NoShareDialogDismissListener(this));
                break;
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            returnToStatus();
        } else if (v == dismissButton) {
            // The checks run in order: outside a port dialog 3 is shown even if the share could
            // not be paid either; in port without the share it is dialog 4; only when both pass
            // does the player see the confirmation.
            if (!game.isInPort())
                showDialog(3);
            else if (!game.canPayShare())
                showDialog(4);
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancellable, so back cannot close it and the player must choose yes or no.
                builder.setMessage(GameApplication.getInstance().getString(R.string.status_dismisssure))
                        .setCancelable(false)
                        .setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_yes), this)
                        .setNegativeButton(GameApplication.getInstance().getString(R.string.dialog_no), new DismissCancelListener(this));
                builder.show();
            }
        } else if (v == nextButton) {
            // The result of getNext replaces the shared person; a null result ends the screen
            // instead of being shown.
            currentPerson = game.getCrew().getNext(currentPerson);
            if (currentPerson == null) {
                this.returnToStatus();
            } else {
                populateViews();
            }
        } else
            super.onClick(v);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The successor is fetched while currentPerson is still in the crew, before dismiss is
        // called on it.
        GameSession nextPerson = game.getCrew().getNext(currentPerson);
        game.getCrew().dismiss(currentPerson);
        // Getting the same person back from getNext means there was no one else to show, so the
        // screen returns to the status view instead of redisplaying the dismissed member.
        if (nextPerson == currentPerson) {
            this.returnToStatus();
        } else {
            currentPerson = nextPerson;
            this.populateViews();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back is routed through returnToStatus, so it also starts StatusActivity instead of only
        // finishing this one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToStatus();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Sets result code 97, starts StatusActivity explicitly with the application context, then
     * finishes this activity; every exit path shown here (back button, back key, end of crew, last
     * dismissal) goes through it.
     */
    private void returnToStatus() {
        setResult(97);
        startActivity(new Intent(getApplicationContext(), StatusActivity.class));
        finish();
    }

    /**
     * Each listener is a static nested class holding only the activity reference, so all of its
     * state comes from the view tag passed to onClick.
     */
    static class SkillIconClickListener implements View.OnClickListener
    {
        final PersonDescriptionActivity activity;

        SkillIconClickListener(PersonDescriptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            this.activity.showSkillDialog(v.getTag());
        }
    }

    static class DismissCancelListener implements DialogInterface.OnClickListener
    {
        final PersonDescriptionActivity activity;

        DismissCancelListener(PersonDescriptionActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            // cancel also dismisses the dialog, which leaves the person in the crew.
            dialog.cancel();
        }
    }

    static class SkillNameClickListener implements View.OnClickListener
    {
        final PersonDescriptionActivity activity;

        SkillNameClickListener(PersonDescriptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            this.activity.showSkillDialog(v.getTag());
        }
    }

    static class TraitClickListener implements View.OnClickListener
    {
        final PersonDescriptionActivity activity;

        TraitClickListener(PersonDescriptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            this.activity.showTraitDialog(v.getTag());
        }
    }

    static class EquipmentClickListener implements View.OnClickListener
    {
        final PersonDescriptionActivity activity;

        EquipmentClickListener(PersonDescriptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            this.activity.showEquipmentDialog(v.getTag());
        }
    }

    static class TraitDialogDismissListener implements DialogInterface.OnDismissListener
    {
        final PersonDescriptionActivity activity;

        TraitDialogDismissListener(PersonDescriptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Discarding the cached dialog makes the next trait tap rebuild it from the newly
            // selected trait instead of showing the previous one.
            this.activity.removeDialog(0);
        }
    }

    static class SkillDialogDismissListener implements DialogInterface.OnDismissListener
    {
        final PersonDescriptionActivity activity;

        SkillDialogDismissListener(PersonDescriptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Same purpose for id 1: the next skill tap rebuilds the dialog.
            this.activity.removeDialog(1);
        }
    }

    static class EquipmentDialogDismissListener implements DialogInterface.OnDismissListener
    {
        final PersonDescriptionActivity activity;

        EquipmentDialogDismissListener(PersonDescriptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Same purpose for id 2: the next equipment tap rebuilds the dialog.
            this.activity.removeDialog(2);
        }
    }

    static class NotInPortDialogDismissListener implements DialogInterface.OnDismissListener
    {
        final PersonDescriptionActivity activity;

        NotInPortDialogDismissListener(PersonDescriptionActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // Ids 3 and 4 have fixed text, but they are removed the same way, so each dismissal
            // attempt creates a fresh dialog.
            this.activity.removeDialog(3);
        }
    }

    static class NoShareDialogDismissListener implements DialogInterface.OnDismissListener
    {
        final PersonDescriptionActivity activity;

        NoShareDialogDismissListener(PersonDescriptionActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            this.activity.removeDialog(4);
        }
    }
}
