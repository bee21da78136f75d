package live;

/**
 * Loads the engine's native library once and remembers whether it loaded; a failed load is
 * logged, never thrown.
 */
public class XEffectJniUtils {
    private static final String TAG = "XEffectJniUtils";
    private static boolean sTried;
    private static boolean sLoaded;

    public static synchronized void loaderJni() {
        if (sTried) {
            return;
        }
        sTried = true;
        try {
            System.loadLibrary("videolib");
            sLoaded = true;
        } catch (Throwable e) {
            DYLog.log_e(TAG, "load videolib failed: " + e);
        }
    }

    public static boolean isLoad() {
        return sLoaded;
    }
}
