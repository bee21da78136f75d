/*
 * Serves as the static entry point of the SDK. It owns one BeautyDatabase and one BeautyLogic, and
 * every public method is synchronized on the class, so calls run one at a time. dySetup must come
 * first: it verifies the key and initialises the face, face-swap, detect, leg and gesture
 * singletons, then creates the database and the logic. Before that, setters and item calls are
 * dropped, and methods returning int return 0. Most methods first check FeatureCheck.isEnabled and
 * return ERROR_AUTHENTICATION, or nothing, when that check fails. Item creation and parameters go
 * to the database, while rendering, item release and listeners go to the logic; dyDestroyLibData
 * tears both down so that dySetup can run again.
 */
package com.dy.beautysdk;

import com.dy.beautysdk.effect.stretch.FaceDetectHelper;
import com.dy.beautysdk.effect.stretch.StretchLegHelper;
import com.dy.beautysdk.face.FaceTracker;
import com.dy.beautysdk.faceswap.FaceSwapHelper;
import com.dy.beautysdk.gesture.GestureHelper;
import com.dy.beautysdk.util2.FeatureCheck;

import live.gles.decorate.DYFaceEffectCallback;
import live.gles.gesture.DYGLGestureCallback;

/**
 * @desc 美颜入口类
 */
public class DYBeautyUnity {
    private static final String TAG = "DYBeautyUnity";

    /**
     * Null until dySetup creates it and again after dyDestroyLibData; every database call below is
     * skipped while it is null.
     */
    private static BeautyDatabase beautyDatabase;   // 全局单例变量
    private static BeautyLogic beautyLogic;

    /**
     * -1 means no value has been recorded. dySetup copies a recorded facing or rotation into the
     * database it creates, and dyDestroyLibData resets both to -1.
     */
    private static int cameraFacing = -1;
    private static int cameraRotation = -1;

    /**
     * Returned by the int methods when FeatureCheck.isEnabled fails; dySetup reports that same
     * failure as -1 instead.
     */
    private static final int ERROR_AUTHENTICATION = -10000;



    /**
     * @return int 0 成功，其他失败
     * @desc SDK初始化
     */
    public synchronized static int dySetup(final byte[] data) {
        DYBeautyLog.debugTagged(DYBeautyUnity.TAG, "dySetup");

        // The result of verifyKey is not read; success is judged only by the isEnabled call that
        // follows.
        FeatureCheck.verifyKey(data);

        if (!FeatureCheck.isEnabled()) {
            return -1;
        }

        // 初始化人脸识别器
        FaceTracker.getInstance().init();
        // 初始化变脸模块
        FaceSwapHelper.getInstance().init();
        // 初始化拉伸模块
        FaceDetectHelper.getInstance().createDetector();

        StretchLegHelper.getInstance().createDetector();
        // 初始化手势识别
        GestureHelper.getInstance().init();

        // A repeated dySetup keeps the existing database and logic, so their items and settings
        // survive, while the singletons are initialised again.
        if (beautyDatabase == null) {
            beautyDatabase = new BeautyDatabase();
        }

        if (cameraFacing != -1) {
            beautyDatabase.setCameraFacing(cameraFacing);
        }
        if (cameraRotation != -1) {
            beautyDatabase.setRotationMode(cameraRotation);
        }

        // The logic is bound to the database that exists at this point, and dyDestroyLibData nulls
        // both together so they stay paired.
        if (beautyLogic == null) {
            beautyLogic = new BeautyLogic(beautyDatabase);
        }

        return 0;
    }

    /**
     * type selects the model: 1 face tracker, 2 face detect, 3 gesture, 4 stretch leg. The path
     * is only stored here; BeautyLogic applies it on the next rendered frame. Before dySetup it is
     * dropped and 0 is still returned.
     */
    public synchronized static int dyLoadAIModelFromPackage(final String path, final int type) {
        DYBeautyLog.debugTagged(DYBeautyUnity.TAG, "dyLoadAIModelFromPackage : path=" + path + ", type=" + type);

        if (!FeatureCheck.isEnabled()) {
            return ERROR_AUTHENTICATION;
        }

        if (beautyDatabase != null) {
            return beautyDatabase.setAIModelPath(path, type);
        }

        return 0;
    }

    /**
     * The value is only stored in the database. Before dySetup it is dropped and 0 is returned.
     */
    public synchronized static int dySetMaxFaces(final int n) {
        DYBeautyLog.debugTagged(DYBeautyUnity.TAG, "dySetMaxFaces : n=" + n);

        if (!FeatureCheck.isEnabled()) {
            return ERROR_AUTHENTICATION;
        }

        if (beautyDatabase != null) {
            return beautyDatabase.setMaxFaces(n);
        }

        return 0;
    }

