/*
 * Builds an analytics payload and sends it through the shared point manager. Each public report
 * method obtains a fresh DotExt and fills in the application name from the SDK's initial third id.
 * Some methods also add room, category or business-name fields before handing the payload to
 * sendDot. The two helpers turn a room bean into the string ids the room methods take.
 */
package com.evmeto.livesdk.dot;

import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.base.api.bean.RoomItemInfoBean;
import com.evmeto.sdk.dot2.DYPointManager;
import com.evmeto.sdk.dot2.DotExt;

public class OneKeyDotUtils {

    public static void reportEvent(String eventId) {
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("_appli_name", DouyuLiveSDK.getInitialKeyThirdId());
        sendDot(eventId, dotExt);
    }

    public static void reportRoomEvent(String eventId, String cateId, String roomId) {
        DotExt dotExt = DotExt.obtain();
        dotExt.set_room_id(roomId);
        dotExt.set_cate_id(cateId);
        dotExt.putExt("_appli_name", DouyuLiveSDK.getInitialKeyThirdId());
        sendDot(eventId, dotExt);
    }

    public static void reportEventWithBName(String eventId, String bName) {
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("_appli_name", DouyuLiveSDK.getInitialKeyThirdId());
        dotExt.putExt("_b_name", bName);
        sendDot(eventId, dotExt);
    }

    public static void reportRoomEventWithBName(String eventId, String bName, String cateId, String roomId) {
        DotExt dotExt = DotExt.obtain();
        dotExt.putExt("_appli_name", DouyuLiveSDK.getInitialKeyThirdId());
        dotExt.putExt("_b_name", bName);
        dotExt.set_room_id(roomId);
        dotExt.set_cate_id(cateId);
        sendDot(eventId, dotExt);
    }

    /**
     * Every report path ends here, so a change to delivery needs to be made only once.
     */
    private static void sendDot(String eventId, DotExt dotExt) {
        DYPointManager.getInstance().trackEvent(eventId, dotExt);
    }

    /**
     * A null bean yields "0" rather than null, so cateIdOf(null) returns "0". Otherwise cid1 is
     * turned into a string by String.valueOf.
     */
    public static String cateIdOf(RoomItemInfoBean bean) {
        return bean == null ? "0" : String.valueOf(bean.getCid1());
    }


    /**
     * Same null rule as cateIdOf, applied to the room id.
     */
    public static String roomIdOf(RoomItemInfoBean bean) {
        return bean == null ? "0" : String.valueOf(bean.getRid());
    }
}
