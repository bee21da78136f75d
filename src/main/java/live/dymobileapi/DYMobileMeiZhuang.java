/*
 * Drives a native swap handle configured from a directory that holds params.json, which names an
 * image, a txt file and a tri file relative to that directory. setModelPath records the directory.
 * init parses params.json in one of two layouts, checks each file it names, decodes the image and
 * passes it with the two other paths to the native configure call. swap then renders a frame with
 * the caller's faces into an RGBA buffer. The handle is created in the constructor and recreated
 * after any failed configure, so init can be retried, and the public calls are synchronized on the
 * instance.
 */
package live.dymobileapi;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import live.jni.JniDYMobile;
import live.utils.Utils;

import org.json.JSONObject;

public class DYMobileMeiZhuang {
    private long swapHandle = 0;
    private boolean mIsInit = false;
    /**
     * These one-element arrays receive the output width and height from faceSwapProcess.
     */
    private int[] outImgWidthInt = new int[1];
    private int[] outImgHeightInt = new int[1];

    private static final String TAG = "DYMobileMeiZhuang";

    private String mConfigurePath = null;
    public static final String PARAMS_IMG = "imagepath";
    public static final String PARAMS_TXT = "txtpath";
    public static final String PARAMS_TRI = "tripath";

    /** 输出图像 */
    private  byte[] mImageRGBA = null;

    public DYMobileMeiZhuang() {
        swapHandle =  JniDYMobile.faceSwapCreate();
        if(0 == swapHandle){
            return;
        }
    }


    public synchronized boolean isInit() {

        if( TextUtils.isEmpty(mConfigurePath))
        {
            return false;
        }

        File modelFile = new File(mConfigurePath);
        if( !modelFile.exists())
        {
            return false;
        }

        return swapHandle != 0&&mIsInit;
    }

    public synchronized void setModelPath(String parentPath) {

        if( TextUtils.isEmpty(parentPath))
        {
            return;
        }

        // Setting the same path again is ignored, so an instance that is already configured is not
        // marked uninitialized.
        if( parentPath.equals(mConfigurePath))
        {
            //已经设置过了
            return;
        }

        // A new directory invalidates the previous configuration until init runs again.
        mIsInit = false;

        mConfigurePath = parentPath;

    }

    public synchronized  int init() {

        Log.e(TAG, "init");

        // Cleared first. Errors are -1 for an empty path, -2 for a missing directory, and -3 to -6
        // from the parse methods.
        mIsInit = false;

        if( TextUtils.isEmpty(mConfigurePath))
        {
            return -1;
        }

        File modelFile =  new File(mConfigurePath);
        if( !modelFile.exists())
        {
            return -2;
        }

        int rst = -1;

        // When Utils.checkJson accepts the path, the entries are read from a nested obj object;
        // otherwise parseJson looks them up at the top level.
        if (Utils.checkJson(mConfigurePath)) {
            rst = parseJson2(mConfigurePath);
        } else {
            rst = parseJson(mConfigurePath);
        }
        return rst;
    }

    public synchronized ImageBean swap(byte[] imageData, int width, int height, int stride, FaceAttribute[]faces, int faceNum)
    {
        // Returns nothing when there are no faces or the instance is not configured.
        if(faceNum==0||!mIsInit)
            return null;

        // The buffer holds 4 bytes per pixel and is reallocated only when the frame size changes;
        // for example, 640x480 needs 1,228,800 bytes.
        if(mImageRGBA == null || (mImageRGBA!=null&&mImageRGBA.length != width*height*4))
        {
            mImageRGBA = new byte[width*height*4];
        }

        if(swapHandle==0)
        {
            return null;
        }

        // The output size comes back through outImgWidthInt and outImgHeightInt and is used for
        // the returned bean instead of the input width and height.
        int rst = JniDYMobile.faceSwapProcess(swapHandle, imageData, 5, width, height, stride, faces, faceNum, mImageRGBA,outImgWidthInt,outImgHeightInt);

        if(rst!=0)
        {
            return null;
        }

        return new ImageBean(outImgWidthInt[0],outImgHeightInt[0],mImageRGBA,1);
    }