    public synchronized static void setCameraInformation(final int previewWidth, final int previewHeight,
                                                         final int rotation, final int format, final boolean flip) {
        if (!FeatureCheck.isEnabled()) {
            return;
        }

        if (beautyDatabase != null) {
            beautyDatabase.setCameraInformation(previewWidth, previewHeight, rotation, format, flip);
        }
    }

    public synchronized static void dySetScreenOrientation(final int orientation) {
        if (!FeatureCheck.isEnabled()) {
            return;
        }

        if (beautyDatabase != null) {
            beautyDatabase.setScreenOrientation(orientation);
        }
    }

    /**
     * Compares against the cached value, not the one in the database. Before dySetup only the
     * cache changes. Example: facing 1 set before setup is cached, and dySetup then writes 1 into
     * the new database.
     */
    public synchronized static void dySetDefaultCameraFacing(final int facing) {
        if (!FeatureCheck.isEnabled()) {
            return;
        }

        if (beautyDatabase != null) {
            if (cameraFacing != facing) {
                DYBeautyLog.debugTagged(DYBeautyUnity.TAG, "dySetDefaultCameraFacing : cameraFacing=" + facing);
                beautyDatabase.setCameraFacing(facing);
            }
        }

        cameraFacing = facing;
    }

    /**
     * Same caching as dySetDefaultCameraFacing, applied to the rotation mode.
     */
    public synchronized static void dySetDefaultRotationMode(final int rotationMode) {
        if (!FeatureCheck.isEnabled()) {
            return;
        }

        if (beautyDatabase != null) {
            if (cameraRotation != rotationMode) {
                DYBeautyLog.debugTagged(DYBeautyUnity.TAG, "dySetDefaultRotationMode : rotationMode=" + rotationMode);
                beautyDatabase.setRotationMode(rotationMode);
            }
        }

        cameraRotation = rotationMode;
    }

    public synchronized static void dyOnCameraChange() {
        DYBeautyLog.debugTagged(DYBeautyUnity.TAG, "dyOnCameraChange");

        if (!FeatureCheck.isEnabled()) {
            return;
        }
    }

    /**
     * @return int 返回当前的贴纸的索引ID
     */
    public synchronized static int dyCreateItemFromPackage(final String path) {
        if (!FeatureCheck.isEnabled()) {
            return ERROR_AUTHENTICATION;
        }

        // Returns the slot index, -1, or INDEX_NONE from the database. Before dySetup it returns
        // 0, an index that getItem never accepts.
        if (beautyDatabase != null) {
            int index = beautyDatabase.createItemFromPackage(path);
            DYBeautyLog.debugTagged(DYBeautyUnity.TAG, "dyCreateItemFromPackage : path = " + path + ", index=" + index);
            return index;
        }

        return 0;
    }

    /**
     * The caller supplies the type name, so the package is neither unzipped nor read.
     */
    public synchronized static int dyCreateItemFromPackage(final String type, final String path) {
        if (!FeatureCheck.isEnabled()) {
            return ERROR_AUTHENTICATION;
        }

        if (beautyDatabase != null) {
            int index = beautyDatabase.createItemFromPackage(type, path);
            DYBeautyLog.debugTagged(DYBeautyUnity.TAG, "dyCreateItemFromPackage : path = " + path + ", type=" + type + ", index=" + index);
            return index;
        }

        return 0;
    }

    /**
     * The int is boxed and stored through the database's Object overload, which returns 0 whether
     * or not a bundle exists at the index.
     */
    public synchronized static int dyItemSetParam(final int index, final String paramKey, final int value) {
        if (!FeatureCheck.isEnabled()) {
            return ERROR_AUTHENTICATION;
        }

        if (beautyDatabase != null) {
            return beautyDatabase.setItemParam(index, paramKey, value);
        }

        return 0;
    }

    /**
     * Int arrays go through putIntArray rather than the boxed-value path.
     */
    public synchronized static int dyItemSetParam(final int index,
                                                  final String paramKey, final int[] value) {
        if (!FeatureCheck.isEnabled()) {
            return ERROR_AUTHENTICATION;
        }

        if (beautyDatabase != null) {
            return beautyDatabase.setItemParam(index, paramKey, value);
        }

        return 0;
    }

    /**
     * The boolean is boxed and takes the same Object path as the int overload.
     */
    public synchronized static int dyItemSetParam(final int index, final String paramKey, final boolean value) {
        if (!FeatureCheck.isEnabled()) {
            return ERROR_AUTHENTICATION;
        }

        if (beautyDatabase != null) {
            return beautyDatabase.setItemParam(index, paramKey, value);
        }

        return 0;
    }

    /**
     * Strings also take the Object path, so a missing bundle drops the value without an error
     * code.
     */
    public synchronized static int dyItemSetParam(final int index,
                                                  final String paramKey, final String value) {
        if (!FeatureCheck.isEnabled()) {
            return ERROR_AUTHENTICATION;
        }

        if (beautyDatabase != null) {
            return beautyDatabase.setItemParam(index, paramKey, value);
        }

        return 0;
    }

