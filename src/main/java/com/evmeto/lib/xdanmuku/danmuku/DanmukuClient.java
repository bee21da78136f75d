/*
 * Process-wide singleton that queues every native danmu call onto one background HandlerThread, so
 * they run one at a time in posting order. connect registers the inner interceptor with JniDanmu
 * and then queues the native start; incoming messages are decoded into Response beans and routed
 * to the single DanmuListener and to BarrageProxy. stop unregisters and queues the native stop,
 * while release queues native teardown, clears the singleton and ends the thread.
 */
package com.evmeto.lib.xdanmuku.danmuku;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.evmeto.lib.xdanmuku.bean.ErrorBean;
import com.evmeto.lib.xdanmuku.bean.KeepLiveBean;
import com.evmeto.lib.xdanmuku.bean.LiveStatusBean;
import com.evmeto.lib.xdanmuku.bean.RoomBean;
import com.evmeto.lib.xdanmuku.bean.SuperBannResBean;
import com.evmeto.lib.xdanmuku.danmuku.intercceptor.DanmuMsgInterceptor;
import com.evmeto.lib.xdanmuku.x.JniDanmu;
import com.evmeto.sdk.danmu.decode.MessageDecodeResponse;

import java.util.HashMap;

import sdk.douyu.danmu.BarrageProxy;

public class DanmukuClient {

    /**
     * Created lazily by getInstance and set back to null by release, but only once the release
     * task runs on the handler thread.
     */
    private static DanmukuClient instance;
    private Handler handler;
    private JniDanmu jniDanmu;
    private MyDanmuListener msgListener;
    private DanmuListener listener = null;
    public static final int DEFAULT_ID = 1;

    /**
     * The thread must be started before getLooper, which waits for the looper to exist.
     */
    private DanmukuClient(Context context) {
        HandlerThread t = new HandlerThread("DanmukuClient");
        t.start();
        handler = new Handler(t.getLooper());
        jniDanmu = JniDanmu.getInstance(context);
        msgListener = new MyDanmuListener();
    }


    /**
     * The context is used only on the first call; later calls return the existing client and
     * ignore it.
     */
    public static DanmukuClient getInstance(Context context) {
        if (instance == null) {
            instance = new DanmukuClient(context);
        }
        return instance;
    }

    /**
     * Returns true at once; the native call runs later on the handler thread, after any work
     * posted before it.
     */
    public boolean setParameters(final HashMap<String, String> msg, final int[] message){
        handler.post(new Runnable() {
            @Override
            public void run() {
                jniDanmu.setParameters(msg, message);
            }
        });
        return true;
    }


    public boolean connect(final Context context, final String[] hosts, final int[] ports,
                           final String[] backup_host, final int[] backup_ports,
                           final int room_id, final int gid, final int club_id, final long uid, final int version) {
        // Registered synchronously on the caller's thread before start is queued, so messages
        // produced as soon as the native side starts are already intercepted.
        jniDanmu.addInterceptor(msgListener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                jniDanmu.start(context, hosts, ports, backup_host, backup_ports, room_id, gid, club_id, uid, version);
            }
        });
        return true;
    }

    public boolean stop() {
        // Removal takes effect immediately, so messages arriving before the queued native stop
        // runs are no longer dispatched to the listener.
        jniDanmu.removeInterceptor(msgListener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                jniDanmu.stop();
            }
        });
        return true;
    }


    /**
     * Numbers are sent as decimal strings, e.g. col 2 becomes "2"; pid, nc, ifs and timestamp are
     * always sent as "0".
     */
    public boolean sendChatMessage(String content, int col, int rev, long lts, int dat) {

        HashMap<String, String> msg = new HashMap<>();
        msg.put("type", "chatmessage");
        msg.put("content", content);
        msg.put("col", col + "");
        msg.put("pid", "0");
        msg.put("nc", "0");
        msg.put("rev", rev + "");
        msg.put("ifs", "0");
        msg.put("timestamp", "0");
        msg.put("lts", lts + "");
        msg.put("dat", dat + "");

        sendMessage(msg);
        return true;
    }

    public void sendMessage(final HashMap<String, String> msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                //调用jni发送弹幕
                jniDanmu.sendDanmu(msg);
            }
        });
    }

    /**
     * Teardown happens on the handler thread itself; after quit, tasks posted to this handler are
     * not run, so the client must not be used once release is called.
     */
    public boolean release() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                jniDanmu.release();
                instance = null;
                handler.getLooper().quit();
            }
        });
        return true;
    }

    public void setListener(DanmuListener listener) {
        this.listener = listener;
    }

    public DanmuListener getListener() {
        return listener;
    }

    /**
     * Bridges raw native messages to the typed callbacks: decodes the map, routes by bean class
     * and message type.
     */
    class MyDanmuListener implements DanmuMsgInterceptor {

        @Override
        public void onMessage(int type, String raw, HashMap<String, String> data) {
            try {
                Object vo = MessageDecodeResponse.decodeResponse(data);
                // An error with a listener set is tagged with the message type, delivered to
                // onError and stops here, skipping BarrageProxy; with no listener it falls through
                // to the generic dispatch below.
                if (vo instanceof ErrorBean) {
                    if (listener != null) {
                        ErrorBean b = (ErrorBean) vo;
                        b.type = type;
                        listener.onError(b);
                        return;
                    }
                }
                // Every message that reaches this point is handed to BarrageProxy, whether or not
                // a typed callback below also fires.
                BarrageProxy.getInstance().dispatchListener(type, data);
                // Status messages may carry live status, a login response or a super ban result;
                // data messages carry a login response or keep-alive; any other bean only reaches
                // BarrageProxy.
                if (type == JniDanmu.MSG_TYPE_STATUS) {
                    if (vo instanceof LiveStatusBean) {
                        if (listener != null) {
                            listener.onLiveStatus((LiveStatusBean) vo);
                        }
                    } else if (vo instanceof RoomBean) {
                        if (listener != null) {
                            listener.onRoomBean(type, (RoomBean) vo);
                        }
                    } else if (vo instanceof SuperBannResBean) {
                        if (listener != null) {
                            listener.onSuperBann((SuperBannResBean) vo);
                        }
                    }
                } else if (type == JniDanmu.MSG_TYPE_DATA) {
                    if (vo instanceof RoomBean) {
                        if (listener != null) {
                            listener.onRoomBean(type, (RoomBean) vo);
                        }
                    } else if (vo instanceof KeepLiveBean) {
                        if (listener != null) {
                            listener.onKeepLive((KeepLiveBean) vo);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from decoding or from a callback is printed and swallowed, so one
                // bad message does not break delivery of later ones.
                e.printStackTrace();
            }
        }
    }

}
