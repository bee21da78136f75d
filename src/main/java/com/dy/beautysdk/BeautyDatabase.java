/*
 * Holds the state the render path reads on each frame: sixteen parameter bundles indexed by effect
 * type, a map from AI model type to file path, and camera facing, rotation and screen orientation.
 * It also keeps the latest preview frame description. An item is created either from a package, by
 * unzipping it and reading a type name from its params.json, or from a type name given directly.
 * The name becomes a slot index, and the new bundle replaces whatever was in that slot. The
 * setItemParam methods then write into that slot's bundle, and BeautyLogic reads bundles back
 * through getItem while rendering. After release, getItem and getAIModelPath return null.
 */
package com.dy.beautysdk;

import android.text.TextUtils;

import com.dy.beautysdk.model.FrameInfo;
import com.dy.beautysdk.model.ParamBundle;
import com.dy.beautysdk.util2.FileUtils;
import com.dy.beautysdk.util2.FeatureCheck;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyDatabase {
    private static final String TAG = "DYBeautyDatabase";

    /**
     * Created lazily by setAIModelPath and set back to null by release; while it is null,
     * getAIModelPath returns null.
     */
    private Map<Integer, String> aiModelPaths;
    private int maxFaces;
    private int cameraFacing;
    private int rotationMode;
    /**
     * Slot index is the value DYBeautyConstants.getIndexByType returns for a type name; a null
     * slot means no item of that type.
     */
    private ParamBundle[] items = null;
    private FrameInfo cameraInfo;
    /**
     * BeautyLogic reads this field directly and passes whether it is nonzero into each frame's
     * camera bean.
     */
    public int screenOrientation;
    private boolean enabled;

    /**
     * In a new instance the null check always passes, so this allocates sixteen slots, and all of
     * them start out null.
     */
    public BeautyDatabase() {
        if (items == null) {
            items = new ParamBundle[16];
        }
        Arrays.fill(items, null);
    }

    public void release() {
        if (aiModelPaths != null) {
            aiModelPaths.clear();
            aiModelPaths = null;
        }
        if (items != null) {
            Arrays.fill(items, null);
            items = null;
        }
        cameraInfo = null;
    }

    /**
     * Returns null for a type that was never set, and also before any path has been set at all.
     */
    public String getAIModelPath(int type) {
        if (aiModelPaths == null) {
            return null;
        }

        if (aiModelPaths.containsKey(type)) {
            return aiModelPaths.get(type);
        }

        return null;
    }

    /**
     * When FeatureCheck reports the feature disabled, nothing is stored and -1 is returned.
     * Otherwise the path replaces any earlier path for the same type and 0 is returned.
     * BeautyLogic skips empty paths when it applies them.
     */
    public int setAIModelPath(final String path, final int dyAIModelType) {
        DYBeautyLog.debugTagged(TAG, "setAIModelPath: path=" + path + ", type=" + dyAIModelType);

        if (!FeatureCheck.isEnabled()) {
            return -1;
        }

        if (aiModelPaths == null) {
            aiModelPaths = new HashMap<>();
        }

        aiModelPaths.put(dyAIModelType, path);

        return 0;
    }

    public int setMaxFaces(final int n) {
        DYBeautyLog.debugTagged(TAG, "setMaxFaces: n=" + n);
        maxFaces = n;

        return 0;
    }

    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public int getCameraFacing() {
        return this.cameraFacing;
    }

    public void setRotationMode(int mode) {
        this.rotationMode = mode;
    }

    public int getRotationMode() {
        return this.rotationMode;
    }

    /**
     * Writes through getItem, so an empty slot, index 0 or an out-of-range index drops the value
     * silently. 0 is returned in every case, so the caller cannot tell whether the value was
     * stored. Int, boolean and String values from DYBeautyUnity arrive here boxed.
     */
    public int setItemParam(final int index, final String paramKey, final Object value) {
        ParamBundle paramBundle = getItem(index);

        if (paramBundle != null) {
            paramBundle.putValue(paramKey, value);
        }

        return 0;
    }

    public int setItemParam(final int index, final String paramKey, final int[] value) {
        ParamBundle paramBundle = getItem(index);
        if (paramBundle != null) {
            paramBundle.putIntArray(paramKey, value);
        }

        return 0;
    }

    /**
     * Same lookup and same constant 0 result as setItemParam, but the value is stored through
     * putExtra.
     */
    public int setItemMapParam(final int index, final String paramKey, final Object value) {
        ParamBundle paramBundle = getItem(index);
        if (paramBundle != null) {
            paramBundle.putExtra(paramKey, value);
        }

        return 0;
    }


    public void setScreenOrientation(int orientation) {
        this.screenOrientation = orientation;
    }

    /**
     * Creates the frame description on the first call, then overwrites its fields in place, so an
     * object already returned by getCameraInfo shows later updates.
     */
    public void setCameraInformation(final int previewWidth, final int previewHeight,
                                     final int rotation, final int format, final boolean flip) {
        if (cameraInfo == null) {
            cameraInfo = new FrameInfo();
        }

        cameraInfo.previewWidth = previewWidth;
        cameraInfo.previewHeight = previewHeight;
        cameraInfo.rotation = rotation;
        cameraInfo.format = format;
        cameraInfo.mirrored = flip;
    }

    public FrameInfo getCameraInfo() {
        return this.cameraInfo;
    }

    public void toggleEnabled() {
        enabled = !enabled;
    }

    /**
     * Accepts only indices 1 to length-1. With sixteen slots, index 0, -1 and 16 all give null,
     * and so does any index after release.
     */
    public ParamBundle getItem(int index) {
        if (items == null) {
            return null;
        }

        if (index <= 0 || index >= items.length) {
            return null;
        }

        return items[index];
    }

    /**
     * Index 0 is cleared here although getItem never returns it; out-of-range indices are ignored.
     */
    public void destroyItem(int index) {
        if (items == null) {
            return;
        }

        if (items == null || items.length <= 0) {
            return;
        }

        if (index < 0 || index >= items.length) {
            return;
        }

        items[index] = null;
    }

    /**
     * Nulls every slot but keeps the array, so items can be created again afterwards. release, by
     * contrast, drops the array itself.
     */
    public void clearItems() {
        if (items == null) {
            return;
        }

        if (items == null || items.length <= 0) {
            return;
        }

        Arrays.fill(items, null);
    }

    /**
     * Returns the slot index on success. It returns -1 when unzipping fails, when params.json is
     * empty or absent, or when that file is not JSON with a string "type". An unrecognised type
     * name gives INDEX_NONE. Example: if "type" maps to slot 3, the bundle gets that name, type 3
     * and the path as its tag, is stored in slot 3, and 3 is returned.
     */
    public int createItemFromPackage(final String path) {
        DYBeautyLog.debugTagged(TAG, "createItemFromPackage: path=" + path);
        boolean unzip = FileUtils.unzip(path, true);
        // 解压失败
        if (!unzip) {
            return -1;
        }

        // 读取 params.json
        String jsonConfig = FileUtils.readFile(path, "params.json");
        if (TextUtils.isEmpty(jsonConfig)) {
            return -1;
        }

        int type;
        final ParamBundle paramBundle = new ParamBundle();

        try {
            JSONObject json = new JSONObject(jsonConfig);
            String sType = json.getString("type");
            type = DYBeautyConstants.getIndexByType(sType);

            paramBundle.name = sType;
            paramBundle.type = type;
            paramBundle.tag = path;
        } catch (JSONException e) {
            DYBeautyLog.debugTagged(TAG, "createItemFromPackage failure: e=" + e.toString());
            return -1;
        }

        // A bundle built for an unrecognised type is discarded here instead of being stored.
        if (type == DYBeautyConstants.INDEX_NONE) {
            return type;
        }

        items[type] = paramBundle;
        return type;
    }

    /**
     * Skips unzipping and JSON parsing; the caller supplies the type name, and the path is kept
     * only as the bundle's tag.
     */
    public int createItemFromPackage(final String sType, final String path) {
        DYBeautyLog.debugTagged(TAG, "createItemFromPackage: path=" + path + ", type=" + sType);
        int type = DYBeautyConstants.getIndexByType(sType);
        if (type == DYBeautyConstants.INDEX_NONE) {
            return type;
        }

        final ParamBundle paramBundle = new ParamBundle();
        paramBundle.name = sType;
        paramBundle.type = type;
        paramBundle.tag = path;

        // Replaces any bundle already in this slot, and the parameters set on the old bundle are
        // lost.
        items[type] = paramBundle;

        return type;
    }
}
