// Stand-in for the sign-in/billing SDK's platforms (an outside service); val() is the platform
// number of a sign-in result (1 QQ, 2 WX, 3 guest).
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None(0),
    QQ(1),
    WX(2),
    Guest(3);

    private final int value;

    ePlatform(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }
}
