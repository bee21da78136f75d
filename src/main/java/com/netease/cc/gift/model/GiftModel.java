package com.netease.cc.gift.model;

import java.io.Serializable;

/** One gift of the gift table. */
public class GiftModel implements Serializable {
    public int saleId;
    public int price;
    public String name;
    public String picUrl;
    public String coopGameId;
}
