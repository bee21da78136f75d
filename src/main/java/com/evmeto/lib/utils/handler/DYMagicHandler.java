/*
 * A main-looper Handler that holds its host only through a weak reference. It passes each incoming
 * message to one listener, but only while the host is still reachable. DYMagicHandlerFactory
 * creates and caches these handlers. release drops the listener and clears all pending messages
 * and callbacks, so nothing more is delivered.
 */
package com.evmeto.lib.utils.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class DYMagicHandler<T> extends Handler {
    WeakReference<T> hostRef;
    String hostDescription;
    MessageListener listener;

    DYMagicHandler(T host) {
        super(Looper.getMainLooper());
        hostRef = new WeakReference<T>(host);
        hostDescription = host == null ? "null" : host.getClass().getName() + "@" + Integer.toHexString(host.hashCode());
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(hostRef == null){
            return;
        }
        T host = hostRef.get();
        if (host == null) return;
        if (listener != null) {
            listener.onMessage(msg);
        }
    }

    public void release() {
        listener = null;
        removeCallbacksAndMessages(null);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public interface MessageListener {
        void onMessage(Message msg);
    }


}
