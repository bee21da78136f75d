/*
 * Describes a room's playback sources parsed from JSON: room id and name, live status, a
 * rate-switch flag, single stream URLs, and two nested groups of URLs keyed h, m and l.
 */
package com.evmeto.livesdk.base.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public final class GetVideoSrcBean implements Serializable {
    /*** 房间ID */
    @JSONField(name = "rid")
    public String rid;

    /*** 直播状态，"1" 为直播中 */
    @JSONField(name = "show_status")
    public String showStatus;

    @JSONField(name = "rate_switch")   // 码率切换开关多码率	是否有多码率	多码率0：没有，1：有
    public String rateSwitch;

    @JSONField(name = "room_name")
    public String roomName;

    @JSONField(name = "live_url")//视频流地址
    public String liveUrl;

    @JSONField(name = "mix_url")//视频流地址
    public String mixUrl;
    @JSONField(name = "hls_url")//hls视频流地址
    public String hlsUrl;

    //不带有 标清 高清 超清
    @JSONField(name = "flv_mul")
    public MultiRateUrl flvMulti;

    @JSONField(name = "hls_mul")
    public MultiRateUrl hlsMulti;

    /*** 是否正在直播 */
    public boolean isLiving() {
        // Only the exact string "1" counts; null, "0" and " 1" all give false.
        return "1".equals(showStatus);
    }

    /*** 是否有多码率 */
    public boolean hasMultiRate() {
        // Like isLiving, true only for the exact string "1", so a missing rate_switch means false.
        return "1".equals(rateSwitch);
    }

    public static final class MultiRateUrl implements Serializable {
        @JSONField(name = "h")
        public String hUrl;
        @JSONField(name = "m")
        public String mUrl;
        @JSONField(name = "l")
        public String lUrl;
    }
}
