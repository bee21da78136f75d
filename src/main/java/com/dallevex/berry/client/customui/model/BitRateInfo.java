package com.dallevex.berry.client.customui.model;

/** A bit rate a line offers, with the name shown for it. */
public class BitRateInfo {
    public int bitRate;
    public String disPlayName;
}
