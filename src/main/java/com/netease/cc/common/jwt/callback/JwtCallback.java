/*
 * Lets an HTTP callback for a request that carries a JWT recover when the token has expired. A
 * response or error whose body holds the expired-claim marker starts a new token flow with the
 * attached listener instead of reaching the subclass. Otherwise the result goes to onSuccess or
 * onError.
 */
package com.netease.cc.common.jwt.callback;

import com.netease.cc.common.okhttp.callback.BaseHttpCallback;

import org.json.JSONObject;

public abstract class JwtCallback extends BaseHttpCallback {

    /**
     * Passed to JwtHelper.start on expiry; JwtHelper checks for a null callback before notifying
     * it.
     */
    public JwtHelper.TokenCallback listener;

    @Override
    public final void onResponse(Object response, int statusCode) {
        // The transport is expected to deliver a JSONObject here; any other type throws
        // ClassCastException.
        JSONObject jsonResult = (JSONObject) response;
        String result = jsonResult.toString();
        if (JwtHelper.containsExpiredClaim(result)) {
            new JwtHelper().start(listener);
            return;
        }
        onSuccess(jsonResult);
    }


    @Override
    public final void onFailure(Exception e, int statusCode) {
        if (JwtHelper.isJwtExpired(e)) {
            new JwtHelper().start(listener);
        } else {
            // 连接已关闭引起的错误不回调
            boolean isConnectionClosed = false;
            if (e != null) {
                String message = e.getMessage();
                // Only a status of -1 with a message naming both IllegalStateException and closed
                // is dropped, e.g. a message of "IllegalStateException: closed".
                isConnectionClosed = statusCode == -1 && message != null
                        && message.contains("IllegalStateException") && message.contains("closed");
            }
            if (!isConnectionClosed) {
                onError(e);
            }
        }
    }

    public abstract void onSuccess(JSONObject response);

    public abstract void onError(Exception e);
}
