/*
 * Runs a native model loaded from pose1.bin and pose2.bin in the static model directory, and
 * reports three ints per detect call. init checks both files, releases any existing handle,
 * creates a new one and loads the two files. detect then fills a reused three-element array.
 */
package live.dymobileapi;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import live.jni.JniStretchLeg;

public class DYMobileStretchLeg {

    private static final String TAG = "DYMobileStretchLeg";
    private long stretchLegHandle = 0;

    private static final String STRETCH_PARAM = "pose1.bin";
    private static final String STRETCH_BIN = "pose2.bin";

    private static String mModelPath = "";//模型文件路径
    private boolean mIsInit = false;
    private int[] mStretchData = null;

    public DYMobileStretchLeg() {

    }

    public boolean isInit() {
        if (TextUtils.isEmpty(mModelPath)) {
            return false;
        }

        File modelFile = new File(mModelPath);
        if (!modelFile.exists()) {
            return false;
        }

        return stretchLegHandle != 0 && mIsInit;
    }

    protected String getModelPath(String file)
    {
        // Joins the directory and file name; an empty directory gives a path that starts with the
        // separator.
        return mModelPath+ File.separator+file;
    }

    public void setModelPath(String modelPath) {
        mModelPath = modelPath;
    }

    public void destory() {
        long beginTime = System.currentTimeMillis();
        if (stretchLegHandle != 0) {
            JniStretchLeg.destoryNcnnModel(stretchLegHandle);
            stretchLegHandle = 0;
        }
        long endTime = System.currentTimeMillis();
        long tempTime = endTime - beginTime;
        Log.d(TAG, "destroy cost " + tempTime + " ms");
    }

    public int init() {

        String param_path = getModelPath(STRETCH_PARAM);
        String bin_path = getModelPath(STRETCH_BIN);
        // Returns -100 to -103 for path checks, -1 when model creation fails, and otherwise the
        // native init result.
        if (TextUtils.isEmpty(param_path)) {
            return -100;
        }

        File paramFile = new File(param_path);
        if (!paramFile.exists()) {
            return -101;
        }

        if (TextUtils.isEmpty(bin_path)) {
            return -102;
        }

        File binFile = new File(bin_path);
        if (!binFile.exists()) {
            return -103;
        }

        // Releases any existing handle before creating another, so calling init again does not
        // keep two models.
        destory();
        stretchLegHandle = JniStretchLeg.createNcnnModel();

        if (0 == stretchLegHandle) {
            Log.e(TAG, "stretchleg create model failure");
            return -1;
        }

        // The argument order differs from the other calls here: the paths come first and the
        // handle comes last.
        int rst = JniStretchLeg.initNcnnModel(param_path, bin_path, stretchLegHandle);

        Log.d(TAG, "init model rst = " + rst);

        if (rst == 0) {
            mIsInit = true;
        } else {
            // A failed load releases the handle, so isInit reports false and detect returns null.
            destory();
            mIsInit = false;
        }

        return rst;
    }


    public int[] detect(byte[] imageData, int imageFormat, int width, int height, int stride) {
        if (stretchLegHandle == 0) {
            return null;
        }

        if(mStretchData==null)
        {
            // Allocated once; every later call overwrites the same array.
            mStretchData = new int[3];
        }
        int rst = JniStretchLeg.runNcnnModel(imageData, imageFormat, width, height, stride, mStretchData, stretchLegHandle);


        // The native result is only logged, and the array is returned whatever rst is.
        Log.d(TAG, "run model rst = " + rst);
        return mStretchData;

    }
}
