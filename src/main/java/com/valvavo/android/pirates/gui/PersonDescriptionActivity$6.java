package com.valvavo.android.pirates.gui;

import android.content.DialogInterface;

class PersonDescriptionActivity$6 implements DialogInterface.OnDismissListener
{
    final PersonDescriptionActivity activity;

    PersonDescriptionActivity$6(PersonDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops cached dialog 0 so the next trait shows its own text.
        this.activity.removeDialog(0);
    }
}
