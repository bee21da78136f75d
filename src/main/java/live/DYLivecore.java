/*
 * Shared singleton that holds the application Context and the library's debug flag. init stores
 * the context, pushes the flag into DYLog and initializes the beauty SDK. setDebug may come before
 * or after init, and both paths update DYLog.
 */
package live;

import android.content.Context;

import com.dy.beautysdk.DYBeautyApplication;

public class DYLivecore {

    private boolean mDebug = false;
    private Context mContext;

    private DYLivecore() {

    }

    public static DYLivecore INSTANCE() {
        return DYLivecoreHolder.mInstance;
    }

    /**
     * The beauty SDK's debug mode is always turned off here, whatever mDebug is.
     */
    public void init(Context context) {
        mContext = context;
        DYLog.init(mDebug);

        DYBeautyApplication.getInstance().init(mContext);
        DYBeautyApplication.getInstance().setDebug(false);
    }

    public Context getContext() {
        return mContext;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
        DYLog.init(mDebug);
    }

    public boolean isDebug() {
        return mDebug;
    }

    /**
     * Returns null until init has supplied a context.
     */
    public String getFilesDir() {
        String dir = null;
        if (mContext != null) {
            dir = mContext.getFilesDir().getAbsolutePath();
        }
        return dir;
    }

    public String getFilterResPath() {
        return null;
    }

    public void release() {

    }

    public String getVersion() {
        return "videolib" + "-" + "2.3.29.4" + "-" + "b05db9f" + "-" + "2018-10-19-18-50";
    }

    private static class DYLivecoreHolder {

        public static final DYLivecore mInstance = new DYLivecore();
    }
}
