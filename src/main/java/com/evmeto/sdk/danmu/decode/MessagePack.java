/*
 * Copies values from a decoded message map into typed beans, one static populate method per
 * message kind, each filling the bean passed in and returning that same bean. Most fields are
 * plain lookups, and absent keys leave null unless a default such as "0", "1" or "" is given. Some
 * escaped values are turned back by replacing "@S" with "/" and "@A" with "@".
 * populateUserEnterBean also splits list values and nested effect records, using splitToMap to
 * turn "key@=value" fragments into maps. The input maps are only read, never written.
 */
package com.evmeto.sdk.danmu.decode;

import android.text.TextUtils;

import com.evmeto.lib.xdanmuku.bean.AdminBean;
import com.evmeto.lib.xdanmuku.bean.AnbcBean;
import com.evmeto.lib.xdanmuku.bean.EffectBean;
import com.evmeto.lib.xdanmuku.bean.ErrorBean;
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
import com.evmeto.sdk.danmu.decode.utils.MessagePackHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@Deprecated
public class MessagePack {

    /**
     * 房间内提示
     *
     * @param roomIllegalNotifyBean
     * @param map
     * @return
     */
    public static RoomIllegalNotifyBean populateRoomIllegalNotifyBean(RoomIllegalNotifyBean roomIllegalNotifyBean, HashMap<String, String> map) {
        // Only content gets a default ("") when absent; the other fields stay null.
        roomIllegalNotifyBean.rid = map.get("rid");
        roomIllegalNotifyBean.setIi(map.get("ii"));
        roomIllegalNotifyBean.content = map.get("content") == null ? "" : map.get("content");
        roomIllegalNotifyBean.timestamp = map.get("timestamp");
        roomIllegalNotifyBean.now = map.get("now");
        return roomIllegalNotifyBean;
    }

    /**
     * Some keys are renamed: level fills lever, srg fills rg and spg fills pg. gt, ct and bg
     * default to "0", and eid and ic default to "".
     */
    public static GiftBroadcastBean populateGiftBroadcastBean(GiftBroadcastBean giftBroadcastBean, HashMap<String, String> map) {
        giftBroadcastBean.gfid = map.get("gfid");
        giftBroadcastBean.gfcnt = map.get("gfcnt");
        giftBroadcastBean.hits = map.get("hits");
        giftBroadcastBean.sid = map.get("sid");
        giftBroadcastBean.src_ncnm = map.get("src_ncnm");
        giftBroadcastBean.dw = map.get("dw");
        giftBroadcastBean.lever = map.get("level");
        giftBroadcastBean.rpid = map.get("rpid");
        giftBroadcastBean.setSlt(map.get("slt"));
        giftBroadcastBean.setElt(map.get("elt"));

        giftBroadcastBean.rg = map.get("srg");
        giftBroadcastBean.pg = map.get("spg");
        giftBroadcastBean.gt = map.get("gt") != null
                ? map.get("gt") : "0";
        // Only "@S" is turned back into "/" here; "@A" sequences are left as they are.
        giftBroadcastBean.ic = map.get("ic") == null ? "" : map.get("ic").replaceAll("@S", "/");
        giftBroadcastBean.ct = map.get("ct") != null ?
                map.get("ct") : "0";
        giftBroadcastBean.eid = map.get("eid") != null ? map.get("eid") : "";
        giftBroadcastBean.bg = map.get("bg") != null ? map.get("bg") : "0";
        // ail is handed to MessagePackHelper.splitMessage unchanged, including null when the key
        // is absent.
        giftBroadcastBean.ail = MessagePackHelper.splitMessage(map.get("ail"));
        return giftBroadcastBean;
    }

