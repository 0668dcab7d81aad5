package com.valvavo.android.pirates.gui;

import android.content.DialogInterface;

class PersonDescriptionActivity$10 implements DialogInterface.OnDismissListener
{
    final PersonDescriptionActivity activity;

    PersonDescriptionActivity$10(PersonDescriptionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Drops cached dialog 4 so a later showDialog(4) builds a fresh one.
        this.activity.removeDialog(4);
    }
}
