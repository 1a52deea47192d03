// Stand-in for the document-scanning SDK's logger (com.microblink.util.Log): logs to android.util.Log with the
// tag object's class name as the tag.
package com.microblink.util;

public final class Log {
    private Log() {
    }

    public static void e(Object tag, Throwable t, String msg) {
        android.util.Log.e(tag.getClass().getSimpleName(), msg, t);
    }
}
