// Stand-in for the liveness SDK's Log: logs under the caller's class name.
package com.microblink.liveness.util;

public final class Log {
    private Log() {
    }

    public static void e(Object tag, String message) {
        android.util.Log.e(tag.getClass().getSimpleName(), message);
    }
}