    /**
     * 房间信息
     *
     * @param roomBean
     * @param map
     */
    public static RoomBean populateRoomBean(RoomBean roomBean, HashMap<String, String> map) {
        // Renamed keys: username fills useName, ill_ct fills illegal_warning_content (default ""),
        // ill_ts fills illegal_timestamp and userid fills oid. is_union_login defaults to "".
        roomBean.useName = map.get("username");
        roomBean.roomGroup = map.get("roomgroup");
        roomBean.npv = map.get("npv");
        roomBean.pg = map.get("pg");
        roomBean.is_illegal = map.get("is_illegal");
        roomBean.illegal_warning_content = map.get("ill_ct") != null ? map.get("ill_ct") : "";
        roomBean.illegal_timestamp = map.get("ill_ts");
        roomBean.now = map.get("now");
        roomBean.is_union_login = map.get("is_union_login") != null ?
                map.get("is_union_login") : "";
        roomBean.sceneId = map.get("sceneid");
        roomBean.oid = map.get("userid");
        return roomBean;
    }

    /**
     * 直播状态
     *
     * @param liveStatusBean
     * @param map
     */
    public static LiveStatusBean populateLiveStatusBean(LiveStatusBean liveStatusBean, HashMap<String, String> map) {
        // rid fills roomID, ss fills liveStatus and endtime fills endTime; absent keys leave null.
        liveStatusBean.roomID = map.get("rid");
        liveStatusBean.liveStatus = map.get("ss");
        liveStatusBean.code = map.get("code");
        liveStatusBean.endTime = map.get("endtime");
        liveStatusBean.rt = map.get("rt");
        liveStatusBean.rtv = map.get("rtv");
        return liveStatusBean;
    }

    /**
     * 房间人数
     *
     * @param keepLiveBean
     * @param map
     */
    public static KeepLiveBean populateKeepLiveBean(KeepLiveBean keepLiveBean, HashMap<String, String> map) {
        // Each field takes the value of the key with the same name, or null.
        keepLiveBean.uc = map.get("uc");
        keepLiveBean.rap = map.get("rap");
        keepLiveBean.hot = map.get("hot");
        keepLiveBean.ahot = map.get("ahot");
        return keepLiveBean;
    }

    /**
     * 出错
     *
     * @param errorBean
     * @param map
     */
    public static ErrorBean populateErrorBean(ErrorBean errorBean, HashMap<String, String> map) {
        // All seven fields copy the key of the same name and stay null when it is absent.
        errorBean.code = map.get("code");
        errorBean.ip = map.get("ip");
        errorBean.port = map.get("port");
        errorBean.gs = map.get("gs");
        errorBean.status = map.get("status");
        errorBean.retry = map.get("retry");
        errorBean.dip = map.get("dip");
        return errorBean;
    }

    /**
     * @param rankUpBean
     * @param map 等级提升
     */
    public static RankUpBean populateRankUpBean(RankUpBean rankUpBean, HashMap<String, String> map) {
        // rg and pg default to "1", while gt, level and ct default to "0".
        rankUpBean.rid = map.get("rid");
        rankUpBean.drid = map.get("drid");
        rankUpBean.rt = map.get("rt");
        rankUpBean.bt = map.get("bt");
        rankUpBean.sz = map.get("sz");
        rankUpBean.uid = map.get("uid");
        rankUpBean.nk = map.get("nk");
        rankUpBean.rkt = map.get("rkt");
        rankUpBean.rn = map.get("rn");
        rankUpBean.ri = map.get("ri");
        rankUpBean.rg = map.get("rg") != null ? map.get("rg") : "1";
        rankUpBean.pg = map.get("pg") != null ? map.get("pg") : "1";
        rankUpBean.gt = map.get("gt") != null ? map.get("gt") : "0";
        String iconText = map.get("icon") != null ? map.get("icon") : "";
        // The icon is unescaped with "@A" first, then "@S", so "x@Sy@Az" becomes "x/y@z". A
        // missing icon becomes "".
        rankUpBean.icon = iconText.replaceAll("@A", "@").replaceAll("@S", "/");
        rankUpBean.level = map.get("level") != null ? map.get("level") : "0";
        rankUpBean.ct = map.get("ct") != null ? map.get("ct") : "0";
        return rankUpBean;
    }

