/*
 * Holds one native gesture handle for its whole life. The constructor creates the handle. init
 * loads the model from the static path and recreates the handle if destory released it. process
 * runs one frame and fills a reusable one-slot result array and a count, which getPtrToArray and
 * getptrToSize then read. Most public methods are synchronized on the instance.
 */
package live.dymobileapi;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import live.jni.JniDYMobile;

public class DYMobileGesture {
    private static final String TAG = "DYMobileGesture";
    private long gestureHandle = 0;
    private static final int MAX_GESTURE_NUM = 1;
    private int p_gesture_count[] = new int[MAX_GESTURE_NUM];
    /**
     * The result objects are allocated once in the constructor and filled in place by each native
     * process call.
     */
    private GestureAttribute p_gesture_res[] = new GestureAttribute[MAX_GESTURE_NUM];
    private static String mModelPath = "";
    private boolean mIsInit = false;

    public DYMobileGesture()
    {
        for (int i = 0; i < p_gesture_res.length; i++){
            p_gesture_res[i] = new GestureAttribute();
        }

        // The native handle is created here. init() creates a new one if destory() released it.
        gestureHandle = JniDYMobile.GestureCreate();
        if(0 == gestureHandle)
        {
        }
    }

    public synchronized boolean isInit()
    {
        if( TextUtils.isEmpty(mModelPath))
        {
            return false;
        }

        File modelFile = new File(mModelPath);
        if( !modelFile.exists())
        {
            return false;
        }

        return gestureHandle != 0&&mIsInit;
    }

    public synchronized void setModelPath(String modelPath) {
        mModelPath = modelPath;
    }

    public synchronized int init() {
        Log.d(TAG, "init");

        try {
            // Cleared first, so any early return or exception leaves the instance reported as not
            // initialized.
            mIsInit = false;

            if( TextUtils.isEmpty(mModelPath))
            {
                return -100;
            }

            File modelFile =  new File(mModelPath);
            if( !modelFile.exists())
            {
                return -101;
            }

            if(0 == gestureHandle) {
                gestureHandle = JniDYMobile.GestureCreate();
            }
            int result = JniDYMobile.GestureInit(gestureHandle, mModelPath);
            if(result == 0) {
                Log.d(TAG, "GestureInit success");
                mIsInit = true;
            } else {
                Log.d(TAG, "GestureInit failure");
                // Releasing the handle here means the next init creates a fresh one through the
                // zero-handle check above.
                destory();
                mIsInit = false;
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "" + e.toString());
            mIsInit = false;
            // -7 sets an exception apart from the -100 and -101 path errors and from the codes
            // returned by native init.
            return -7;
        }
    }

    public synchronized int process(byte[] imageData, int width, int height, int stride, int rotation) {

        if(gestureHandle == 0) {
            return -100;
        }
        // The format is fixed at 5, and the native call writes into p_gesture_res and
        // p_gesture_count.
        int rst = JniDYMobile.GestureProcess(gestureHandle, imageData, 5, width, height, stride, rotation,
                p_gesture_res, p_gesture_count);
        for (int i = 0; i < p_gesture_count[0]; i++){
            GestureAttribute gesture = p_gesture_res[i];
        }

        return rst;
    }

    public GestureAttribute[] getPtrToArray() {
        if(0 == gestureHandle) {
            return null;
        }

        // Returns the same array on every call, so its contents are replaced by the next process
        // call.
        return p_gesture_res;
    }

    public int getptrToSize() {
        if(0 == gestureHandle) {
            return 0;
        }
        // This is the count written by the most recent process call. It is not reset between
        // frames.
        return p_gesture_count[0];
    }

    public synchronized  void destory() {
        if(gestureHandle!=0) {
            JniDYMobile.GestureDestroy(gestureHandle);
            gestureHandle = 0;
        }
    }

}
