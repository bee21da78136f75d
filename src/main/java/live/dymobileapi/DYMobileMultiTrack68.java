/*
 * Wraps a native face tracker that handles up to ten faces per frame and fills two attribute
 * arrays. init checks the static model path, releases any existing handle, creates a new one and
 * loads the model. track runs tracking into the 106 array and the count, then asks native code for
 * 68 landmarks for the same faces. The getters return the internal arrays, which the next track
 * call overwrites, and getMasks writes one face's mask into a caller's ImageBean.
 */
package live.dymobileapi;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import live.jni.JniDYMobile;

public class DYMobileMultiTrack68 {

    private static final String TAG = "DYMobileMultiTrack68";
    private static final int MAX_FACE_NUM = 10;

    private static String mModelPath = "";

    private long trackHandle = 0;

    /**
     * A one-element array that the native tracker writes the face count into.
     */
    private int p_faces_count[] = new int[1];
    private FaceAttribute p_face_array106[] = new FaceAttribute[MAX_FACE_NUM];
    private FaceAttribute p_face_array68[] = new FaceAttribute[MAX_FACE_NUM];
    private boolean mIsInit = false;

    public DYMobileMultiTrack68() {

        // The arrays are preallocated so the native calls fill existing objects.
        for (int i = 0; i < MAX_FACE_NUM; i++) {
            p_face_array68[i] = new FaceAttribute();
            p_face_array106[i] = new FaceAttribute();
        }
    }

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

        return trackHandle != 0&&mIsInit;
    }

    public void setModelPath(String modelPath) {
        mModelPath = modelPath;
    }

    public void destory() {
        long beginTime = System.currentTimeMillis();
        if (trackHandle != 0) {
            JniDYMobile.trackerDestroy(trackHandle);
            trackHandle = 0;
        }
        long endTime = System.currentTimeMillis();
        long tempTime = endTime - beginTime;
        Log.d(TAG, "destroy cost " + tempTime + " ms");
    }

    public int track(byte[] imageData, int imageFormat, int width, int height, int stride, int rotation) {

        // Reset first, so a failed track is not read with a count from an earlier frame.
        p_faces_count[0] = 0;
        if (trackHandle == 0)
            return -1;
        // Returns -1 without a handle, -2 if either native step fails, and 0 on success.
        int rst = JniDYMobile.trackerTrack(trackHandle, imageData, imageFormat, width, height, stride, rotation, p_face_array106, p_faces_count);
        if (rst != 0)
            return -2;

        // Takes the count written by trackerTrack, so both arrays describe the same faces.
        int landmarkRst = JniDYMobile.trackerGetlandmark68(trackHandle, p_faces_count, p_face_array68);
        if (landmarkRst != 0)
            return -2;

        return 0;
    }

    public int track(byte[] imageData, int rotation, int width, int height) {

        // Uses format 0 and a stride equal to the width.
        return track(imageData, 0, width, height, width, rotation);
    }

    public int getMasks(int index, int width, int height, ImageBean imageBean) {
        if (trackHandle == 0)
            return -1;
        int[] outW = new int[1];
        int[] outH = new int[1];
        // The mask is written into imageBean.data, and its size comes back through outW and outH.
        int rst = JniDYMobile.trackerGetMasks(trackHandle, index, width, height, imageBean.data, outW, outH);
        if (rst != 0) {
            // The size is zeroed on failure, so the caller does not read a stale size; success
            // also sets format to 0.
            imageBean.width = 0;
            imageBean.height = 0;
            return -1;
        }
        imageBean.height = outH[0];
        imageBean.width = outW[0];
        imageBean.format = 0;
        return 0;
    }

    public int init() {

        if( TextUtils.isEmpty(mModelPath))
        {
            // Returns -100 for an empty path, -101 for a missing file and -102 when handle
            // creation fails.
            return -100;
        }

        File modelFile =  new File(mModelPath);
        if( !modelFile.exists())
        {
            return -101;
        }

        if (trackHandle != 0) {
            JniDYMobile.trackerDestroy(trackHandle);
            trackHandle = 0;
        }
        trackHandle = JniDYMobile.trackerCreate();

        if (0 == trackHandle) {
            Log.e(TAG, "dy_mobile_tracker_68_create failure ");
            // The handle is already zero here, so this call only logs.
            destory();
            return -102;
        }
        Log.d(TAG, "dy_mobile_tracker_68_create success");

        int rst;
        rst = JniDYMobile.trackerInit(trackHandle, mModelPath);
        if (rst == 0) {
            Log.d(TAG, "dy_mobile_tracker_106_init success");
            mIsInit = true;
        } else {
            Log.d(TAG, "dy_mobile_tracker_106_init failure");
            // A failed load releases the handle, so isInit reports false and track returns -1.
            destory();
            mIsInit = false;
        }
        return rst;
    }

    public FaceAttribute[] getRefenceFaceAttribute106() {
        if (0 == trackHandle) {
            return null;
        }
        // Returns the same array on every call; only the first getFaceNum entries hold results
        // from the last track.
        return p_face_array106;
    }

    public int getFaceNum() {
        if (0 == trackHandle) {
            return 0;
        }
        return p_faces_count[0];
    }

    public FaceAttribute[] getRefenceFaceAttribute68() {
        if (0 == trackHandle) {
            return null;
        }
        return p_face_array68;
    }
}
