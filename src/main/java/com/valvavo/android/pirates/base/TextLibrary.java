/*
 * Looks up string resources by key name and fills their MessageFormat placeholders. The context is
 * kept in a static field that the constructor sets, so a TextLibrary must be constructed before
 * any static getString call.
 */
package com.valvavo.android.pirates.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.text.MessageFormat;

/**
 * Text Library
 *
 */
public class TextLibrary {
    public static final String TAG= TextLibrary.class.getName();

    private static Context context_;

    public TextLibrary(Context c) {
        context_ = c;
    }

    /**
     * Looks up the key as a string resource. getIdentifier gives 0 for an unknown name, and
     * getString(0) then throws NotFoundException, so an unknown key comes back as its own text.
     */
    public static String getString(String str) {
        String mes;
        try {
            mes = context_.getString(context_.getResources().getIdentifier(str, "string", "com.valvavo.android.pirates"));
        }
        catch(Resources.NotFoundException nfe) {
            return str;
        }
        return mes;
    }

    /**
     * Does the same lookup, then fills the template's {0}, {1}, and so on from args in order.
     */
    public static String getString(String str, Object[] args) {
        String mes;
        try {
            mes = context_.getString(context_.getResources().getIdentifier(str, "string", "com.valvavo.android.pirates"));
        }
        catch(Resources.NotFoundException nfe) {
            return str;
        }
        Log.d(TAG, "getString: " + mes);
        Log.d(TAG, "args: " + args[0]);
        return parse(mes, args);
    }

    public static String parse(String str, Object[] args) {
        MessageFormat formatter = new MessageFormat(str);
        return formatter.format(args);
    }
}
