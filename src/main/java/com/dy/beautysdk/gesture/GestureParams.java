/*
 * Holds one gesture effect's settings as GestureParamLoader fills them from params.json. It writes
 * them back out as JSON with the same keys, or as a readable string. In GestureGroupFilter, type
 * "gb" routes the effect to dynamicFilter and any other type to staticFilter.
 */
package com.dy.beautysdk.gesture;

import android.util.Log;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description:  参数</p>
 */
public class GestureParams {

    /**
     * Display name; GestureGroupFilter passes it to the callback's onShow when the gesture is
     * first shown.
     */
    public String name;

    /**
     * g 或者 gb
     */
    public String type;

    /**
     * 所属文件夹名称
     */
    public String folderName;

    /**
     * 所属文件夹路径
     */
    public String folderPath;

    /**
     * 对齐索引列表
     */
    public int[] alignIndexes;

    /**
     * 贴图总的纹理张数
     */
    public int frames;

    /**
     * 贴图缩放比例
     */
    public float scale;

    /**
     * 贴图位置在X轴平移量
     */
    public float transX;

    /**
     * 贴图位置在Y轴平移量
     */
    public float transY;

    /**
     * 贴图位置在Z轴平移量
     */
    public float transZ;

    /**
     * 特效动画播放持续时长
     */
    public long duration;

    /**
     * 特效动画播放每帧之间时间间隔
     */
    public long frameDuration;

    /**
     * Builds JSON with the keys GestureParamLoader reads, but leaves out folderPath and writes
     * align_index_lst only when alignIndexes has entries. Float fields are stored as doubles. A
     * JSONException is logged, and the object built up to that point is returned.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("type", type);
            jsonObject.put("folder_name", folderName);
            jsonObject.put("frames", frames);
            jsonObject.put("scale", scale);
            jsonObject.put("trans_x", transX);
            jsonObject.put("trans_y", transY);
            jsonObject.put("trans_z", transZ);
            jsonObject.put("duration", duration);
            jsonObject.put("frame_duration", frameDuration);
            if (alignIndexes != null && alignIndexes.length > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < alignIndexes.length; i++) {
                    jsonArray.put(alignIndexes[i]);
                }
                jsonObject.put("align_index_lst", jsonArray);
            }
        } catch (JSONException e) {
            Log.e("DYGLGestureParam", "" + e);
        }
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        // Uses the JSON-style key names plus folder_path; Arrays.toString prints null when
        // alignIndexes is null.
        return "DYGLGestureParam{" +
                "folder_path='" + folderPath + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", folder_name='" + folderName + '\'' +
                ", alignIndexLst=" + Arrays.toString(alignIndexes) +
                ", frames=" + frames +
                ", scale=" + scale +
                ", trans_x=" + transX +
                ", trans_y=" + transY +
                ", trans_z=" + transZ +
                ", duration=" + duration +
                ", frame_duration=" + frameDuration +
                '}';
    }
}
