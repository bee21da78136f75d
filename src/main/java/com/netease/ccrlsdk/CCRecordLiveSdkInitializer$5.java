package com.netease.ccrlsdk;

import com.netease.cc.common.log.Log;
import com.netease.cc.controller.login.LoginManager;
import com.netease.cc.controller.login.callback.StatusCallback;
import com.netease.cc.utils.app.LiveControllerHolder;
import com.netease.ccrlsdk.utils.sdkbridge.SdkCallBackMsg;

final class CCRecordLiveSdkInitializer$5 implements LiveControllerHolder.LiveControllerProvider {
    @Override
    public StatusCallback getController() {
        // A fresh callback instance is returned on each call.
        return new StatusCallback() {
            @Override
            public void onLoginResult(int type) {
                Log.i("TAG_LOGIN",
                        "onLoginCallBack code =" + type + "  needRetryGetUnisdkTicket = " + LoginManager.getInstance().canRetryLogin(), true);
                // Every other status type is only logged. Type 4100 reaches the host only while
                // LoginManager still allows a retry.
                if (type == 4100) {
                    // ticket 过期
                    if (LoginManager.getInstance().canRetryLogin()) {
                        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                                .addCallbackLabel().put("func", "ticketExpiredEvent")
                                .build());
                    }
                }
            }
        };
    }

    @Override
    public boolean isReady() {
        // Ready means the SDK manager reports it has finished init.
        return CCRecordLiveSDKMgr.getInstance().hasInitSDK();
    }

    @Override
    public void release() {
        // The close event is sent before destroy, while the manager can still deliver callbacks.
        CCRecordLiveSDKMgr.getInstance().onEventCallBack(SdkCallBackMsg.obtain()
                .addCallbackLabel().put("func", "closeSDKEvent")
                .build());
        CCRecordLiveSDKMgr.getInstance().destroy();
    }
}
