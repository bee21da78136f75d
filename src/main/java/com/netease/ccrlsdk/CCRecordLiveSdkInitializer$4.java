package com.netease.ccrlsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.netease.cc.utils.app.AppContextHolder;

/**
 * Every getter reads the SDK manager singleton at call time. getApplication casts mContext, so it
 * must hold an Application or a ClassCastException is thrown.
 */
final class CCRecordLiveSdkInitializer$4 implements AppContextHolder.ContextProvider {
    @Override
    public Application getApplication() {
        return (Application)CCRecordLiveSDKMgr.getInstance().mContext;
    }

    @Override
    public Activity getTopActivity() {
        return CCRecordLiveSDKMgr.getInstance().mTopActivity;
    }

    @Override
    public void recordActivity(Activity activity) {
        CCRecordLiveSDKMgr.getInstance().mTopActivity = activity;
    }

    @Override
    public Handler getMainHandler() {
        return CCRecordLiveSDKMgr.getInstance().mHandler;
    }

    @Override
    public Handler getWorkerHandler() {
        return CCRecordLiveSDKMgr.getInstance().mBackgroundHandler;
    }
}
