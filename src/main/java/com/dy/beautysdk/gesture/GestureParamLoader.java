/*
 * Reads one gesture effect description from the params.json file inside a pack folder into a
 * GestureParams.
 */
package com.dy.beautysdk.gesture;

import com.dy.beautysdk.DYBeautyLog;
import com.dy.beautysdk.util.FileUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Description:  参数加载</p>
 */
public class GestureParamLoader {

    private static final String TAG = "DYGLGestureHelper";

    /**
     * Returns null when params.json is missing, or when its type is neither g nor gb (case
     * ignored). It also returns null, after logging, when any key read here is missing or has the
     * wrong type; every key is required. Example: filePath "/a/pack" with folder_name "fx" gives
     * folderPath "/a/pack/fx" where the separator is '/'.
     */
    public static GestureParams load(String filePath) {
        String paramsFilePath = filePath + File.separator + "params.json";
        File file = new File(paramsFilePath);
        if(!file.exists()){
            return null;
        }
        try {
            String content = FileUtil.readText(paramsFilePath);
            JSONObject jsonObject = new JSONObject(content);
            String type = jsonObject.getString("type");
            if (!type.equalsIgnoreCase("g") && !type.equalsIgnoreCase("gb"))
                return null;
            GestureParams gestureParam = new GestureParams();
            gestureParam.folderName = jsonObject.getString("folder_name");
            gestureParam.folderPath = filePath + File.separator + gestureParam.folderName;
            gestureParam.name = jsonObject.getString("name");
            // Stored as written in the file, so its case is kept.
            gestureParam.type = jsonObject.getString("type");
            gestureParam.frames = jsonObject.getInt("frames");
            gestureParam.scale = (float) jsonObject.getDouble("scale");
            gestureParam.transX = (float) jsonObject.getDouble("trans_x");
            gestureParam.transY = (float) jsonObject.getDouble("trans_y");
            gestureParam.transZ = (float) jsonObject.getDouble("trans_z");
            JSONArray jsonArray = jsonObject.getJSONArray("align_index_lst");
            gestureParam.alignIndexes = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); ++i) {
                gestureParam.alignIndexes[i] = jsonArray.getInt(i);
            }
            gestureParam.duration = jsonObject.getLong("duration");
            gestureParam.frameDuration = jsonObject.getLong("frame_duration");
            return gestureParam;
        } catch (Exception e) {
            DYBeautyLog.errorTagged(TAG,"DYGLGestureHelper:"+e);
        }
        return null;
    }
}
