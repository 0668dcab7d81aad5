package com.valvavo.android.pirates.gui;

import android.content.DialogInterface;

class PersonDescriptionActivity$9 implements DialogInterface.OnDismissListener
{
    final PersonDescriptionActivity activity;

    PersonDescriptionActivity$9(PersonDescriptionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Drops cached dialog 3 so a later showDialog(3) builds a fresh one.
        this.activity.removeDialog(3);
    }
}
