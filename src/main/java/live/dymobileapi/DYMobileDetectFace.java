/*
 * Wraps a native face detector behind a model-path check, an init step and a detect call that
 * returns one face rectangle. setModelPath must run before init. init checks the path, releases
 * any existing handle, creates a new one and loads the model from that path. detect then passes
 * the caller's frame to native code and reads the first box out of reusable int arrays. The model
 * path is static, so every instance shares it.
 */
package live.dymobileapi;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import live.jni.JniDYMobile;

public class DYMobileDetectFace {
    private static final String TAG = "DYMobileDetectFace";
    private static final int MAX_FACE_NUM = 10;
    private static final String FACE_PARAM = "model_3_0.bin";

    private static String mModelPath = "";

    private long detectHandle = 0;
    /**
     * Holds four ints per face for up to MAX_FACE_NUM faces, but detect reads only the first four.
     */
    private int[]p_faces_rect = new int[4 * MAX_FACE_NUM];
    private int[]p_faces_count = new int [MAX_FACE_NUM];
    private boolean mIsInit = false;

    public boolean isInit()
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

        // True only when the path is non-empty, the file exists, a handle is live and the last
        // init succeeded.
        return detectHandle != 0&&mIsInit;
    }

    public void setModelPath(String modelPath) {
        mModelPath = modelPath;
    }

    public void destory() {
        long beginTime = System.currentTimeMillis();
        if(detectHandle!=0) {
            JniDYMobile.detectDestroy(detectHandle);
            detectHandle = 0;
        }
        long endTime = System.currentTimeMillis();
        long tempTime = endTime - beginTime;
        Log.d(TAG, "destroy cost " + tempTime + " ms");
    }

    public Rect detect(byte[] imageData, int imageFormat, int imgWidth, int imgHeight, int imgStride, int rotateType)
    {
        if(detectHandle == 0) {
            return null;
        }
        // Cleared first, so a native call that leaves the count untouched is read as no face
        // rather than a count from an earlier frame.
        p_faces_count[0] = 0;
        int rst = JniDYMobile.detectProcess(detectHandle, imageData, imageFormat, imgWidth, imgHeight, imgStride, rotateType, p_faces_rect, p_faces_count);

        if(rst == 0 && p_faces_count[0]!= 0) {
            Rect rect = new Rect();
            // The first box is read as top, bottom, left, right in that order; for example, values
            // 10, 90, 20, 80 give top 10, bottom 90, left 20, right 80.
            rect.top = p_faces_rect[0];
            rect.bottom = p_faces_rect[1];
            rect.left = p_faces_rect[2];
            rect.right = p_faces_rect[3];
            return rect;
        }

        return null;
    }

    public Rect detect(byte[] imageData, int rotation, int width,int height) {
        // Fixes the image format at 5 and uses the width as the stride.
        return detect(imageData, 5, width, height, width, rotation);
    }

    public int init() {

        if( TextUtils.isEmpty(mModelPath))
        {
            // Returns -100 for an empty path, -101 for a missing file, -1 when handle creation
            // fails, and otherwise the native init result.
            return -100;
        }

        File modelFile =  new File(mModelPath);
        if( !modelFile.exists())
        {
            return -101;
        }

        if(detectHandle!=0)
        {
            JniDYMobile.detectDestroy(detectHandle);
            detectHandle  = 0 ;
        }
        detectHandle = JniDYMobile.detectCreate();

        if(0 == detectHandle)
        {
            Log.e(TAG, "dy_mobile_detect_create failure ");
            return -1;
        }
        Log.d(TAG, "dy_mobile_detect_create success");

        int rst = JniDYMobile.detectInitcnn(detectHandle,mModelPath);
        Log.d(TAG, "rst = "+rst);

        if(rst == 0)
        {
            mIsInit = true;
        }
        else
        {
            // A failed model load releases the handle, so isInit reports false and detect returns
            // null.
            destory();
            mIsInit = false;
        }
        return rst;
    }

}
