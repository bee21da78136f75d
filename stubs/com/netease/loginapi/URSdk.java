// Stand-in for the account sign-in SDK (outside service, not in this project). SMS codes are not
// sent: the issued code is logged and kept in {@link #lastSmsCode}; verifying that code for the
// same phone signs in and gives the product config a mobile id and token. Callbacks run on the main
// thread.
package com.netease.loginapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class URSdk {

    private static final Map<String, NEConfig> CONFIGS = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    public static volatile String lastSmsCode;
    private static volatile String lastPhone;

    public static void createAPI(Context context, boolean debug, NEConfig config) {
        CONFIGS.put(config.product, config);
    }

    public static NEConfig getConfig(String product) {
        return CONFIGS.get(product);
    }

    public static Builder customize(String product, URSAPICallback callback) {
        return new Builder(product, callback);
    }

    public static final class Builder {
        private final String product;
        private final URSAPICallback callback;
        private Progress progress;

        Builder(String product, URSAPICallback callback) {
            this.product = product;
            this.callback = callback;
        }

        public Builder setProgress(Progress value) {
            progress = value;
            return this;
        }

        public Api build() {
            return new Api(product, callback, progress);
        }
    }

    public static final class Api {
        private final String product;
        private final URSAPICallback callback;
        private final Progress progress;

        Api(String product, URSAPICallback callback, Progress progress) {
            this.product = product;
            this.callback = callback;
            this.progress = progress;
        }

        private void answer(Runnable result) {
            if (progress != null) {
                progress.onProgress();
            }
            MAIN.post(() -> {
                if (progress != null) {
                    progress.onDone(false);
                }
                result.run();
            });
        }

        public void aquireSmsCode(String phone) {
            if (phone == null || !phone.matches("\\+?[0-9-]{5,}")) {
                answer(() -> callback.onError(URSAPI.AQUIRE_SMS_CODE, 0, 412, "invalid phone", null, null));
                return;
            }
            lastPhone = phone;
            lastSmsCode = String.format("%06d", new Random().nextInt(1_000_000));
            android.util.Log.i("URSdk", "sms code for " + phone + ": " + lastSmsCode);
            answer(() -> callback.onSuccess(URSAPI.AQUIRE_SMS_CODE, null, null));
        }

        public void vertifySmsCode(String phone, String code, Object extra) {
            NEConfig config = CONFIGS.computeIfAbsent(product, p -> new NEConfig(p, ""));
            if (code == null || !code.equals(lastSmsCode) || !phone.equals(lastPhone)) {
                answer(() -> callback.onError(URSAPI.VERTIFY_SMS_CODE, 0, 413, "sms code wrong", null, null));
                return;
            }
            config.id = "mob_" + phone.replaceAll("[^0-9]", "");
            config.token = UUID.randomUUID().toString().replace("-", "");
            lastSmsCode = null;
            answer(() -> callback.onSuccess(URSAPI.VERTIFY_SMS_CODE, null, extra));
        }
    }
}
