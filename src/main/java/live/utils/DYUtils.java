/*
 * Holds two separate helpers. isFast is a process-wide throttle sharing one timestamp across all
 * callers. getDpiW and getDpiH give the display's real size in pixels from the window manager's
 * default display.
 */
package live.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** Call throttling and the real screen size in pixels. */
public class DYUtils {
    private static long sLastTime;

    /** True when at least intervalMs has passed since the last call that returned true. */
    public static synchronized boolean isFast(long intervalMs) {
        long now = System.currentTimeMillis();
        // Every interval is measured against the one sLastTime. After a true at 1000 ms, a call
        // with intervalMs 500 at 1200 ms returns false and keeps 1000 as the reference. sLastTime
        // starts at 0, so the first call passes unless intervalMs exceeds the current time.
        if (now - sLastTime < intervalMs) {
            return false;
        }
        sLastTime = now;
        return true;
    }

    public static int getDpiW(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        // Returns 0 when there is no context or no window service.
        return metrics == null ? 0 : metrics.widthPixels;
    }

    public static int getDpiH(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        return metrics == null ? 0 : metrics.heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        if (context == null) {
            return null;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
