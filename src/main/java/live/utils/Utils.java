package live.utils;

import com.dy.beautysdk.util.FileUtil;

import org.json.JSONObject;

import live.dymobileapi.ImageBean;

/** Package JSON and image helpers for the makeup model; the work is FileUtil's. */
public class Utils {

    /** True when dir/params.json holds an "obj" object. */
    public static boolean checkJson(String dir) {
        String text = FileUtil.readTextInDir(dir, "params.json");
        try {
            return text != null && new JSONObject(text).optJSONObject("obj") != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getJsonStringFromPath(String dir, String file) {
        return FileUtil.readTextInDir(dir, file);
    }

    public static String getStringFromJson(String json, String key) {
        return FileUtil.getJsonString(json, key);
    }

    public static ImageBean getByteFromPath(String path) {
        return FileUtil.loadImageBean(path);
    }
}