    /**
     * 用户进入聊天等级
     *
     * @param userEnterBean
     * @param mData
     */
    public static UserEnterBean populateUserEnterBean(UserEnterBean userEnterBean, HashMap<String, String> mData) {
        String temps = null;
        // The whole map is kept on the bean next to the fields picked from it.
        userEnterBean.mData = mData;
        // Renamed keys: nn fills nickName, str fills strength, gt fills medalLev (default "0") and
        // cbid fills clubId (default ""). ct defaults to "0" and ic has "@S" turned into "/".
        userEnterBean.nickName = mData.get("nn");
        userEnterBean.strength = mData.get("str");
        userEnterBean.ct = mData.get("ct") != null ?
                mData.get("ct") : "0";
        userEnterBean.medalLev = mData.get("gt") != null ? mData.get("gt") : "0";
        userEnterBean.level = mData.get("level");
        userEnterBean.ic = mData.get("ic") != null ? mData.get("ic").replaceAll("@S", "/") : "";
        userEnterBean.roomID = mData.get("rid");
        userEnterBean.nl = mData.get("nl");
        userEnterBean.ceid = mData.get("ceid");
        userEnterBean.ol = mData.get("ol");
        userEnterBean.gpn = mData.get("gpn");
        userEnterBean.igp = mData.get("igp");
        userEnterBean.tid = mData.get("tid");
        userEnterBean.gtp = mData.get("gtp");
        userEnterBean.vgpn = mData.get("vgpn");
        userEnterBean.vigp = mData.get("vigp");
        userEnterBean.vtid = mData.get("vtid");
        userEnterBean.vgtp = mData.get("vgtp");
        userEnterBean.clubId = mData.get("cbid") != null ? mData.get("cbid") : "";
        userEnterBean.fl = mData.get("fl");
        // he must be longer than two characters. Its last two are cut before splitting on "@S", so
        // "a@Sb@S" gives [a, b]; shorter or empty values leave he null.
        if (!TextUtils.isEmpty(mData.get("he")) && mData.get("he").length() > 2) {
            temps = mData.get("he");
            temps = temps.substring(0, temps.length() - 2);
            userEnterBean.he = new ArrayList<String>(Arrays.asList(temps.split("@S")));
        } else {
            userEnterBean.he = null;
        }


        // ail is cut and split the same way as he.
        if (!TextUtils.isEmpty(mData.get("ail")) && mData.get("ail").length() > 2) {
            temps = mData.get("ail");
            temps = temps.substring(0, temps.length() - 2);
            userEnterBean.ail = new ArrayList<String>(Arrays.asList(temps.split("@S")));
        } else {
            userEnterBean.ail = null;
        }


        //  eid	BigDecimal	是	6062243	进场特效ID
        //  etp	int	是	2	进场特效类型
        //  sc	string	是	1|1|1	进场说话色数据(最多三种变色方式)
        //  ef	string	是	进场特效链接
        if (TextUtils.isEmpty(mData.get("el"))) {
            userEnterBean.el = null;
        } else {
            // el is unescaped, its last two characters are dropped, and it is split into records
            // on "//" and into fields on "/". For example, "eid@A=1@Setp@A=2@S@S" becomes
            // "eid@=1/etp@=2//", then the record "eid@=1/etp@=2", then eid=1 and etp=2.
            String el = mData.get("el") != null ? mData.get("el") : "";
            el = el.replaceAll("@A", "@").replaceAll("@S", "/").replaceAll("@A", "@");
            el = el.substring(0, el.length() - 2);
            String[] array = el.split("//");
            ArrayList<EffectBean> effectList = new ArrayList<>();
            for (String temp : array) {
                HashMap<String, String> map = splitToMap(temp.split("/"));
                // Fields missing from a record stay null on its EffectBean, and one bean is added
                // for each record.
                EffectBean effectBean = new EffectBean();
                effectBean.eid = map.get("eid");
                effectBean.etp = map.get("etp");
                effectBean.sc = map.get("sc");
                effectBean.ef = map.get("ef");
                effectList.add(effectBean);
            }
            userEnterBean.el = effectList;
        }

        return userEnterBean;
    }

    /**
     * 发其他消息
     *
     * @param adminBean
     * @param map
     */
    public static AdminBean populateAdminBean(AdminBean adminBean, HashMap<String, String> map) {
        // adnick fills nickname; absent keys leave null.
        adminBean.rescode = map.get("rescode");
        adminBean.group = map.get("group");
        adminBean.nickname = map.get("adnick");
        return adminBean;
    }

