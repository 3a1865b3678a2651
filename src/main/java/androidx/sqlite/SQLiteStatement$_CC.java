package androidx.sqlite;

import com.norvivan.androidapp.helper.Logger;

import io.sentry.Sentry;

/**
 * The app's own outlined log-and-report helpers: each logs through Logger, and those for faults
 * also report to Sentry.
 */
public final class SQLiteStatement$_CC {
    private SQLiteStatement$_CC() {
    }

    /** Logs msg and reports report as an exception. */
    public static void m(int level, String tag, String msg, String report) {
        Logger.log(tag, level, msg);
        Sentry.captureException(new Exception(report));
    }

    /** A field that should hold a value is null: logs and reports what. */
    public static void m(String what) {
        m(6, "NullCheck", what + " is null", what + " is null");
    }

    /** Appends value to the message in builder and logs it. */
    public static void m(int value, int level, String tag, StringBuilder builder) {
        Logger.log(tag, level, builder.append(value).toString());
    }

    /** Logs prefix with the exception e and reports report. */
    public static void m(String prefix, Exception e, int level, String tag, Exception report) {
        Logger.log(tag, level, prefix + e);
        Sentry.captureException(report);
    }

    /** Logs msg and reports report as a message. */
    public static void m$1(int level, String tag, String msg, String report) {
        Logger.log(tag, level, msg);
        Sentry.captureMessage(report);
    }

    /** The fragment has no activity. */
    public static void m$1() {
        m(6, "Fragment", "activity is null", "activity is null");
    }
}
