// Stand-in for the sign-in/billing SDK's real-name window callback (an outside service).
package com.tencent.ysdk.module.antiaddiction.listener;

public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
