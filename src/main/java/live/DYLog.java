/*
 * Static logging front for the library. The i/d/v/w/e methods write to Android logcat under one
 * fixed tag only while the debug flag is set, and they fold the caller's tag and an optional
 * prefix into the message text. The log_ methods also forward to the XLogCallback registered
 * through setXlogCallback, whatever the debug flag says. Registering a callback also sends the
 * beauty SDK's debug and error logs to that same callback. The flag starts true, so logging
 * happens until init turns it off.
 */
package live;

import android.util.Log;

import com.dy.beautysdk.DYBeautyApplication;
import com.dy.beautysdk.DYBeautyLog;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DYLog {
    /**
     * Every logcat line carries this tag; the caller's own tag becomes part of the message.
     */
    private static final String TAG = "VideoLib";

    private static final String LOG_CLASS_NAME = "com.evmeto.lib.dylog.log.NativeLog";

    /**
     * Shared by all threads and replaced on each setXlogCallback call; null turns forwarding off.
     */
    private static XLogCallback mXLogCallback;
    private static boolean mDebug = true;

    public static void init(boolean debug) {
        mDebug = debug;
    }

    /**
     * The bridge reads the field each time it is called. A later setXlogCallback(null) therefore
     * silences the beauty SDK's forwarding without registering the bridge again.
     */
    public static void setXlogCallback(XLogCallback callback) {
        mXLogCallback = callback;
        DYBeautyApplication.getInstance().setLogCallback(new DYBeautyLog.LogCallback() {
            @Override
            public void debug(String tag, String log) {
                if (mXLogCallback != null) {
                    mXLogCallback.debug(tag, log);
                }
            }

            @Override
            public void error(String tag, String log) {
                if (mXLogCallback != null) {
                    mXLogCallback.error(tag, log);
                }
            }
        });
    }

    public static void i(String info) {
        if (!mDebug) {
            return;
        }
        // Appending an empty string turns a null argument into the text "null" before it reaches
        // Log.
        Log.i(TAG, info + "");
    }

    public static void d(String info) {
        if (!mDebug) {
            return;
        }
        Log.d(TAG, info + "");
    }

    public static void v(String info) {
        if (!mDebug) {
            return;
        }
        Log.v(TAG, info + "");
    }

    public static void w(String info) {
        if (!mDebug) {
            return;
        }
        Log.w(TAG, info + "");
    }

    public static void e(String info) {
        if (!mDebug) {
            return;
        }
        Log.e(TAG, info + "");
    }

    public static void i(String tag, String info) {
        if (!mDebug) {
            return;
        }
        // For example, i("Cam", "open") logs "Cam:open" under VideoLib.
        Log.i(TAG, tag + ":" + info);
    }

    public static void d(String tag, String info) {
        if (!mDebug) {
            return;
        }
        Log.d(TAG, tag + ":" + info);
    }

    public static void v(String tag, String info) {
        if (!mDebug) {
            return;
        }
        Log.v(TAG, tag + ":" + info);
    }

    public static void w(String tag, String info) {
        if (!mDebug) {
            return;
        }
        Log.w(TAG, tag + ":" + info);
    }

    public static void e(String tag, String info) {
        if (!mDebug) {
            return;
        }
        Log.e(TAG, tag + ":" + info);
    }

    public static void i(String tag, String pre, String info) {
        if (!mDebug) {
            return;
        }
        // For example, i("Cam", "start", "ok") logs "Cam:(start)", then a newline, a tab and "ok".
        Log.i(TAG, tag + ":(" + pre + ")" + "\n\t" + info);
    }

    public static void d(String tag, String pre, String info) {
        if (!mDebug) {
            return;
        }
        Log.d(TAG, tag + ":(" + pre + ")" + "\n\t" + info);
    }

    public static void v(String tag, String pre, String info) {
        if (!mDebug) {
            return;
        }
        Log.v(TAG, tag + ":(" + pre + ")" + "\n\t" + info);
    }

    public static void w(String tag, String pre, String info) {
        if (!mDebug) {
            return;
        }
        Log.w(TAG, tag + ":(" + pre + ")" + "\n\t" + info);
    }

    public static void e(String tag, String pre, String info) {
        if (!mDebug) {
            return;
        }
        Log.e(TAG, tag + ":(" + pre + ")" + "\n\t" + info);
    }

    /**
     * The stack trace is printed into a StringWriter and logged as one message, such as
     * "Cam:(open)\r\n<trace>\r\n". A failure while formatting logs a fixed line instead, and a
     * null exception logs a marker.
     */
    public static void e(String tag, String fun, Exception e) {
        if (!mDebug) {
            return;
        }
        if (e != null) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String log = tag + ":(" + fun + ")" + "\r\n" + sw.toString() + "\r\n";
                Log.e(TAG,log);
            } catch (Exception ex) {
                Log.e(TAG,"bad getErrorInfoFromException");
            }
        } else {
            Log.e(TAG, tag + ":(" + fun + ")" + "\r\nException null");
        }
    }

    /**
     * Same as the variant above, but without the function name in parentheses.
     */
    public static void e(String tag, Exception e) {
        if (!mDebug) {
            return;
        }
        if (e != null) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String log = tag + ":" + "\r\n" + sw.toString() + "\r\n";
                Log.e(TAG,log);
            } catch (Exception ex) {
                Log.e(TAG,"bad getErrorInfoFromException");
            }
        } else {
            Log.e(TAG,tag + ":" + "\r\nException null");
        }
    }

    /**
     * Logs only the trace, framed by CRLFs.
     */
    public static void e(Exception e) {
        if (!mDebug) {
            return;
        }
        if (e != null) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String log = "\r\n" + sw.toString() + "\r\n";
                Log.e(TAG,log);
            } catch (Exception ex) {
                Log.e(TAG,"bad getErrorInfoFromException");
            }
        } else {
            Log.e(TAG,"Exception null");
        }
    }

    /**
     * The callback gets TAG as its tag and "tag:info" as the text. It runs before the debug check,
     * so forwarding works in release mode too.
     */
    public static void log_i(String tag, String info) {
        if (mXLogCallback != null) {
            mXLogCallback.info(TAG, tag + ":" + info);
        }

        if (!mDebug) {
            return;
        }

        Log.i(TAG,tag + ":" + info);
    }

    public static void log_d(String tag, String info) {
        if (mXLogCallback != null) {
            mXLogCallback.debug(TAG, tag + ":" + info);
        }

        if (!mDebug) {
            return;
        }

        Log.d(TAG,tag + ":" + info);
    }

    public static void log_v(String tag, String info) {
        if (mXLogCallback != null) {
            mXLogCallback.verbose(TAG, tag + ":" + info);
        }

        if (!mDebug) {
            return;
        }

        Log.v(TAG,tag + ":" + info);
    }

    public static void log_w(String tag, String info) {
        if (mXLogCallback != null) {
            mXLogCallback.warn(TAG, tag + ":" + info);
        }

        if (!mDebug) {
            return;
        }

        Log.w(TAG,tag + ":" + info);
    }

    public static void log_e(String tag, String info) {
        if (mXLogCallback != null) {
            mXLogCallback.error(TAG, tag + ":" + info);
        }

        if (!mDebug) {
            return;
        }

        Log.e(TAG,tag + ":" + info);
    }

    /**
     * Writes the stack trace of an exception to logcat (in debug mode) and to the callback.
     */
    public static void log_e(String tag, Exception e) {
        // This marker goes to logcat even with debug off, and it is never forwarded to the
        // callback.
        if (e == null) {
            Log.e(TAG, "Exception null");
            return;
        }

        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The trace is rendered once and shared by logcat and the callback.
            e.printStackTrace(pw);
            if (mDebug) {
                String log = tag + ":" + "\r\n" + sw.toString() + "\r\n";
                Log.e(TAG, log);
            }

            if (mXLogCallback != null) {
                mXLogCallback.error(TAG, tag + ":" + "\r\n" + sw.toString() + "\r\n");
            }
        } catch (Exception ex) {
            Log.e(TAG,"bad getErrorInfoFromException");
        }
    }

    /**
     * Five severity sinks; each log_ method calls the matching one, passing TAG as the tag.
     */
    public interface XLogCallback {
        void verbose(String tag, String log);

        void debug(String tag, String log);

        void info(String tag, String log);

        void warn(String tag, String log);

        void error(String tag, String log);
    }

    /**
     * Class.forName also runs the class's static initializers. A checked failure such as a missing
     * class returns false, but Errors raised while loading still propagate.
     */
    public static boolean classIsAvailable(String className) {
        Class cls = null;
        try {
            cls = Class.forName(className);
        } catch (Exception e) {
            // not throw exception
        }
        return cls != null;
    }
}
