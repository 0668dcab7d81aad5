package com.valvavo.android.pirates.gui;

import android.view.View;

/**
 * Click on an equipment name. The view's tag holds the Equipment set when the row was built.
 */
class PersonDescriptionActivity$5 implements View.OnClickListener
{
    final PersonDescriptionActivity activity;

    PersonDescriptionActivity$5(PersonDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showEquipmentDialog(v.getTag());
    }
}