    public synchronized void destory() {
        if(swapHandle!=0) {
            JniDYMobile.faceSwapDestroy(swapHandle);
            swapHandle = 0;
        }
    }

    private int parseJson(String configureFile) {
        final String paramFile = "params.json";
        String content = null;
        int rst = 0;
        try
        {
            // Reads params.json from inside the configuration directory.
            content = Utils.getJsonStringFromPath(configureFile,paramFile);
            String imgpath = Utils.getStringFromJson(content,PARAMS_IMG);
            String txtpath = Utils.getStringFromJson(content,PARAMS_TXT);
            String tripath = Utils.getStringFromJson(content,PARAMS_TRI);

            // Returns -3 when any entry is missing or empty. It returns -4, -5 or -6 when the
            // image, txt or tri file does not exist under the directory.
            if(TextUtils.isEmpty(imgpath) || TextUtils.isEmpty(txtpath) || TextUtils.isEmpty(tripath))
            {
                return -3;
            }

            File fImg = new File(configureFile + File.separator + imgpath);
            if(!fImg.exists())
            {
                return -4;
            }

            File fTxt = new File(configureFile + File.separator + txtpath);
            if(!fTxt.exists())
            {
                return -5;
            }

            File fTri = new File(configureFile + File.separator + tripath);
            if(!fTri.exists())
            {
                return -6;
            }

            ImageBean bitmap = Utils.getByteFromPath(fImg.getAbsolutePath());

            // The image goes in as decoded bytes with its size, and the txt and tri files go in as
            // absolute paths.
            rst = JniDYMobile.faceSwapConfigure(swapHandle, bitmap.data, bitmap.width, bitmap.height, fTxt.getAbsolutePath(),fTri.getAbsolutePath());

            // A failed configure destroys the swap handle and creates a fresh one for the next init().
            if (rst == 0) {
                mIsInit = true;
            } else {
                destory();
                swapHandle = JniDYMobile.faceSwapCreate();
                mIsInit = false;
            }

            return rst;

        }
        catch (Exception e)
        {
            Log.e(TAG, ""+e.toString());
            mIsInit = false;
        }
        // An exception also ends here and is reported as -3, the same code as a missing entry.
        return -3;
    }

    private int parseJson2(String configureFile) {
        final String paramFile = "params.json";
        String content = null;
        int rst = 0;
        try
        {
            content = Utils.getJsonStringFromPath(configureFile,paramFile);

            JSONObject result_json = new JSONObject(content);

            // Without an obj key the method falls through to -3. A missing key inside obj makes
            // JSONObject.getString throw, which also ends in -3.
            if (result_json.has("obj")) {
                JSONObject obj_json = result_json.getJSONObject("obj");

                String imgpath = obj_json.getString(PARAMS_IMG);
                String txtpath = obj_json.getString(PARAMS_TXT);
                String tripath = obj_json.getString(PARAMS_TRI);


                if (TextUtils.isEmpty(imgpath) || TextUtils.isEmpty(txtpath) || TextUtils.isEmpty(tripath)) {
                    return -3;
                }

                File fImg = new File(configureFile + File.separator + imgpath);
                if (!fImg.exists()) {
                    return -4;
                }

                File fTxt = new File(configureFile + File.separator + txtpath);
                if (!fTxt.exists()) {
                    return -5;
                }

                File fTri = new File(configureFile + File.separator + tripath);
                if (!fTri.exists()) {
                    return -6;
                }

                ImageBean bitmap = Utils.getByteFromPath(fImg.getAbsolutePath());

                rst = JniDYMobile.faceSwapConfigure(swapHandle, bitmap.data, bitmap.width, bitmap.height, fTxt.getAbsolutePath(), fTri.getAbsolutePath());

                if (rst == 0) {
                    mIsInit = true;
                } else {
                    destory();
                    swapHandle = JniDYMobile.faceSwapCreate();
                    mIsInit = false;
                }

                return rst;
            }
        }
        catch (Exception e)
        {
            mIsInit = false;
        }
        return -3;
    }
}
