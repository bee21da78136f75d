/*
 * Holds the values the live SDK is initialised with: the game's app id and key, its game id and
 * the debug flag. The Builder gathers them through chained setters, and build() copies them into
 * final fields, so a built config never changes, even if the same builder is changed and built
 * again later.
 */
package com.dallevex.berry.client;

/**
 * What the live SDK is initialised with: the game's app id and key, its game id and the debug flag.
 */
public class HuyaBerryConfig {
    public final String appId;
    public final String appKey;
    public final boolean debugMode;
    public final int gameId;

    /**
     * A setter that was never called leaves its field at the Java default: null for appId and
     * appKey, false for debugMode, 0 for gameId.
     */
    private HuyaBerryConfig(Builder builder) {
        appId = builder.appId;
        appKey = builder.appKey;
        debugMode = builder.debugMode;
        gameId = builder.gameId;
    }

    public static class Builder {
        private String appId;
        private String appKey;
        private boolean debugMode;
        private int gameId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder debugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder gameId(int gameId) {
            this.gameId = gameId;
            return this;
        }

        /**
         * Each call returns a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public HuyaBerryConfig build() {
            return new HuyaBerryConfig(this);
        }
    }
}
