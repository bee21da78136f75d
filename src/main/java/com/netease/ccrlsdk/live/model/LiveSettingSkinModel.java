/*
 * Serializable holder of twelve Item slots, one for each part of the live setting screen, with
 * each of the three quality choices as a plain and _p pair. The getters just return the fields, so
 * any slot that was never filled comes back null and readers must check it.
 */
package com.netease.ccrlsdk.live.model;

import java.io.Serializable;

/** Skin of the live setting screen: for each part an image, a text colour and a text. */
public class LiveSettingSkinModel implements Serializable {

    /**
     * Item must itself be Serializable, because serializing the model writes every non-null Item
     * field and would otherwise throw NotSerializableException.
     */
    public static class Item implements Serializable {
        public String img;
        public String text;
        public String content;

        public String getImg() { return img; }
        public String getText() { return text; }
        public String getContent() { return content; }
    }

    public Item header;
    public Item body;
    public Item close;
    public Item user;
    public Item start;
    public Item tips;
    public Item quality_high;
    public Item quality_high_p;
    public Item quality_super;
    public Item quality_super_p;
    public Item quality_blue;
    public Item quality_blue_p;

    public Item getHeader() { return header; }
    public Item getBody() { return body; }
    public Item getClose() { return close; }
    public Item getUser() { return user; }
    public Item getStart() { return start; }
    public Item getTips() { return tips; }
    public Item getQuality_high() { return quality_high; }
    public Item getQuality_high_p() { return quality_high_p; }
    public Item getQuality_super() { return quality_super; }
    public Item getQuality_super_p() { return quality_super_p; }
    public Item getQuality_blue() { return quality_blue; }
    public Item getQuality_blue_p() { return quality_blue_p; }
}
