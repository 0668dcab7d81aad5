package com.valvavo.android.pirates.gui;

import android.view.View;

/**
 * Click on a trait name. The view's tag holds the Trait set when the row was built.
 */
class PersonDescriptionActivity$4 implements View.OnClickListener
{
    final PersonDescriptionActivity activity;

    PersonDescriptionActivity$4(PersonDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showTraitDialog(v.getTag());
    }
}
