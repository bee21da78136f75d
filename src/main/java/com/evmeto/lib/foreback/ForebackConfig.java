package com.evmeto.lib.foreback;

public class ForebackConfig {
    private DispatchCondition condition;
    private ILog logger;

    /**
     * Values are copied at build time; changing the Builder later does not affect this config.
     */
    private ForebackConfig(Builder builder) {
        condition = builder.condition;
        logger = builder.logger;
    }

    /**
     * 是否分发前台
     */
    public boolean shouldDispatchForeground() {
        // With no condition set, both events are always dispatched.
        return condition == null || condition.shouldDispatchForeground();
    }

    /**
     * 是否分发后台
     */
    public boolean shouldDispatchBackground() {
        return condition == null || condition.shouldDispatchBackground();
    }

    /**
     * May be null; Watcher then substitutes a logger that does nothing.
     */
    public ILog getLogger() {
        return logger;
    }

    public static final class Builder {
        private ILog logger;
        private DispatchCondition condition;

        public Builder() {
        }

        /**
         * 设置前后台是否能够分发的条件
         */
        public Builder setCondition(DispatchCondition condition) {
            this.condition = condition;
            return this;
        }

        /**
         * 设置日志记录接口
         */
        public Builder setLogger(ILog logger) {
            this.logger = logger;
            return this;
        }

        public ForebackConfig build() {
            return new ForebackConfig(this);
        }
    }
}
