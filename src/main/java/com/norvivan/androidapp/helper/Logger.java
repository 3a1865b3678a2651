package com.norvivan.androidapp.helper;

import android.util.Log;

import io.sentry.Sentry;

/** Writes to the Android log; the report methods also report the fault to Sentry. */
public final class Logger {
    private Logger() {
    }

    /** Writes msg to the Android log under tag; level is a Log priority such as Log.ERROR. */
    public static void log(String tag, int level, String msg) {
        Log.println(level, tag, msg);
    }

    /** Logs msg and reports report as an exception. */
    public static void reportException(int level, String tag, String msg, String report) {
        log(tag, level, msg);
        Sentry.captureException(new Exception(report));
    }

    /** A field that should hold a value is null: logs and reports what. */
    public static void reportNull(String what) {
        reportException(Log.ERROR, "NullCheck", what + " is null", what + " is null");
    }

    /** Appends value to the message in builder and logs it. */
    public static void logAppended(int value, int level, String tag, StringBuilder builder) {
        log(tag, level, builder.append(value).toString());
    }

    /** Logs prefix with the exception e and reports report. */
    public static void reportException(String prefix, Exception e, int level, String tag, Exception report) {
        log(tag, level, prefix + e);
        Sentry.captureException(report);
    }

    /** Logs msg and reports report as a message. */
    public static void reportMessage(int level, String tag, String msg, String report) {
        log(tag, level, msg);
        Sentry.captureMessage(report);
    }

    /** The fragment has no activity. */
    public static void reportNoActivity() {
        reportException(Log.ERROR, "Fragment", "activity is null", "activity is null");
    }
}
