/*
 * Abstract callback for a signing step, typed by the result T that is passed to signDone.
 * Subclasses supply the request through getSignOperationBuilder, turn a result map into a signed
 * string in onSign, and handle completion, cancellation and failure. getType reads T from the
 * subclass's generic superclass and caches it.
 */
package com.evmeto.livesdk.login.bean;

import com.evmeto.livesdk.login.SignCallBack;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

import rx.Observable;

/**
 * sco的签名策略回调 + iSign(实际业务相关)
 */
public abstract class SignCallBackEx<T> implements SignCallBack, Serializable {

    public static final String KEYMD5 = "KEYMD5";
    public static final String ORDERKEY = "ORDERKEY";
    public static final String SIGNCALLBACK = "SIGNCALLBACK";
    public static final String CANCEL_OUTSIDE = "CANCEL_OUTSIDE";

    public abstract Observable<String> onSign(HashMap<String, Object> result);

    public abstract Call<ResponseBody> getSignOperationBuilder();

    private Type type;

    public Type getType() {
        if (this.type == null) {
            // Needs a subclass that directly extends SignCallBackEx with a concrete type argument,
            // for example an anonymous SignCallBackEx<ShortToken> yields ShortToken; a raw
            // subclass makes the ParameterizedType cast throw ClassCastException.
            ParameterizedType ptype = (ParameterizedType) this.getClass().getGenericSuperclass();
            this.type = ptype.getActualTypeArguments()[0];
        }
        return this.type;
    }

    public abstract void signDone(T data);

    public abstract void cancel();

    public abstract boolean signFailed(String errorCode, String msg);
}
