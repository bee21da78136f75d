/*
 * Parses an effect package's JSON description into two shared lists of FaceStickerConfig pairs.
 * loadEffect and reloadEffect both clear the lists and run parseParams. parseParams picks
 * params2.json, or params.json if it is absent, and accepts filter_list either at top level or
 * under obj. It hands the list to parseFilterList, which sorts each entry by its type into the
 * effect list or the overlay list. Callers read the results through the two getters after a load
 * returns.
 */
package com.dy.beautysdk.effect;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.model2.FaceStickerConfig;
import com.dy.beautysdk.model2.FloatRect;
import com.dy.beautysdk.model2.PointPair;
import com.dy.beautysdk.util.FileUtil;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取params2.json解析工具类
 */
public class EffectHelper {

    private static final String TAG = "DYGLEffectHelper";
    /**
     * Holds the "d" and "f" entries in file order; DecorateGroupFilter maps a list it is given
     * onto slots by each entry's position.
     */
    private static LinkedList<PointPair> effectFilters = new LinkedList<>();
    /**
     * Holds the "v" entries in file order.
     */
    private static LinkedList<PointPair> overlayFilters = new LinkedList<>();

    public static boolean loadEffect(String basePath, boolean blocking) throws Exception {
        // Because the lists are cleared first, a failed parse leaves only the entries read before
        // the error.
        effectFilters.clear();
        overlayFilters.clear();
        return parseParams(basePath, blocking);
    }

    public static boolean reloadEffect(String basePath, boolean blocking) throws Exception {
        effectFilters.clear();
        overlayFilters.clear();
        return parseParams(basePath, blocking);
    }

    private static boolean parseParams(String basePath, boolean blocking) throws Exception {

        DYBeautyLog.debugTagged(TAG, "readFilterResource : effectFolder=" + basePath);

        String filterConfigName = basePath + File.separator + "params2.json";
        File file = new File(filterConfigName);
        // params2.json takes precedence when present; otherwise params.json is read, even if that
        // file does not exist either.
        if (!file.exists()) {
            filterConfigName = basePath + File.separator + "params.json";
        }
        String resp = FileUtil.readText(filterConfigName);

        // The text must parse as a JSON object; otherwise the constructor throws to the caller.
        JSONObject configJson = new JSONObject(resp);
        // True only when a filter_list was found. An obj without filter_list gives false, and the
        // top level is not checked in that case.
        boolean ret = false;
        if (configJson.has("obj")) {
            JSONObject data = configJson.getJSONObject("obj");
            if (data.has("filter_list")){
                JSONArray filterList = data.getJSONArray("filter_list");
                parseFilterList(filterList, basePath, blocking);
                ret = true;
            }
        } else if(configJson.has("filter_list")){
            JSONArray filterList = configJson.getJSONArray("filter_list");
            parseFilterList(filterList, basePath, blocking);
            ret = true;
        }

        return ret;
    }

    /**
     * Returns the shared list itself, so the next load clears and refills what an earlier caller
     * holds.
     */
    public static LinkedList<PointPair> getEffectFilters() {
        return effectFilters;
    }

    public static LinkedList<PointPair> getOverlayFilters() {
        return overlayFilters;
    }

    /**
     * Every key read with get* is required; a missing key throws JSONException and stops the loop.
     * Entries with unknown types are skipped.
     */
    private static void parseFilterList(JSONArray batchs, String basePath, boolean blocking) throws JSONException {
        for (int i = 0; i < batchs.length(); i++) {
            JSONObject item = batchs.getJSONObject(i);

            String type = item.getString("type");

            if (type.equalsIgnoreCase("d")) {
                FaceStickerConfig config = new FaceStickerConfig();
                config.type = "d";

                config.folderName = item.getString("folder_name");
                // Frames live in basePath/folderName, and frame files are looked up by name inside
                // that folder.
                config.path = basePath + "/" + config.folderName;
                config.frameCount = item.getInt("frames");
                config.frameDuration = item.getLong("frame_duration");
                config.leftIndex = item.getInt("left_index");
                config.rightIndex = item.getInt("right_index");
                config.width = item.getInt("width");
                config.height = item.getInt("height");
                config.scaleWidth = item.getInt("scale_width");
                config.alignX = item.getInt("align_x");
                config.alignY = item.getInt("align_y");
                JSONArray alignIndexes = item.getJSONArray("align_index_lst");
                config.alignIndexList = new int[alignIndexes.length()];
                for (int j = 0; j < alignIndexes.length(); j++) {
                    config.alignIndexList[j] = alignIndexes.getInt(j);
                }

                // The four optional fake_* values are packed into a FloatRect: left is the x
                // alignment, top the y alignment, right the scale width and bottom the rotation.
                // All four are read once fake_align_x exists, so the other three then become
                // required.
                FloatRect fakeInfo = null;
                if(item.has("fake_align_x")){
                    fakeInfo = new FloatRect();
                    fakeInfo.left = (float) item.getDouble("fake_align_x");
                    fakeInfo.top = (float) item.getDouble("fake_align_y");
                    fakeInfo.right = (float) item.getDouble("fake_scale_width");
                    fakeInfo.bottom = (float) item.getDouble("fake_rotation");
                }
                PointPair pair = new PointPair(config, fakeInfo);
                effectFilters.add(pair);
                continue;
            } else if(type.equalsIgnoreCase("v")){
                // With blocking set, overlay entries are left out entirely.
                if(blocking){
                    continue;
                }
                FaceStickerConfig config = new FaceStickerConfig();
                config.type = "v";

                config.folderName = item.getString("folder_name");
                config.path = basePath + "/" + config.folderName;
                config.frameCount = item.getInt("frames");
                config.frameDuration = item.getLong("frame_duration");
                config.width = item.getInt("width");
                config.height = item.getInt("height");
                // Overlay and "f" entries carry no extra info, so the second element of the pair
                // is null.
                PointPair pair = new PointPair(config, null);
                overlayFilters.add(pair);
                continue;
            } else if(type.equalsIgnoreCase("f")){
                FaceStickerConfig config = new FaceStickerConfig();
                config.type = "f";

                config.folderName = item.getString("folder_name");
                config.path = basePath + "/" + config.folderName;
                config.frameCount = item.getInt("frames");
                config.frameDuration = item.getLong("frame_duration");
                config.scale = (float)item.getDouble("scale");
                config.transX = (float)item.getDouble("trans_x");
                config.transY = (float)item.getDouble("trans_y");

                JSONArray alignIndexes = item.getJSONArray("align_index_lst");
                config.alignIndexList = new int[alignIndexes.length()];
                for (int j = 0; j < alignIndexes.length(); j++) {
                    config.alignIndexList[j] = alignIndexes.getInt(j);
                }
                PointPair pair = new PointPair(config, null);
                effectFilters.add(pair);
                continue;
            }
        }

    }

}
