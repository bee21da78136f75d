/*
 * Runnable that sends an HTTP request to the anchor-contract query path with two empty maps,
 * delivering the reply to the stored JwtCallback along with the loader's token listener; it fits
 * AuthLoader.request, which schedules the runnable.
 */
package com.netease.cc.auth;

import com.netease.cc.common.jwt.callback.JwtCallback;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.constants.api.UrlUtils;

import java.util.HashMap;

public final class QueryAnchorContractTask implements Runnable {

    final AuthLoader loader;
    final JwtCallback callback;

    public QueryAnchorContractTask(AuthLoader loader, JwtCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // loader.tokenListener is read when run executes, not when the task is constructed.
        HttpClient.send(UrlUtils.toApiUrl(UrlConstants.queryAnchorContractPath), new HashMap<String, String>(), new HashMap<String, String>(), callback, loader.tokenListener);
    }
}
