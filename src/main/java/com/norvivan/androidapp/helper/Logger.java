package com.norvivan.androidapp.helper;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    /** Writes msg to the Android log under tag; level is a Log priority such as Log.ERROR (6). */
    public static void log(String tag, int level, String msg) {
        Log.println(level, tag, msg);
    }
}