    /**
     * Stored through putExtra, unlike the dyItemSetParam overloads.
     */
    public synchronized static int dyItemSetMapParam(final int index,
                                                        final String paramKey, final Object value) {
        if (!FeatureCheck.isEnabled()) {
            return ERROR_AUTHENTICATION;
        }

        if (beautyDatabase != null) {
            return beautyDatabase.setItemMapParam(index, paramKey, value);
        }

        return 0;
    }

    /**
     * 双输入渲染
     */
    public synchronized static int dyDualInputToTexture(final byte[] data, final int texId, final int format,
                                                        final int width, final int height, int flags, int []indices) {
        // On success this returns the texture id produced by BeautyLogic. A failed check returns
        // ERROR_AUTHENTICATION, and before dySetup the result is 0, so neither value is a rendered
        // texture.
        if (!FeatureCheck.isEnabled()) {
            return ERROR_AUTHENTICATION;
        }

        if (beautyLogic != null) {
            return beautyLogic.renderFrame(data, texId, format, width, height, flags, indices);
        }

        return 0;
    }

    public synchronized static void dyDestroyItem(final int index) {
        DYBeautyLog.debugTagged(DYBeautyUnity.TAG, "dyDestroyItem : index=" + index);
        if (!FeatureCheck.isEnabled()) {
            return ;
        }
        // Releases only the pipeline's processor for the index; the database bundle in that slot
        // is not cleared.
        if (beautyLogic != null) {
            beautyLogic.destroyItem(index);
        }
    }

    public static synchronized void dyDestroyAllItems() {
        DYBeautyLog.debugTagged(DYBeautyUnity.TAG, "dyDestroyAllItems");
        if (!FeatureCheck.isEnabled()) {
            return ;
        }
        if (beautyLogic != null) {
            beautyLogic.destroyAllItems();
        }
    }

    public synchronized static void dyOnDeviceLost() {
        DYBeautyLog.debugTagged(DYBeautyUnity.TAG, "dyOnDeviceLost");
    }

    /**
     * This method has no feature check. Type 0 matches all four branches, while a specific type
     * releases only its own model. FaceSwapHelper is released on every call, whatever the type.
     * Model paths stored in the database are kept.
     */
    public synchronized static int dyReleaseAIModel(final int type) {
        DYBeautyLog.debugTagged(DYBeautyUnity.TAG, "dyReleaseAIModel");

        // type 0 releases every model
        if (type == DYBeautyConstants.AI_TYPE_FACE_MODEL || type == 0) {
            FaceTracker.getInstance().release();
        }

        if (type == DYBeautyConstants.AI_TYPE_GESTURE_MODEL || type == 0) {
            GestureHelper.getInstance().release();
        }

        if (type == DYBeautyConstants.AI_TYPE_LEG_MODEL || type == 0) {
            StretchLegHelper.getInstance().release();
        }

        if (type == DYBeautyConstants.AI_TYPE_FACE_DETECT_MODEL || type == 0) {
            FaceDetectHelper.getInstance().release();
        }

        FaceSwapHelper.getInstance().release();

        return 0;
    }

    public synchronized static void dyDestroyLibData() {
        DYBeautyLog.debugTagged(DYBeautyUnity.TAG, "dyDestroyLibData");
        // Slots are cleared before release drops the array. The logic's processors are released
        // before release clears its callbacks. AI model singletons are not released here;
        // dyReleaseAIModel does that.
        if (beautyDatabase != null) {
            beautyDatabase.clearItems();
            beautyDatabase.release();
            beautyDatabase = null;
        }
        if (beautyLogic != null) {
            beautyLogic.destroyAllItems();
            beautyLogic.release();
            beautyLogic = null;
        }

        // Resetting the caches means a later dySetup starts without a recorded facing or rotation.
        cameraFacing = -1;
        cameraRotation = -1;
    }

    /**
     * Before dySetup the listener is dropped. dyDestroyLibData also discards it, so it must be set
     * again after the next dySetup.
     */
    public synchronized static void dySetStickerListener(final DYFaceEffectCallback callback) {
        if (!FeatureCheck.isEnabled()) {
            return;
        }

        if (beautyLogic != null) {
            beautyLogic.setStickerListener(callback);
        }
    }

    public synchronized static void dySetGestureListener(final DYGLGestureCallback callback) {
        if (!FeatureCheck.isEnabled()) {
            return;
        }

        if (beautyLogic != null) {
            beautyLogic.setGestureListener(callback);
        }
    }

    public synchronized static void dySetFaceDetectListener(final IFaceDetectCallback callback) {
        if (!FeatureCheck.isEnabled()) {
            return;
        }

        if (beautyLogic != null) {
            beautyLogic.setFaceDetectListener(callback);
        }
    }

}