    /***
     * 发超级弹幕之后的请求回调
     * @param superBannResBean
     * @param map
     * @return
     */
    public static SuperBannResBean populateSuperBannResBean(SuperBannResBean superBannResBean, HashMap<String, String> map) {
        superBannResBean.ret = map.get("ret");//err code
        superBannResBean.uid = map.get("uid");
        // uname fills nickname.
        superBannResBean.nickname = map.get("uname");
        return superBannResBean;
    }

    /**
     * Keeps only the first two parts of each split, so "eid@=7" gives eid=7. A fragment with no
     * "@=" adds nothing, and neither does an empty value such as "sc@=", since split drops
     * trailing empty strings. Later duplicate keys overwrite earlier ones.
     */
    public static HashMap<String, String> splitToMap(String[] message) {
        HashMap<String, String> messageMap = new HashMap<String, String>();
        for (String temp : message) {
            String[] items = temp.split("@=");
            if (items.length > 1) {
                messageMap.put(items[0], items[1] != null ? items[1] : "");
            }
        }
        return messageMap;
    }

    /**
     * uic, gvnk and gvuid are assigned only when present, so a reused bean keeps their earlier
     * values when those keys are absent; the other fields are always overwritten.
     */
    public static AnbcBean populateAnbcBean(AnbcBean anbcBean, HashMap<String, String> map) {
        String text;
        anbcBean.bt = map.get("bt");
        anbcBean.uid = map.get("uid");
        anbcBean.unk = map.get("unk");
        if (map.get("uic") != null) {
            text = map.get("uic");
            // uic is unescaped "@A" first, then "@S", as in populateRankUpBean.
            text = text.replaceAll("@A", "@").replaceAll("@S", "/");
            anbcBean.uic = text;
        }
        anbcBean.drid = map.get("drid");
        anbcBean.donk = map.get("donk");
        anbcBean.nl = map.get("nl");
        anbcBean.ts = map.get("ts");
        anbcBean.hrp = map.get("hrp");
        anbcBean.fov = map.get("fov");
        if (map.get("gvnk") != null) {
            anbcBean.gvnk = map.get("gvnk");
        }
        if (map.get("gvuid") != null) {
            anbcBean.gvuid = map.get("gvuid");
        }
        return anbcBean;
    }

    /**
     * {"type":"upbc","pu":"912","lev":"10"}
     *
     * @param upbcBean
     * @param map
     * @return
     */
    public static UpbcBean populateUpbcBean(UpbcBean upbcBean, HashMap<String, String> map) {
        // Both values stay strings; absent keys leave null.
        upbcBean.pu = map.get("pu");
        upbcBean.lev = map.get("lev");
        return upbcBean;
    }

    /**
     * Follows populateAnbcBean without ts, hrp and fov. uic, gvnk and gvuid are set only when
     * present, with uic unescaped first.
     */
    public static RnewbcBroadcastBean populateRnewbcBroadcastBean(RnewbcBroadcastBean rnewbcBroadcastBean, HashMap<String, String> map) {
        String text;
        rnewbcBroadcastBean.bt = map.get("bt");
        rnewbcBroadcastBean.uid = map.get("uid");
        rnewbcBroadcastBean.unk = map.get("unk");
        if (map.get("uic") != null) {
            text = map.get("uic");
            text = text.replaceAll("@A", "@").replaceAll("@S", "/");
            rnewbcBroadcastBean.uic = text;
        }
        rnewbcBroadcastBean.drid = map.get("drid");
        rnewbcBroadcastBean.donk = map.get("donk");
        rnewbcBroadcastBean.nl = map.get("nl");
        if (map.get("gvnk") != null) {
            rnewbcBroadcastBean.gvnk = map.get("gvnk");
        }
        if (map.get("gvuid") != null) {
            rnewbcBroadcastBean.gvuid = map.get("gvuid");
        }
        return rnewbcBroadcastBean;
    }

}
