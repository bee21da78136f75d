/*
 * Turns an OkHttp result into either onError or onSuccess by parsing a JSON envelope with "error",
 * "msg" and "data" fields. The error codes are -1 for a transport failure, -2 for an empty body
 * and -3 for a body that is not JSON or lacks "error" or "msg". Any other code is the server's own
 * nonzero error.
 */
package com.evmeto.sdk.dot2.net;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class HttpCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        onError(-1, "" + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // string() reads the whole body and closes it, so the body cannot be read a second time.
        String json = response.body().string();

        if (!TextUtils.isEmpty(json)) {
            String data = null;
            try {
                JSONObject res = new JSONObject(json);
                int error = res.getInt("error");
                String msg = res.getString("msg");

                if (error != 0) {
                    onError(error, msg);
                }else {
                    // A missing "data" gives an empty string, so a successful response still
                    // reaches onSuccess with "".
                    data = res.optString("data");
                }
            } catch (Exception e) {
                onError(-3, "数据解析错误，稍后重试!:" + json);
            }
            // data stays null on every error path, so onSuccess never follows onError for the same
            // response.
            if (data != null) {
                onSuccess(data);
            }
        }else {
            onError(-2, "服务器数据错误，稍后重试!");
        }
    }

    public abstract void onError(int code, String msg);

    public abstract void onSuccess(String data);
}
