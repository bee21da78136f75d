/*
 * Helpers that read JSON server responses carrying a result or code field and a data object;
 * extractData and CANCELLED_ERROR plug into RxJava flatMap-style operators.
 */
package com.netease.cc.common.rx2;

import android.util.Pair;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.CancellationException;

import org.json.JSONObject;

import com.netease.cc.utils.text.StringUtil;

/**
 * 业务相关的transform
 */
public final class ResponseTransforms {


    public static Function<JSONObject, Observable<JSONObject>> extractData() {

        // A nonzero result, a missing one (read as -1), or data that is absent or not an object
        // ends the stream empty rather than with an error.
        return response -> {
            int result = response.optInt("result", -1);
            if (result != 0) {
                return Observable.empty();
            }
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                return Observable.empty();
            }
            return Observable.just(data);
        };
    }


    public static final Function<Object, Completable> CANCELLED_ERROR = o -> Completable.error(new CancellationException());


    /**
     * 返回业务返回的结果，业务代码是否成功和业务代码
     * @return Pair .first 成功与否，.second 业务代码
     */
    public static Pair<Boolean, Integer> parseResult(JSONObject response) {
        boolean success = false;
        int code = -1;
        // code wins over result; success through code leaves the code at -1, and a failing code is
        // parsed, so "401" gives (false, 401) and "fail" gives (false, -1).
        if (response.has("code")) {
            String strCode = response.optString("code", "");
            success = strCode.equalsIgnoreCase("ok") || strCode.equals("0");
            if (!success) {
                code = StringUtil.parseIntOrDefault(strCode, code);
            }
        } else if (response.has("result")) {
            code = response.optInt("result", -1);
            success = code == 0;
        }

        return Pair.create(success, code);
    }
}
