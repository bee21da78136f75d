/*
 * Decides whether TCP may reconnect: it refuses while the app is in the background or
 * LiveControllerHolder is not ready. Refusals made in the background are counted, and the counts
 * are reported. The singleton registers on the event bus when it is built, and destroy unregisters
 * it and drops it. setBackground tracks foreground changes, and each TCPConnectEvent resets the
 * count.
 */
package com.netease.cc.tcp;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.event.TCPConnectEvent;
import com.netease.cc.controller.link.NetworkStateController;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.ReportUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.app.LiveControllerHolder;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * TCP重连管理类 若是TCP处于后台的状态, 则限定重连的次数
 * <p>
 * 若是SDK没有初始化，则不允许重连
 */
public class TcpReconnectManager {
    private static final String TAG_RECONNECT = "TCPTaskReconMgr";

    private static TcpReconnectManager instance;

    /**
     * Read once when the instance is built; the default is 20 when the online config has no value.
     */
    private final int maxBgReconnectCount = OnlineAppConfig.getIntValue("tcp_max_bg_recon_count", 20);

    private boolean background = false;
    private int reconnectCount = 0;

    public synchronized void setBackground(boolean flag) {
        if (flag) {
            CLog.i(TAG_RECONNECT, "setBackground", true);
        } else {
            CLog.i(TAG_RECONNECT, "setForeground", true);
        }

        // Going from background to foreground asks NetworkStateController to check the TCP
        // connection.
        if (background && !flag) {
            background = flag;
            NetworkStateController.getInstance();
            NetworkStateController.checkTcpConnectState(String.format(Locale.getDefault(), "%s_setForeground", "TCPTaskReconMgr"));
        } else {
            // Reports a status event on every call with true, even when the app is already in the
            // background.
            if (flag) {
                CLog.i(TAG_RECONNECT, "后台 reportBgConnectStatus ", true);
                reportEvent("bg_connect_status");
            }
            background = flag;
        }

        int reconnectCountTmp = reconnectCount;
        // While in the background, every setBackground call after the count reaches the limit
        // reports a failure.
        if (background && reconnectCountTmp >= maxBgReconnectCount) {
            CLog.i(TAG_RECONNECT, "后台 重连了（%s次）还是失败！", reconnectCountTmp, true);
            reportEvent("bg_reconnect_tcp_failed", "count", reconnectCountTmp);
        }
    }

    private TcpReconnectManager() {
        EventBusHelper.register(this);

        CLog.i(TAG_RECONNECT, "init  后台 TCP最多重连次数:%s", maxBgReconnectCount, true);
    }

    public static TcpReconnectManager getInstance() {
        if (instance == null) {
            synchronized (TcpReconnectManager.class) {
                if (instance == null) {
                    // Checked again inside the lock, so two racing threads do not both build and
                    // register an instance.
                    instance = new TcpReconnectManager();
                }
            }
        }

        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            CLog.i(TAG_RECONNECT, "destroy", true);
            EventBusHelper.unregister(instance);
            instance = null;
        }
    }

    public synchronized boolean canReconnectTcp() {
        // Refusals are counted only in the background; a foreground refusal because the controller
        // is not ready does not count.
        if (background || !LiveControllerHolder.isReady()) {
            if (background) {
                reconnectCount++;
            }
            CLog.i(TAG_RECONNECT, "can not ReconnectTcp  isBackground=" + background + "  SDKMgrWrapper.hasInitSDK()" + LiveControllerHolder.isReady(), true);
            return false;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(TCPConnectEvent event) {
        CLog.i(TAG_RECONNECT, "TCP连接成功, 重置TCP重连计数", true);

        final int reconnectCountTmp = reconnectCount;
        // A successful connection after background refusals reports how many there were.
        if (background && reconnectCountTmp > 0) {
            CLog.i(TAG_RECONNECT, "后台 重连了（%s次）然后成功！", reconnectCountTmp, true);
            reportEvent("bg_reconnect_tcp_success", "count", reconnectCountTmp);
        }

        // Every successful connection resets the count, in the foreground as well as in the
        // background.
        reconnectCount = 0;
    }

    private static void reportEvent(String eid, Object... kvs) {
        ReportUtil.sendReportAsync(AppContextHolder.getApplication(), eid, ReportUtil.buildParams(kvs));
    }
}
