package com.evmeto.livesdk.i;

import com.evmeto.lib.xdanmuku.bean.KeepLiveBean;

/**
 * Contract for a danmu connection: the user's token is passed to connect, and outcomes are
 * reported through the callback set here.
 */
public interface IDanmu {
    void connect(String token);

    void disconnect();

    /**
     * Set the callback before connect so the first success or error is not missed.
     */
    void setCallback(Callback callback);

    interface Callback {
        void onDanmuSuccess();

        void onDanmuError(String errorCode);

        void onDanmuKeepLive(KeepLiveBean keepLiveBean);

        void onRSS(int rss);

    }
}
