/*
 * Collects a finished broadcast's summary figures and display texts from JSON. Counts are ints
 * while several amounts stay strings, and most fields start at 0 or "" so a missing key leaves a
 * usable value. The keys sharetxt and sharktxt land in followTxt and giftTxt.
 */
package com.evmeto.livesdk.base.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class LiveFeedbackBean implements Serializable {
    /**
     * 直播时长
     */
    @JSONField(name = "livelong")
    public String livelong = "";

    /**
     * 观众人数
     */
    @JSONField(name = "viewers")
    public int viewers = 0;

    /**
     * 新增关注人数
     */
    @JSONField(name = "newfollow")
    public int newFollow = 0;

    /**
     * 分享数量
     */
    @JSONField(name = "shares")
    public int shares = 0;

    //鱼丸
    @JSONField(name = "newfish")
    public String newFish = "";

    //鱼翅
    @JSONField(name = "newshark")
    public String newShark = "";

    //直播的文案
    @JSONField(name = "livetxt")
    public String liveTxt = "";

    //分享文案
    @JSONField(name = "sharetxt")
    public String followTxt = "";

    //鱼翅文案
    @JSONField(name = "sharktxt")
    public String giftTxt = "";

    //礼物数量
    @JSONField(name = "giftnum")
    public int giftNum = 0;

    /**
     * 最高热度
     */
    @JSONField(name = "mhn")
    public String maxHotValue;

    //禁言人数
    @JSONField(name = "bancount")
    public int banPeople;

    /**
     * 是否可以回看
     */
    @JSONField(name = "CreateReplay")
    public int showCreateReplay = -1;

    /**
     * Paired with showCreateReplay, which alone starts at -1, so a response without CreateReplay
     * can be told apart from an explicit 0.
     */
    @JSONField(name = "CreateReplayMsg")
    public String showReplayMsg = "";

    /**
     * 是否展示发布视频的提示
     */
    @JSONField(name = "UploadVideo")
    public int showUploadVideo;

    /**
     * Kept as a string that defaults to "", unlike the int flags above.
     */
    @JSONField(name = "myMomentOpen")
    public String myMomentOpen = "";
}
