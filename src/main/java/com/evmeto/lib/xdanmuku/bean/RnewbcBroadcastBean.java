/*
 * RNEWBC bean with no field defaults, filled from a decoded map by MessagePack and used as the
 * source that AnbcBean.obtainNewAnbcBean copies into an ANBC bean.
 */
package com.evmeto.lib.xdanmuku.bean;

import com.evmeto.lib.xdanmuku.utils.Response;
import com.evmeto.sdk.danmu.decode.MessagePack;

import java.io.Serializable;
import java.util.HashMap;

public class RnewbcBroadcastBean extends Response implements Serializable {
    public String drid;//房间号
    public String gvuid;//赠送者uid
    public String gvnk;//赠送者昵称
    public String uid;//被赠送者uid
    public String unk;//被赠送者昵称
    public String nl;//贵族等级
    public String bt;//开通/续费/自动续费
    public String uic;//用户头像图片
    public String donk;//盾牌文案

    /**
     * Sets only the type and leaves all nine fields null.
     */
    public RnewbcBroadcastBean() {
        mType = Type.RNEWBC;
    }

    public RnewbcBroadcastBean(HashMap<String, String> packData) {
        super(packData);
        mType = Type.RNEWBC;
        MessagePack.populateRnewbcBroadcastBean(this,packData);
    }
}
