package com.nullwire.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the remote stack-trace reporter, which no package registry serves. Crash-report
 * services are not rebuilt here: registering only logs, and no trace is sent anywhere.
 */
public final class ExceptionHandler {
    private static final String TAG = "ExceptionHandler";

    private ExceptionHandler() {
    }

    public static boolean register(Context context, String url) {
        Log.d(TAG, "crash reports of " + context.getPackageName() + " are not sent (stand-in)");
        return false;
    }
}
