package com.valvavo.android.pirates.gui;

import android.content.DialogInterface;

class PersonDescriptionActivity$7 implements DialogInterface.OnDismissListener
{
    final PersonDescriptionActivity activity;

    PersonDescriptionActivity$7(PersonDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops cached dialog 1 so the next skill shows its own text.
        this.activity.removeDialog(1);
    }
}
