/*
 * Robolectric test that drives GameEventExtService against a local NSServer. It checks both what
 * reaches the listener and what the server received. The listener appends each answer as text to
 * answers. awaitAnswers polls that list, idling the main looper between sleeps so that posted
 * callbacks can run. The single test runs, in order, an upload before init, a valid upload, an
 * empty one, and one with no server URL set.
 */
package com.dallevex.berry.gameeventext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dallevex.berry.gameeventext.api.GameEventExtEventListener;
import com.dallevex.berry.gameeventext.api.GameEventExtHelper;
import com.dallevex.mtp.hyns.NS;
import com.dallevex.mtp.hyns.NSServer;
import com.duowan.MidExtEventData.EventDataUploadReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameEventExtServiceTest {
    private final List<String> answers = new ArrayList<>();
    private final GameEventExtEventListener listener = new GameEventExtEventListener() {
        @Override
        public void onSuccess(int code, String msg) {
            answers.add("success " + code + " " + msg);
        }

        @Override
        public void onFail(int code, String msg) {
            answers.add("fail " + code + " " + msg);
        }
    };

    /**
     * Waits up to 200 rounds of 20 ms, about 4 s, for count answers. It returns without failing,
     * so a timeout shows up in the later assertEquals on answers.
     */
    private void awaitAnswers(int count) throws InterruptedException {
        for (int i = 0; i < 200 && answers.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void uploadsReachTheServerAndItsAnswerReachesTheListener() throws Exception {
        NSServer server = new NSServer();
        try {
            GameEventExtService service = new GameEventExtService();
            NS.setUrl(server.getUrl());
            // Sent before init, this upload reaches neither the listener nor the server, as the
            // single success answer and the event count of 1 show.
            service.uploadEventData("{\"event\":\"before init\"}");

            // These static helper values must come back as gid and aTime in the request.
            // 5_000_000_000 is beyond int range, so it checks that aTime travels as a long.
            GameEventExtHelper.gameId = 7;
            GameEventExtHelper.aTime = 5_000_000_000L;
            service.init("lh3", "mobile", listener);
            service.uploadEventData("{\"event\":\"level_up\"}");
            awaitAnswers(1);
            // An empty payload is refused with code 1, and no request reaches the server.
            service.uploadEventData("");
            awaitAnswers(2);
            // With no URL the service answers -1 instead of sending.
            NS.setUrl(null);
            service.uploadEventData("{\"event\":\"offline\"}");
            awaitAnswers(3);

            assertEquals(List.of("success 0 ok", "fail 1 eventData is missing",
                    "fail -1 no network service server set"), answers);
            List<EventDataUploadReq> events = server.getEvents();
            assertEquals(1, events.size());
            EventDataUploadReq req = events.get(0);
            assertEquals("lh3", req.appId);
            assertEquals("mobile", req.gameType);
            assertEquals("{\"event\":\"level_up\"}", req.eventData);
            assertEquals(7, req.gid);
            assertEquals(5_000_000_000L, req.aTime);
            // The user agent is checked only for its "adr&" prefix.
            assertTrue(req.tId.sHuYaUA.startsWith("adr&"));
        } finally {
            // Clearing the URL in finally stops the static NS setting from carrying into other
            // tests.
            NS.setUrl(null);
            server.stop();
        }
    }
}
