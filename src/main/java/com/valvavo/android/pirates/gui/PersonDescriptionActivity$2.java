package com.valvavo.android.pirates.gui;

import android.content.DialogInterface;

class PersonDescriptionActivity$2 implements DialogInterface.OnClickListener
{
    final PersonDescriptionActivity activity;

    PersonDescriptionActivity$2(PersonDescriptionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        // The No button closes the confirmation and leaves the crew member in the crew.
        dialog.cancel();
    }
}
