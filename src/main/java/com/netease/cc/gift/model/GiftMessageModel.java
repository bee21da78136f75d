package com.netease.cc.gift.model;

import com.netease.cc.onlinedata.GiftConfigHelper;

import org.json.JSONObject;

/** A gift sent in the room, with its name and picture from the gift table. */
public class GiftMessageModel {
    public int saleId;
    public String giftName;
    public int giftNum;
    public String giftPic;
    public String fromNick;
    public int combo;

    /** Reads a room gift broadcast: saleid, num, fromnick, combo. */
    public static GiftMessageModel create(JSONObject json) {
        GiftMessageModel gift = new GiftMessageModel();
        gift.saleId = json.optInt("saleid");
        gift.giftNum = json.optInt("num", 1);
        gift.fromNick = json.optString("fromnick");
        gift.combo = json.optInt("combo");
        GiftModel model = GiftConfigHelper.getGiftBySaleId(gift.saleId);
        gift.giftName = model != null ? model.name : json.optString("giftname");
        gift.giftPic = model != null ? model.picUrl : null;
        return gift;
    }
}
