// Stand-in for the dallevex network service (an outside library). get(api) gives a proxy whose
// calls take one JCE struct, POST its bytes to <url>/<api>/<method> and decode the answer into
// the struct type of the returned Observable. The url is set by the program (setUrl).
package com.dallevex.mtp.hyns;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Observable;

public class NS {
    private static volatile String url;

    public static void setUrl(String serverUrl) {
        url = serverUrl;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(NS.class, args);
            }
            return Observable.fromCallable(() -> call(api, method, (JceStruct) args[0]));
        });
    }

    private static Object call(Class<?> api, Method method, JceStruct req) throws Exception {
        if (url == null) {
            throw new IOException("no network service server set");
        }
        JceOutputStream out = new JceOutputStream();
        req.writeTo(out);
        byte[] body = out.toByteArray();
        HttpURLConnection conn = (HttpURLConnection) new URL(url + "/" + api.getSimpleName() + "/" + method.getName()).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("server answered HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream is = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = is.read(buf)) > 0; ) {
                    answer.write(buf, 0, n);
                }
            }
            Class<?> respType = (Class<?>) ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
            JceStruct resp = (JceStruct) respType.getDeclaredConstructor().newInstance();
            resp.readFrom(new JceInputStream(answer.toByteArray()));
            return resp;
        } finally {
            conn.disconnect();
        }
    }
}
