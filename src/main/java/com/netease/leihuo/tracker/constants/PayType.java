package com.netease.leihuo.tracker.constants;

/**
 * How a payment was made, reported by number.
 */
public enum PayType {
    OTHER(0),
    ALIPAY(1),
    WECHAT(2),
    UNIONPAY(3),
    APPLE(4),
    GOOGLE(5);

    private final int type;

    PayType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
