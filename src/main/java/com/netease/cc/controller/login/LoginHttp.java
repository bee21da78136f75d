/*
 * Sends the given form parameters as a POST to the mobile login check endpoint and delivers the
 * JSON reply to the caller's ResultObserver. The request is subscribed on the io scheduler. Each
 * reply goes through ResponseTransforms.parseResult: a true first element passes the reply on
 * unchanged, while a false one turns it into a ResultErrorException holding the second element as
 * a code plus the reply. This way the observer's onError receives both business-level rejections
 * and errors from the request itself.
 */
package com.netease.cc.controller.login;

import android.util.Pair;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.HttpClient;
import com.netease.cc.common.okhttp.builder.PostFormBuilder;
import com.netease.cc.common.rx2.ResponseTransforms;
import com.netease.cc.common.rx2.ResultObserver;
import com.netease.cc.common.rx2.exception.ResultErrorException;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.constants.api.UrlUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.json.JSONObject;

/**
 * 登录HTTP操作
 */
final class LoginHttp {
    static void checkUrsPhoneOAuth(Map<String,String> paramsMap, final ResultObserver observer) {
        CLog.i("LoginHttp", "checkUrsPhoneOAuth params=" + paramsMap);
        String url = UrlConstants.mobLoginCheckPath;
        // 相对路径时拼接接口域名
        PostFormBuilder builder = ((PostFormBuilder) HttpClient.post().url(UrlUtils.isRelativePath(url)
                ? (UrlConstants.isDebug ? "http://dev-api.example" : "https://api.example").concat(url) : url))
                .params(paramsMap);
        builder.paramMap = paramsMap;
        builder.build().toObservable().flatMap(
            new Function<JSONObject, ObservableSource<JSONObject>>() {
            @Override
            public ObservableSource<JSONObject> apply(JSONObject response) throws Exception {
                CLog.i("LoginHttp", "checkUrsPhoneOAuth response object=" + response);
                Pair pair = ResponseTransforms.parseResult(response);
                // The pair's elements are cast to Boolean and Integer. If parseResult returned
                // other types, the ClassCastException thrown inside apply would reach the observer
                // as an error.
                if ((Boolean) pair.first) {
                    return Observable.just(response);
                } else {//解析业务结果出错
                    return Observable.error(new ResultErrorException(((Integer) pair.second).intValue(), response));
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(observer);
    }
}
