/*
 * Drives the TcpHelper singleton directly with processTcpRecv calls and timeout events, records
 * handler callbacks as strings, and checks the alarms TcpConnectTimeoutHelper schedules in the
 * shadow AlarmManager. Every test relies on the context provider set in provideTheApp and on
 * tearDown clearing the helper's handlers and the TCP client, because both are process-wide
 * singletons that outlive a test.
 */
package com.netease.cc.common.tcp.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.TcpConnectTimeoutHelper;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.utils.app.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TcpHelperTest {

    /**
     * Callback log in arrival order; the first test compares it as a whole list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Each entry starts with the handler's name, so callbacks from different handlers can be told
     * apart.
     */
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

    @Before
    public void provideTheApp() {
        AppContextHolder.setProvider(new AppContextHolder.ContextProvider() {
            @Override public Application getApplication() { return RuntimeEnvironment.getApplication(); }
            @Override public Activity getTopActivity() { return null; }
            @Override public void recordActivity(Activity activity) { }
            // The main and worker handlers both use the main looper, so one idle of that looper
            // runs all posted work.
            @Override public Handler getMainHandler() { return new Handler(Looper.getMainLooper()); }
            @Override public Handler getWorkerHandler() { return new Handler(Looper.getMainLooper()); }
        });
    }

    @After
    public void tearDown() {
        // Cancelling all handlers first keeps a broadcast registration from reaching the next
        // test.
        TcpHelper.getInstance().cancelAll();
        TCPClient.getInstance().onDestroy();
        AppContextHolder.setProvider(null);
    }

    @Test
    public void repliesGoToTheirRequestOnceAndBroadcastsStayUntilCancelled() {
        TcpHelper helper = TcpHelper.getInstance();
        helper.send("req", (short) 3, (short) 28, JsonData.obtain(), true, false, handler("one"));
        helper.send("late", (short) 3, (short) 40, JsonData.obtain(), true, false, handler("two"));
        helper.recvBroadcast("bc", (short) 6144, (short) 80, true, handler("push"));
        // Only the first reply to 3/28 reaches "one"; the second finds no pending request.
        helper.processTcpRecv((short) 3, (short) 28, new JsonData());
        helper.processTcpRecv((short) 3, (short) 28, new JsonData());
        // The broadcast handler stays registered, so both pushes of 6144/80 reach it.
        helper.processTcpRecv((short) 6144, (short) 80, new JsonData());
        helper.processTcpRecv((short) 6144, (short) 80, new JsonData());
        TCPTimeoutEvent timeout = new TCPTimeoutEvent();
        timeout.sid = 3;
        timeout.cid = 40;
        // The timeout for 3/40 reaches the still-pending "late" request as onTimeout.
        EventBus.getDefault().post(timeout);
        helper.cancel("bc");
        // After cancel("bc"), this third push is not delivered.
        helper.processTcpRecv((short) 6144, (short) 80, new JsonData());
        // The list is only complete after the queued main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("one req 3/28", "push bc 6144/80", "push bc 6144/80", "two timeout 3/40"), calls);
    }

    @Test
    public void aReplyEndsItsRequestsTimeoutWhoeverHandlesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // A broadcast handler takes 6144/105, while 6144/5 has no handler at all.
        TcpHelper.getInstance().recvBroadcast("link", (short) 6144, (short) 105, true, handler("link"));
        TcpConnectTimeoutHelper.start(6144, 105, app, JsonData.obtain());
        TcpConnectTimeoutHelper.start(6144, 5, app, JsonData.obtain());
        TcpHelper.getInstance().processTcpRecv((short) 6144, (short) 105, new JsonData());
        TcpHelper.getInstance().processTcpRecv((short) 6144, (short) 5, new JsonData());
        // Both alarms are gone, so a reply cancels its request's timeout whether a broadcast
        // handler or nothing takes it.
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aReplyLeavesTheTimeoutOfAnotherRequestWithTheSameIdSum() {
        Application app = RuntimeEnvironment.getApplication();
        TcpConnectTimeoutHelper.start(3, 28, app, JsonData.obtain());
        // 3+28 and 2+29 both sum to 31; the reply to 3/28 must still leave the alarm of 2/29, so
        // exactly one remains.
        TcpConnectTimeoutHelper.start(2, 29, app, JsonData.obtain());
        TcpHelper.getInstance().processTcpRecv((short) 3, (short) 28, new JsonData());
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
