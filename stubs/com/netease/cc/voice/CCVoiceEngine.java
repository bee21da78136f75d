// Stand-in for the CC voice engine SDK (native, not in this project), reached by reflection from
// CCMiniAdapter. It keeps a started flag and the last value set for each control command, and
// reports them; it carries no audio.
package com.netease.cc.voice;

import android.content.Context;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CCVoiceEngine {

    private static boolean started;
    private static final Map<String, Integer> CONTROLS = new LinkedHashMap<>();

    public static Integer StartCCMini(Context context, boolean debug) {
        if (context == null) {
            return null;
        }
        started = true;
        return 0;
    }

    public static void CloseCCMini() {
        started = false;
        CONTROLS.clear();
    }

    public static JNIRetObject ControlMini(String command, int param) {
        if (!started) {
            return new JNIRetObject(-1, "not started");
        }
        CONTROLS.put(command, param);
        return new JNIRetObject(0, command + "=" + param);
    }

    public static JNIRetObject GetJsonData() {
        JSONObject json = new JSONObject();
        try {
            json.put("started", started);
            for (Map.Entry<String, Integer> control : CONTROLS.entrySet()) {
                json.put(control.getKey(), control.getValue());
            }
        } catch (Exception e) {
            return new JNIRetObject(-1, e.toString());
        }
        return new JNIRetObject(started ? 0 : -1, json.toString());
    }
}
