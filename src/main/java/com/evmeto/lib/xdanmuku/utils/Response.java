/*
 * Base class for decoded danmu messages: it keeps the raw key/value map and a Type tag. The Type
 * enum pairs each message name with a bean class and builds beans reflectively through that
 * class's public HashMap constructor, which each subclass uses to populate its fields. instanceOf
 * turns a message name string into the matching bean, with a plain Response as fallback.
 */
package com.evmeto.lib.xdanmuku.utils;

import com.evmeto.lib.xdanmuku.bean.AdminBean;
import com.evmeto.lib.xdanmuku.bean.AnbcBean;
import com.evmeto.lib.xdanmuku.bean.ErrorBean;
import com.evmeto.lib.xdanmuku.bean.FaceEffectGiftBean;
import com.evmeto.lib.xdanmuku.bean.GiftBroadcastBean;
import com.evmeto.lib.xdanmuku.bean.KeepLiveBean;
import com.evmeto.lib.xdanmuku.bean.LiveStatusBean;
import com.evmeto.lib.xdanmuku.bean.RankUpBean;
import com.evmeto.lib.xdanmuku.bean.RnewbcBroadcastBean;
import com.evmeto.lib.xdanmuku.bean.RoomBean;
import com.evmeto.lib.xdanmuku.bean.RoomIllegalNotifyBean;
import com.evmeto.lib.xdanmuku.bean.SuperBannResBean;
import com.evmeto.lib.xdanmuku.bean.UpbcBean;
import com.evmeto.lib.xdanmuku.bean.UserEnterBean;

import java.util.HashMap;
import java.util.Locale;

@Deprecated
public class Response {

    public HashMap<String, String> mData;
    public Type mType = Type.NONE;

    public Response(HashMap<String, String> data) {
        mData = data;
    }

    /**
     * Locale.US keeps the upper-casing independent of the device locale, so "rii" becomes "RII"
     * and not a dotted-I form that would miss the constant; e.g. "loginres" resolves to LOGINRES
     * and a RoomBean.
     */
    public static Response instanceOf(String type, HashMap<String, String> data) {
        try {
            Type inst = Type.valueOf(type.toUpperCase(Locale.US));
            return inst.getInstance(data);
        } catch (Exception e) {
        }
        // Reached when the name is null or matches no constant, since valueOf then throws and the
        // exception is ignored; the result keeps the data with mType NONE. If getInstance itself
        // returns null, that null is returned instead.
        return new Response(data);
    }

    public Response() {
    }

    @Override
    public String toString() {
        // Prints the tag and raw map, e.g. "NONE....data:null" for a no-arg Response.
        return mType.name() + "...." + (mData == null ? "data:null" : mData.toString());
    }

    public enum Type {

        // enum constants
        NONE(Response.class), ERROR(ErrorBean.class), LOGINRES(RoomBean.class), RSS(LiveStatusBean.class), UENTER(UserEnterBean.class), KEEPLIVE(KeepLiveBean.class),
        DGN(GiftBroadcastBean.class), RII(RoomIllegalNotifyBean.class), SETADMINRES(AdminBean.class), RANKUP(RankUpBean.class), GBMRES(SuperBannResBean.class),
        ANBC(AnbcBean.class), BGD(FaceEffectGiftBean.class), UPBC(UpbcBean.class), RNEWBC(RnewbcBroadcastBean.class);

        private Type(Class<? extends Response> cls) {
            mResponseCls = cls;
        }

        private Class<? extends Response> mResponseCls;

        /**
         * Any reflective failure, including a missing public HashMap constructor or an exception
         * thrown by it, yields null rather than an exception.
         */
        public Response getInstance(HashMap<String, String> data) {
            try {
                return mResponseCls.getConstructor(HashMap.class).newInstance(data);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
