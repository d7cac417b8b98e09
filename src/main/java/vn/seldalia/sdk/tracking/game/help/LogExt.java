/*
 * Thin wrappers over android.util.Log at info and error level.
 */
package vn.seldalia.sdk.tracking.game.help;

import android.util.Log;

public class LogExt {
    public static void logI(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logE(String tag, String message) {
        Log.e(tag, message);
    }
}
