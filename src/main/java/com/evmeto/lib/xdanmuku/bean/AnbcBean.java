/*
 * Bean of type ANBC, built either from a decoded message map through MessagePack or by copying a
 * RnewbcBroadcastBean in obtainNewAnbcBean, which yields an ANBC bean flagged with isRnewbcBean.
 */
package com.evmeto.lib.xdanmuku.bean;

import com.evmeto.lib.xdanmuku.utils.Response;
import com.evmeto.sdk.danmu.decode.MessagePack;

import java.io.Serializable;
import java.util.HashMap;

public class AnbcBean extends Response implements Serializable {
    public static final String BARRAGE_TYPE = "anbc";

    public static final String BORADCAST_OPEN = "1";//开通
    public static final String BROADCAST_SINGLE_ROOM_TYPE = "2";
    public static final String BROADCAST_ALL_ROOM_TYPE = "1";

    public String drid;//房间号
    public String gvuid;//赠送者uid
    public String gvnk;//赠送者昵称
    public String uid;//被赠送者uid
    public String unk;//被赠送者昵称
    public String nl;//贵族等级
    public String bt;//开通/续费类型 1 开通 2 续费 3 自动续费
    public String uic;//用户头像图片
    public String donk;//盾牌文案
    public String hrp;//拥有则值为1，不拥有则值为0
    public String ts;//时间戳
    public String fov;
    /**
     * True only for beans made by obtainNewAnbcBean, so callers can tell converted beans from ones
     * decoded as ANBC.
     */
    public boolean isRnewbcBean = false;

    public AnbcBean(HashMap<String, String> packData) {
        super(packData);
        mType = Type.ANBC;
        MessagePack.populateAnbcBean(this, packData);
    }

    /**
     * Sets only the type; every field stays null until obtainNewAnbcBean copies values in.
     */
    public AnbcBean(String dy) {
        mType = Type.ANBC;
    }

    /**
     * Copies all nine fields of the source bean; hrp is fixed at "0" and ts is the local clock in
     * milliseconds as text, since the source has neither, while fov stays null.
     */
    public static AnbcBean obtainNewAnbcBean(RnewbcBroadcastBean bean) {
        AnbcBean anbcBean = new AnbcBean("");
        anbcBean.isRnewbcBean = true;
        anbcBean.bt = bean.bt;
        anbcBean.donk = bean.donk;
        anbcBean.drid = bean.drid;
        anbcBean.hrp = "0";
        anbcBean.nl = bean.nl;
        anbcBean.ts = String.valueOf(System.currentTimeMillis());
        anbcBean.uic = bean.uic;
        anbcBean.uid = bean.uid;
        anbcBean.unk = bean.unk;
        anbcBean.gvnk = bean.gvnk;
        anbcBean.gvuid = bean.gvuid;
        return anbcBean;
    }


}
