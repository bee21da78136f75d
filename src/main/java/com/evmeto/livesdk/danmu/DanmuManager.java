/*
 * Singleton that opens a danmu connection through DanmukuClient and forwards its events to an
 * IDanmu.Callback and to DyDanmuCallbackAgent. connect(token) loads room info, stores it, picks up
 * to three random servers, and connects with the "_tool" credentials. connectRoom(roomId) builds a
 * room from the id, fetches servers, and connects with the live credentials. Both paths end in
 * connectDanmu, which reads the stored roomBean. For this reason roomBean must be set before
 * connectDanmu runs. The listener skips callback events while setCallback has not been called.
 * disconnect clears the singleton, so the next getInstance returns a fresh manager without a
 * callback.
 */
package com.evmeto.livesdk.danmu;

import android.text.TextUtils;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.lib.xdanmuku.bean.ErrorBean;
import com.evmeto.lib.xdanmuku.bean.KeepLiveBean;
import com.evmeto.lib.xdanmuku.bean.LiveStatusBean;
import com.evmeto.lib.xdanmuku.bean.SuperBannResBean;
import com.evmeto.lib.xdanmuku.danmuku.DanmuListener;
import com.evmeto.lib.xdanmuku.danmuku.DanmukuClient;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.DanmuServerInfo;
import com.evmeto.livesdk.base.api.bean.RoomBean;
import com.evmeto.livesdk.base.api.bean.UserBean;
import com.evmeto.livesdk.eventcallback.agent.DyDanmuCallbackAgent;
import com.evmeto.livesdk.i.IDanmu;
import com.evmeto.livesdk.utils.LogUtil;
import com.evmeto.livesdk.utils.ToastUtils;
import com.evmeto.sdk.net.DYNetTime;
import com.evmeto.sdk.net.callback.APISubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class DanmuManager implements IDanmu {

    /**
     * Written by connect or connectRoom before connectDanmu runs; connectDanmu reads only its id.
     */
    private RoomBean roomBean;
    /**
     * Comma-joined ips and ports of the servers chosen by pickServers, in the same order.
     */
    private String serverIps;
    private String serverPorts;
    /**
     * Passed as the last argument of client.connect; it is never assigned here, so it stays 0.
     */
    private int mode;

    /**
     * Created lazily in connectDanmu together with its listener, then reused on later connects of
     * the same manager.
     */
    private DanmukuClient client;
    private IDanmu.Callback callback;

    // 弹幕连接参数 clienttype 的取值
    private static final String CLIENT_TYPE_LIVE = "1";
    private static final String CLIENT_TYPE_TOOL = "3";
    private static final String DANMU_SOURCE = "H_VS"; // 弹幕来源

    private DanmuManager() {

    }

    /**
     * 单例对象
     */
    private static DanmuManager instance;

    /**
     * Creates the manager on first use. After disconnect nulls it, the next call creates a new
     * one, and that manager needs setCallback again.
     */
    public static DanmuManager getInstance() {
        if (instance == null) {
            instance = new DanmuManager();
        }
        return instance;
    }

    /**
     * 设置弹幕状态回调，必须初始化。
     */
    @Override
    public void setCallback(Callback callback) {
        LogUtil.error("初始化弹幕模块,callback = " + callback);
        this.callback = callback;
    }

    /**
     * 连接弹幕。
     *
     * @param token 令牌。
     */
    @Override
    public void connect(String token) {
        LogUtil.debug("连接弹幕 => token = " + token);
        // doOnNext stores the room before map runs, so roomBean is set by the time connectDanmu
        // reads roomBean.id.
        StartLivingHelper.getRoomInfo(token)
                .doOnNext(new Action1<RoomBean>() {
                    @Override
                    public void call(RoomBean roomBean) {
                        onRoom(roomBean);
                    }

                    public void onRoom(RoomBean roomBean) {
                        DanmuManager.this.roomBean = roomBean;
                    }
                })
                .map(new Func1<RoomBean, List<DanmuServerInfo>>() {
                    @Override
                    public List<DanmuServerInfo> call(RoomBean roomBean) {
                        return toServers(roomBean);
                    }

                    public List<DanmuServerInfo> toServers(RoomBean roomBean) {
                        return pickServers(roomBean.serverArray);
                    }
                })
                .subscribe(new APISubscriber<List<DanmuServerInfo>>() {
                    @Override
                    public void onNext(List<DanmuServerInfo> servers) {
                        onServers(servers);
                    }

                    public void onServers(List<DanmuServerInfo> servers) {
                        connectDanmu(servers, false);// 开始连接弹幕
                    }

                    @Override
                    protected void onError(int code, String s, Throwable throwable) {
                        // This path only shows a toast; unlike connectRoom, it does not notify
                        // DyDanmuCallbackAgent.
                        ToastUtils.showToast("弹幕连接失败，请稍后再试");
                    }
                });
    }

    /**
     * 连接游戏房间传进来的roomId
     *
     * @param roomId 房间号
     */
    public void connectRoom(int roomId) {
        // Only the id is filled, which is the only field connectDanmu reads.
        roomBean = new RoomBean();
        roomBean.id = roomId + "";
        // The fetched list goes straight to connectDanmu without pickServers, so every server is
        // used and serverIps/serverPorts are not updated.
        StartLivingHelper.getInstance().getDanmuServers(new APISubscriber<List<DanmuServerInfo>>() {
            @Override
            public void onNext(List<DanmuServerInfo> servers) {
                onServers(servers);
            }

            @Override
            protected void onError(int code, String s, Throwable throwable) {
                DyDanmuCallbackAgent.getInstance().onConnectFailed(code, s, throwable);
            }

            public void onServers(List<DanmuServerInfo> servers) {
                connectDanmu(servers, true);// 开始连接弹幕
            }
        });
    }


    /**
     * 断开弹幕。
     */
    @Override
    public void disconnect() {
        if (client != null) {
            client.stop();
        }

        // Nulling the singleton while this object keeps its stopped client means the next manager
        // will create and configure a client of its own.
        instance = null;
    }

    /**
     * 发送弹幕。
     *
     * @param text 弹幕文案。
     */
    public void sendDanmu(String text) {
        if (client != null) {
            // Any non-null client can send, even one whose connection has failed or has not yet
            // succeeded.
            client.sendChatMessage(text, 0, 0, 0L, 0);
        } else {
            ToastUtils.showToast("弹幕未连接，请稍后再试");
        }
    }

    /**
     * 分配服务器。
     */
    private List<DanmuServerInfo> pickServers(List<DanmuServerInfo> serverInfos) {
        // A null result makes connectDanmu return early, so the connection silently does not
        // happen.
        if (serverInfos == null || serverInfos.isEmpty()) {
            return null;
        }

        List<DanmuServerInfo> servers = new ArrayList<>();

        // Keeps drawing random entries until every entry is taken or three distinct ones are
        // picked. For example, a list of 5 yields 3 in random order, and a list of 2 yields both.
        while (servers.size() < serverInfos.size() && servers.size() < 3) {
            // Math.random() is in [0,1), so the index ranges from 0 to size-1.
            DanmuServerInfo server = serverInfos.get((int) (serverInfos.size() * Math.random()));
            if (!servers.contains(server)) {
                servers.add(server);
            }
        }

        StringBuilder ipsBuilder = new StringBuilder();
        StringBuilder portsBuilder = new StringBuilder();

        // Builds, for example, "a,b,c" and "80,81,82", with no trailing comma.
        for (int i = 0; i < servers.size(); i++) {
            ipsBuilder.append(servers.get(i).ip);
            portsBuilder.append(servers.get(i).port);
            if (i != servers.size() - 1) {
                ipsBuilder.append(",");
                portsBuilder.append(",");
            }
        }

        this.serverIps = ipsBuilder.toString();
        this.serverPorts = portsBuilder.toString();

        return servers;
    }

    private void connectDanmu(List<DanmuServerInfo> servers, boolean isFromLive) {
        LogUtil.debug("弹幕连接 => 开始： servers = " + servers);
        // Returns without any callback or agent notification when no servers are available.
        if (servers == null || servers.isEmpty()) {
            return;
        }

        UserInfoManager manager = UserInfoManager.getInstance();

        String ltKid;
        String biz;
        String stk;
        // The live path (connectRoom) and the token path (connect) read separately stored
        // credential sets.
        if (isFromLive) {
            ltKid = manager.getStringValue("key_long_token_id");
            biz = manager.getStringValue("key_biz_type");
            stk = manager.getStringValue("key_short_token");
        } else {
            ltKid = manager.getStringValue("key_long_token_id_tool");
            biz = manager.getStringValue("key_biz_type_tool");
            stk = manager.getStringValue("key_short_token_tool");
        }

        HashMap<String, String> params = new HashMap();

        if (isFromLive) {
            params.put("clienttype", CLIENT_TYPE_LIVE);
        } else {
            params.put("clienttype", CLIENT_TYPE_TOOL);
        }
        params.put("servertype", "1");
        params.put("vsrctype", String.valueOf(1));
        params.put("app_version", "");
        params.put("deviceid", DYUUIDUtils.getUuid());    // 设备唯一标识符
        params.put("password", "");
        params.put("roomid", roomBean.id);
        params.put("ltkid", ltKid);
        params.put("biz", biz);
        params.put("stk", stk);
        params.put("hostdanmulimit", "0");  // 控制是否限制通知弹幕数量
        params.put("hostgiftlimit", "0");   // 控制是否限制通知礼物数量
        params.put("hostboxlimit", "0");    // 控制是否限制通知宝箱数量
        params.put("nAndroidFastChannel", "0"); // 是否使用加速通道
        params.put("DanmuOnly", "0");
        params.put("danmusrc", DANMU_SOURCE);
        UserBean userBean = UserInfoManager.getInstance().userBean;
        // An empty username is sent while no user is logged in.
        params.put("username", userBean != null ? userBean.username : "");

        String[] ips = new String[servers.size()];
        int[] ports = new int[servers.size()];


        for (int i = 0; i < servers.size(); i++) {
            ips[i] = servers.get(i).ip;
            ports[i] = DYNumberUtils.toInt(servers.get(i).port);
        }

        // The listener is attached only once; later connects only replace the parameters and
        // reconnect.
        if (client == null) {
            client = DanmukuClient.getInstance(DYEnvConfig.application);
            client.setListener(createListener());
        }

        client.setParameters(params, new int[]{0, 0, 0});
        client.connect(DYEnvConfig.application, ips, ports, null, null, 0, 0, 0, DYNetTime.getServerTime(), mode);

        LogUtil.debug("弹幕连接 => JNI Start");
    }

    /**
     * 创建弹幕监听器。
     */
    private DanmuListener createListener() {
        return new DanmuListener() {

            @Override
            public void onError(ErrorBean error) {
                super.onError(error);
                LogUtil.error("弹幕连接失败: " + error);
                // A non-numeric or missing error code is reported to the agent as 0.
                int code = 0;
                try {
                    code = Integer.valueOf(error.code);
                } catch (Exception e) {
                    // 非数字错误码按 0 处理
                }
                // String concatenation turns a null error type into the text "null".
                DyDanmuCallbackAgent.getInstance().onConnectFailed(code, error.type + "", null);
                if (callback != null) {
                    // The callback receives the raw string code, not the parsed number.
                    callback.onDanmuError(error.code);
                }
            }

            @Override
            public void onRoomBean(int pty, com.evmeto.lib.xdanmuku.bean.RoomBean bean) {
                super.onRoomBean(pty, bean);
                LogUtil.error("弹幕连接成功: " + bean);
                DyDanmuCallbackAgent.getInstance().onConnectSuccess();
                if (callback != null) {
                    callback.onDanmuSuccess();
                }
            }

            @Override
            public void onKeepLive(KeepLiveBean bean) {
                super.onKeepLive(bean);
                LogUtil.error("弹幕心跳: " + bean);
                if (callback != null) {
                    callback.onDanmuKeepLive(bean);
                }
            }

            @Override
            public void onLiveStatus(LiveStatusBean bean) {
                super.onLiveStatus(bean);

                int liveStatus = DYNumberUtils.toInt(bean.liveStatus);
                int rt = DYNumberUtils.toInt(bean.rt);

                // Only when both liveStatus and rt parse to 0 is the status code forwarded through
                // onRSS.
                if (liveStatus == 0 && rt == 0) {
                    int code = DYNumberUtils.toInt(bean.code);
                    if (callback != null) {
                        callback.onRSS(code);
                    }
                }
            }

            @Override
            public void onSuperBann(SuperBannResBean bean) {
                super.onSuperBann(bean);

                LogUtil.debug("一键封号消息 = " + bean);

                // Ban messages for other users are ignored; only the logged-in uid triggers the
                // callback.
                if (!TextUtils.equals(bean.uid, UserInfoManager.getInstance().getUid())) {
                    return;
                }

                LogUtil.debug("收到一键封号消息");

                if (callback != null) {
                    // Reports the ban through the same onRSS channel as live status, using the
                    // fixed code -100.
                    callback.onRSS(-100);
                }
            }
        };
    }
}
