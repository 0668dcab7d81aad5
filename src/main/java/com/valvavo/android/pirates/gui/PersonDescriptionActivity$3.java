package com.valvavo.android.pirates.gui;

import android.view.View;

/**
 * Click on a skill name. The view's tag holds the Skill set when the row was built.
 */
class PersonDescriptionActivity$3 implements View.OnClickListener
{
    final PersonDescriptionActivity activity;

    PersonDescriptionActivity$3(PersonDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showSkillDialog(v.getTag());
    }
}
