package com.valvavo.android.pirates.gui;

import android.content.DialogInterface;

class PersonDescriptionActivity$8 implements DialogInterface.OnDismissListener
{
    final PersonDescriptionActivity activity;

    PersonDescriptionActivity$8(PersonDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops cached dialog 2 so the next equipment item shows its own text.
        this.activity.removeDialog(2);
    }
}
