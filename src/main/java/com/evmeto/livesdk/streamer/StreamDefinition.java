/*
 * Lists push quality presets, each with a display label, bit rate, frame rate and frame size, and
 * maps a label back to its preset.
 */
package com.evmeto.livesdk.streamer;

import android.text.TextUtils;

/**
 * 推流清晰度
 */
public enum StreamDefinition {
    /**
     * 标清 码率750，fps 30，分辨率 640*368
     */
    NORMAL("标清", 750, 30, 640, 368),
    /**
     * 高清 默认码率1200，fps 30，分辨率 960*540
     */
    HIGH("高清", 1200, 30, 960, 540),
    /**
     * 超清 码率2000，fps 30，分辨率 1280*720
     */
    SUPER("超清", 2000, 30, 1280, 720),
    /**
     * 蓝光 默认码率3000，fps 30，分辨率 1280*720
     */
    BLUE_LIGHT("蓝光", 3000, 30, 1280, 720),
    /**
     * 蓝光4M 码率4000，fps 30，分辨率 1920*1080
     */
    BLUE_LIGHT_4M("蓝光4M", 4000, 30, 1920, 1080),

    /**
     * Same values and label as SUPER but a separate constant; getCurrDef maps that label to SUPER,
     * so DEFAULT is returned only for unknown labels.
     */
    DEFAULT("超清", 2000, 30, 1280, 720),
    ;
    /**
     * Display label, also the key getCurrDef matches; it is distinct from Enum.name(), which
     * returns the constant's identifier such as SUPER.
     */
    public String name;
    public int bitRate;
    public int frameRate;
    public int width;
    public int height;


    StreamDefinition(String name, int bitRate, int frameRate, int width, int height) {
        this.name = name;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.width = width;
        this.height = height;
    }

    /**
     * Empty or null input gives SUPER and any unmatched label gives DEFAULT; matching is exact, so
     * a label with extra spaces falls to DEFAULT.
     */
    public static StreamDefinition getCurrDef(String definitionName) {

        if (TextUtils.isEmpty(definitionName)) {
            return StreamDefinition.SUPER;
        }
        switch (definitionName) {
            case "超清":
                return StreamDefinition.SUPER;
            case "高清":
                return StreamDefinition.HIGH;
            case "标清":
                return StreamDefinition.NORMAL;
            case "蓝光":
                return StreamDefinition.BLUE_LIGHT;
            case "蓝光4M":
                return StreamDefinition.BLUE_LIGHT_4M;
            default:
                return StreamDefinition.DEFAULT;
        }
    }




}
