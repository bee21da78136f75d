/*
 * One tracked event, serialized as JSON both for upload and for the SharedPreferences cache.
 * getDot splits a three-part dotted key into the action code and two short numeric fields. It then
 * stamps device, install, version, time, session and network values, and copies the caller's
 * DotExt fields before recycling it. getKey rebuilds the dotted key, which is kept out of the
 * JSON, and equality compares the full toString text.
 */
package com.evmeto.sdk.dot2;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.annotation.JSONField;
import com.evmeto.lib.utils.DYNetUtils;

import java.io.Serializable;

public class Dot implements Serializable {
    public String d;
    public String i;
    public String ac;
    /**
     * e and t are parsed from the second and third key parts; DotFlow matches e against the
     * EventId constants.
     */
    public short e;
    public short t;
    public String ver;
    public long ot;
    public String sid;
    public String net;

    public String r;
    public String cha;
    public String u;
    public String ru;
    public String cid;
    public String tid;
    public String chid;
    public String p;
    public String dur;
    public String pac;
    /**
     * Takes the DotExt's map by reference; recycle only nulls the DotExt's own field, so the dot
     * keeps the map.
     */
    public ArrayMap<String, String> ext;

    private Dot() {
    }

    public static Dot getDot(SessionObserver sessionObserver, String key, DotExt dotExt,
                             String deviceId, String installId, String version, long occurTime) {
        try {
            String[] keys;
            // For example, "100.5.1" gives ac "100", e 5 and t 1, while "100.5" and "a.b.c.d"
            // return null.
            if ((keys = getKeys(key)) == null) return null;
            Dot dot = new Dot();
            dot.d = deviceId;
            dot.i = installId;
            dot.ac = keys[0];
            dot.e = Short.parseShort(keys[1]);
            dot.t = Short.parseShort(keys[2]);
            dot.ver = version;
            dot.ot = occurTime;
            dot.sid = sessionObserver == null ? null : sessionObserver.getSessionId();
            dot.net = DYNetUtils.getNetworkType();
            if (dotExt != null) {
                dot.r = dotExt.r;
                dot.cha = dotExt.cha;
                dot.u = dotExt.u;
                dot.ru = dotExt.ru;
                dot.cid = dotExt.cid;
                dot.tid = dotExt.tid;
                dot.chid = dotExt.chid;
                dot.p = dotExt.p;
                dot.dur = dotExt.dur;
                dot.pac = dotExt.pac;
                dot.ext = dotExt.getExt();

                // Runs only after every field is copied, and only when the key parsed, so an ext
                // passed with a bad key never goes back to the pool.
                dotExt.recycle();
            }
            return dot;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Kept out of JSON, so the key is not sent or cached as a field. e and t print as numbers, so
     * a key given as "100.05.1" comes back as "100.5.1".
     */
    @JSONField(serialize = false)
    public String getKey(){
        return ac + "." + e + "." + t;
    }
    private static String[] getKeys(String key) {
        if (key == null || !key.contains(".")) {
            return null;
        }
        // split takes a regex, hence the escaped dot. It also drops trailing empty parts, so
        // "a.b." has two parts and is rejected.
        String[] keys = key.split("\\.");
        if (keys.length != 3) {
            return null;
        }
        return keys;
    }

    @Override
    public String toString() {
        return "Dot{" +
                "d='" + d + '\'' +
                ", i='" + i + '\'' +
                ", ac='" + ac + '\'' +
                ", e=" + e +
                ", t=" + t +
                ", ver='" + ver + '\'' +
                ", ot=" + ot +
                ", sid=" + sid +
                ", net=" + net +
                ", r='" + r + '\'' +
                ", cha='" + cha + '\'' +
                ", u='" + u + '\'' +
                ", ru='" + ru + '\'' +
                ", cid='" + cid + '\'' +
                ", tid='" + tid + '\'' +
                ", chid='" + chid + '\'' +
                ", p='" + p + '\'' +
                ", dur='" + dur + '\'' +
                ", pac='" + pac + '\'' +
                ", ext='" + ext + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if ( !(obj instanceof Dot)) return false;
        Dot other = (Dot)obj;

        return TextUtils.equals(other.toString(), this.toString());
    }

    interface EventId {
        short EVENT_PAGE_ENTER = 1;
        short EVENT_PAGE_EXIT = 2;
        short EVENT_PAGE_STAY = 4;
        short EVENT_PAGE_SCROLL = 3;
        short EVENT_CLICK = 5;
        short EVENT_EXPOSE = 6;
        short EVENT_SWITCH = 7;
        short EVENT_INPUT = 8;
        short EVENT_CUSTOM = 9;
    }

    interface Type {
        short TYPE_NATIVE = 1;
        short TYPE_CLIENT = 2;
        short TYPE_WEB = 4;
    }
}
