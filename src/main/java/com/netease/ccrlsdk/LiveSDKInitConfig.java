/*
 * Holds the settings a host app passes to the SDK. A config is made only through Builder, either
 * directly or via fromJson, which maps JSON keys onto builder calls; build copies every builder
 * field into a fresh instance. isThirdLogin combines the stored urs and ticket type with a check
 * on the SDK manager singleton.
 */
package com.netease.ccrlsdk;

import com.netease.cc.utils.text.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveSDKInitConfig implements Serializable {
    public String gameName;
    public String gameType;
    public String urs;
    public String intentSchemePrefix;
    public String intentSchemePostfix;
    /**
     * build always overwrites this -1, so a Builder that never sets ticketType yields 0.
     */
    public int ticketType = -1;
    public int liveType;
    public String mainTag;
    public String subTag;
    public String coverUrl;
    public String gameUid;
    public String extra;
    public CCLiveSDKCallback CCLiveSDKCallback;
    /**
     * Package-private, so only code in this package reads the debug flag.
     */
    boolean isDebug = false;

    /**
     * Private, so instances come only from Builder.build.
     */
    private LiveSDKInitConfig() {

    }

    /**
     * False when urs is null, empty or "null"; otherwise true unless
     * CCRecordLiveSDKMgr.isUnisdkTargetTicketType accepts ticketType. A JSON config without "urs"
     * gets "" and so is never a third-party login.
     */
    public boolean isThirdLogin() {
        return StringUtil.isValid(urs) && !CCRecordLiveSDKMgr.getInstance().isUnisdkTargetTicketType(ticketType);
    }

    /**
     * Missing string keys become "" through optString; "urlScheme" fills intentSchemePrefix and
     * "game_uid" fills gameUid; ticketType defaults to -1 and liveType to 1. Debug is on only when
     * the value's string form is exactly "1", so true or "yes" leave it off.
     */
    static LiveSDKInitConfig fromJson(JSONObject jsonObject, CCLiveSDKCallback sdkCallback) {
        return new Builder()
                .gameType(jsonObject.optString("gameType"))
                .gameName(jsonObject.optString("gameName"))
                .urs(jsonObject.optString("urs"))
                .intentSchemePrefix(jsonObject.optString("urlScheme"))
                .ticketType(jsonObject.optInt("ticketType", -1))
                .debugMode(jsonObject.optString("isDebug", "0").equals("1") ? true : false)
                .liveType(jsonObject.optInt("liveType", 1))
                .mainTag(jsonObject.optString("mainTag"))
                .subTag(jsonObject.optString("subTag"))
                .coverUrl(jsonObject.optString("coverUrl"))
                .gameUid(jsonObject.optString("game_uid"))
                .extra(jsonObject.optString("extra"))
                .sdkCallback(sdkCallback)
                .build();
    }

    /**
     * Setters store values as given with no checks and return this for chaining; unset strings
     * stay null, not "" as in fromJson.
     */
    public static class Builder {

        private String gameName;
        private String gameType;
        private String urs;
        private String intentSchemePrefix;
        /**
         * Has no setter, so every built config gets this postfix.
         */
        private String intentSchemePostfix = "://zhimaauth/content";
        private boolean isDebug;
        private int ticketType;
        private int liveType;
        private String mainTag;
        private String subTag;
        private String coverUrl;
        private String gameUid;
        private String extra;
        private CCLiveSDKCallback CCLiveSDKCallback;

        public Builder gameType(String gameType) {
            this.gameType = gameType;
            return this;
        }

        public Builder gameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public Builder mainTag(String mainTag) {
            this.mainTag = mainTag;
            return this;
        }

        public Builder subTag(String subTag) {
            this.subTag = subTag;
            return this;
        }

        public Builder gameUid(String gameUid) {
            this.gameUid = gameUid;
            return this;
        }

        public Builder extra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder urs(String urs) {
            this.urs = urs;
            return this;
        }

        public Builder intentSchemePrefix(String intentSchemePrefix) {
            this.intentSchemePrefix = intentSchemePrefix;
            return this;
        }

        public Builder debugMode(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder sdkCallback(CCLiveSDKCallback callback) {
            this.CCLiveSDKCallback = callback;
            return this;
        }

        public Builder ticketType(int ticketType) {
            this.ticketType = ticketType;
            return this;
        }

        public Builder liveType(int liveType) {
            this.liveType = liveType;
            return this;
        }

        public Builder coverUrl(String url) {
            this.coverUrl = url;
            return this;
        }

        /**
         * Makes a new config on each call, so later setter calls do not change configs already
         * built and one Builder can build several.
         */
        public LiveSDKInitConfig build() {
            LiveSDKInitConfig initConfig = new LiveSDKInitConfig();
            initConfig.gameName = gameName;
            initConfig.gameType = gameType;
            initConfig.intentSchemePrefix = intentSchemePrefix;
            initConfig.intentSchemePostfix = intentSchemePostfix;
            initConfig.isDebug = isDebug;
            initConfig.urs = urs;
            initConfig.ticketType = ticketType;
            initConfig.liveType = liveType;
            initConfig.CCLiveSDKCallback = CCLiveSDKCallback;
            initConfig.mainTag = mainTag;
            initConfig.subTag = subTag;
            initConfig.coverUrl = coverUrl;
            initConfig.gameUid = gameUid;
            initConfig.extra = extra;

            return initConfig;
        }
    }
}
