package com.netease.cc.common.tcp.helper;

import android.content.Context;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.TcpConnectTimeoutHelper;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.thread.MainThreadHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes TCP traffic by (sid, cid): one-shot handlers for requests, lasting handlers for broadcasts,
 * both grouped by a tag for cancelling. Handlers run on the main thread.
 */
public class TcpHelper {

    public interface TcpHandler {
        void send(short sid, short cid, short _sid, short _cid, JsonData data, boolean isTimeOut, boolean isWriteFile);
    }

    private static final class Entry {
        final String tag;
        final short sid;
        final short cid;
        final boolean once;
        final TcpResponseHandler handler;

        Entry(String tag, short sid, short cid, boolean once, TcpResponseHandler handler) {
            this.tag = tag;
            this.sid = sid;
            this.cid = cid;
            this.once = once;
            this.handler = handler;
        }
    }

    private static final TcpHelper INSTANCE = new TcpHelper();

    private final List<Entry> entries = new CopyOnWriteArrayList<>();
    private TcpHandler tcpHandler;

    private TcpHelper() {
        EventBus.getDefault().register(this);
    }

    public static TcpHelper getInstance() {
        return INSTANCE;
    }

    public void setTcpHandler(TcpHandler handler) {
        tcpHandler = handler;
    }

    public void send(String tag, short sid, short cid, JsonData data, boolean isTimeOut, boolean isWriteFile,
            TcpResponseHandler handler) {
        if (handler != null) {
            entries.add(new Entry(tag, sid, cid, true, handler));
        }
        if (tcpHandler == null) {
            TCPClient.getInstance();
        }
        tcpHandler.send(sid, cid, sid, cid, data, isTimeOut, isWriteFile);
    }

    /** Keeps the handler for every message of (sid, cid) until its tag is cancelled. */
    public void recvBroadcast(String tag, short sid, short cid, boolean keep, TcpResponseHandler handler) {
        for (Entry entry : entries) {
            if (!entry.once && entry.handler == handler && entry.sid == sid && entry.cid == cid) {
                return;
            }
        }
        entries.add(new Entry(tag, sid, cid, !keep, handler));
    }

    public void cancel(String tag) {
        for (Entry entry : entries) {
            if (entry.tag == null ? tag == null : entry.tag.equals(tag)) {
                entries.remove(entry);
            }
        }
    }

    public void cancelAll() {
        entries.clear();
    }

    public void processTcpRecv(final short sid, final short cid, final JsonData data) {
        for (final Entry entry : entries) {
            if (entry.sid != sid || entry.cid != cid) {
                continue;
            }
            if (entry.once && !entries.remove(entry)) {
                continue;
            }
            MainThreadHelper.runOnMainThread(() -> entry.handler.onResponse(entry.tag, sid, cid, data));
        }
        // a reply ends its request's timeout, whoever handles it
        Context context = AppContextHolder.getApplication();
        TcpConnectTimeoutHelper.cancelTcpTimeoutAlarm(sid, cid, context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TCPTimeoutEvent event) {
        for (Entry entry : entries) {
            if (entry.once && entry.sid == (short) event.sid && entry.cid == (short) event.cid && entries.remove(entry)) {
                entry.handler.onTimeout(entry.tag, entry.sid, entry.cid);
            }
        }
    }
}
