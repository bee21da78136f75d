package com.netease.cc.common.tcp.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.utils.app.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TcpHelperTest {

    private final List<String> calls = new ArrayList<>();

    private TcpResponseHandler handler(String name) {
        return new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData data) {
                calls.add(name + " " + tag + " " + sid + "/" + cid);
            }

            @Override
            public void onTimeout(String tag, short sid, short cid) {
                calls.add(name + " timeout " + sid + "/" + cid);
            }
        };
    }

    @Test
    public void repliesGoToTheirRequestOnceAndBroadcastsStayUntilCancelled() {
        AppContextHolder.setProvider(new AppContextHolder.ContextProvider() {
            @Override public Application getApplication() { return RuntimeEnvironment.getApplication(); }
            @Override public Activity getTopActivity() { return null; }
            @Override public void recordActivity(Activity activity) { }
            @Override public Handler getMainHandler() { return new Handler(Looper.getMainLooper()); }
            @Override public Handler getWorkerHandler() { return new Handler(Looper.getMainLooper()); }
        });
        TcpHelper helper = TcpHelper.getInstance();
        helper.send("req", (short) 3, (short) 28, JsonData.obtain(), true, false, handler("one"));
        helper.send("late", (short) 3, (short) 40, JsonData.obtain(), true, false, handler("two"));
        helper.recvBroadcast("bc", (short) 6144, (short) 80, true, handler("push"));
        helper.processTcpRecv((short) 3, (short) 28, new JsonData());
        helper.processTcpRecv((short) 3, (short) 28, new JsonData());
        helper.processTcpRecv((short) 6144, (short) 80, new JsonData());
        helper.processTcpRecv((short) 6144, (short) 80, new JsonData());
        TCPTimeoutEvent timeout = new TCPTimeoutEvent();
        timeout.sid = 3;
        timeout.cid = 40;
        EventBus.getDefault().post(timeout);
        helper.cancel("bc");
        helper.processTcpRecv((short) 6144, (short) 80, new JsonData());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("one req 3/28", "push bc 6144/80", "push bc 6144/80", "two timeout 3/40"), calls);
        helper.cancelAll();
        TCPClient.getInstance().onDestroy();
        AppContextHolder.setProvider(null);
    }
}
