package com.valvavo.android.pirates.gui;

import android.view.View;

/**
 * Click on a skill icon. The view's tag holds the Skill set when the row was built.
 */
class PersonDescriptionActivity$1 implements View.OnClickListener
{
    final PersonDescriptionActivity activity;

    PersonDescriptionActivity$1(PersonDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showSkillDialog(v.getTag());
    }
}
