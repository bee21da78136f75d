/*
 * Reruns a request once a new token arrives. scheduleRetry posts the request to the main thread
 * and keeps it. tokenListener, passed to JwtHelper, reposts it after a new token. setCallback sets
 * the JwtCallback that receives errors and resets the budget to four reposts. When that budget is
 * used up, or the token flow fails, the callback gets onError.
 */
package com.netease.cc.common.jwt.callback;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.thread.MainThreadHelper;

public class JwtRetryHelper {
    /**
     * Counts down once per repost; at zero a further token success becomes an error instead of
     * another repost.
     */
    int remainingRetries = 4;
    Runnable retryTask;
    JwtCallback callback;

    public JwtHelper.TokenCallback tokenListener = new JwtHelper.TokenCallback() {
        @Override
        public void onSuccess() {
            if (remainingRetries > 0) {
                remainingRetries--;
                Log.i("NetBase", "令牌获取成功，重新请求", false);
                MainThreadHelper.post(retryTask);
            } else if (callback != null) {
                callback.onError(new Exception("令牌获取失败"));
            }
        }

        @Override
        public void onFailure(String errMsg) {
            Log.e("NetBase", "令牌获取失败 : " + errMsg, false);
            if (callback != null) {
                callback.onError(new Exception("令牌获取失败"));
            }
        }
    };

    /**
     * 执行请求任务，并保存用于令牌获取成功后重新请求
     * @param action 请求任务
     */
    public final void scheduleRetry(Runnable action) {
        MainThreadHelper.post(action);
        retryTask = action;
    }

    public final void setCallback(JwtCallback callback) {
        this.callback = callback;
        this.remainingRetries = 4;
    }

}
