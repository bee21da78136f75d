/*
 * Robolectric tests of the static HYLiveSDK entry points, with UnityPlayer collecting the messages
 * sent back. Before each test a UnityPlayerActivity is started, leftover messages are dropped and
 * the SDK is initialised; after each test the SDK is exited. Commands go in as JSON strings
 * through HYControl. replies() drains the main looper and parses every pending message, each of
 * which must be a LiveSDK.GetLiveData call with a JSON object argument.
 */
package com.dallevex.hylivesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HYLiveSDKTest {

    @Before
    public void startGame() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Discards the messages produced by activity startup, so each test's replies() sees only
        // its own.
        UnityPlayer.takeMessages();
        // Every test runs after this init, so HYFlag starts out true.
        HYLiveSDK.InitHYLiveSDK(false, "app", "key", 7, 0);
    }

    @After
    public void exit() {
        HYLiveSDK.ExitHYLiveSDK();
    }

    private static List<JsonObject> replies() {
        // Idling first runs whatever HYControl posted to the main thread, so its replies are
        // queued. The tests rely on takeMessages emptying the queue, so each call returns only the
        // replies since the previous one.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<JsonObject> replies = new ArrayList<>();
        for (String message : UnityPlayer.takeMessages()) {
            // A message with any other prefix fails the test, and the failure shows the message.
            assertTrue(message, message.startsWith("LiveSDK.GetLiveData "));
            replies.add(JsonParser.parseString(message.substring("LiveSDK.GetLiveData ".length())).getAsJsonObject());
        }
        return replies;
    }

    @Test
    public void initAndExitSetTheFlag() {
        assertTrue(HYLiveSDK.HYFlag);
        HYLiveSDK.ExitHYLiveSDK();
        assertFalse(HYLiveSDK.HYFlag);
        // SetHYFlag sets the flag directly, without initialising again.
        HYLiveSDK.SetHYFlag(true);
        assertTrue(HYLiveSDK.HYFlag);
    }

    @Test
    public void startOpensTheLiveUiOnTheUiThread() {
        HYLiveSDK.StartHYLive();
        // StartHYLive posts its UI to the main looper, so the dialog exists only after idling.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog lists 20 entries, the same count as the first list page.
        assertEquals(20, dialog.getListView().getAdapter().getCount());
    }

    @Test
    public void liveListPagesReportSizeAndTotal() {
        // HYControl returns 1 for this accepted command, while the data itself arrives as a
        // message.
        assertEquals(1, HYLiveSDK.HYControl("{\"cmd\":\"getGameliveList\",\"version\":5,\"page\":1}"));
        JsonObject first = replies().get(0);
        assertEquals(20, first.getAsJsonArray("data").size());
        // The test pins the totals the SDK reports: Integer.MAX_VALUE on page 1 with 20 items, and
        // 2 on page 2 with 3 items.
        assertEquals(Integer.MAX_VALUE, first.get("total").getAsInt());
        HYLiveSDK.HYControl("{\"cmd\":\"getGameliveList\",\"version\":5,\"page\":2}");
        JsonObject second = replies().get(0);
        assertEquals(3, second.getAsJsonArray("data").size());
        assertEquals(2, second.get("total").getAsInt());
        // Code 0 marks success, in contrast with code 1 in the failure replies below.
        assertEquals(0, second.get("code").getAsInt());
    }

    @Test
    public void liveListFailsWhenTheSdkIsNotInitialised() {
        HYLiveSDK.ExitHYLiveSDK();
        HYLiveSDK.HYControl("{\"cmd\":\"getGameliveList\",\"version\":1,\"page\":1}");
        // After exit, the reply echoes the request fields and adds code 1. Comparing the exact
        // string also pins the field order.
        assertEquals("{\"version\":1,\"page\":1,\"cmd\":\"getGameliveList\",\"code\":1}", replies().get(0).toString());
    }

    @Test
    public void liveDataGivesEachBitRateOnceWithTheUrlOfItsLine() {
        HYLiveSDK.HYControl("{\"cmd\":\"getLiveData\",\"uid\":1001}");
        JsonObject reply = replies().get(0);
        assertEquals(1, reply.get("isAlive").getAsInt());
        JsonArray lines = reply.getAsJsonArray("lines");
        // uid 1001 is live with three lines. The second and third lines point at stream 50001 with
        // a per-line suffix and ratio.
        assertEquals(3, lines.size());
        assertEquals("http://127.0.0.1/live/50001_1.flv?ratio=2000", lines.get(1).getAsJsonObject().get("url").getAsString());
        assertEquals("http://127.0.0.1/live/50001_3.flv?ratio=500", lines.get(2).getAsJsonObject().get("url").getAsString());

        HYLiveSDK.HYControl("{\"cmd\":\"getLiveData\",\"uid\":1006}");
        JsonObject notLive = replies().get(0);
        // For a stream that is not live, the reply leaves out lines instead of sending an empty
        // array.
        assertEquals(0, notLive.get("isAlive").getAsInt());
        assertFalse(notLive.has("lines"));

        HYLiveSDK.HYControl("{\"cmd\":\"getLiveData\",\"uid\":1}");
        // An unknown uid gets a bare code 1 reply.
        assertEquals("{\"code\":1,\"cmd\":\"getLiveData\"}", replies().get(0).toString());
    }

    @Test
    public void sentDanmuIsEchoedAndRelayedToReceivingRooms() {
        String send = "{\"cmd\":\"sendDanmu\",\"uid\":1001,\"channelId\":70001,\"subId\":70001,\"msg\":\"hi\"}";
        HYLiveSDK.HYControl(send);
        // Without setReceiveDanmuData, only the sender's echo comes back, as a receiveDanmu event
        // carrying the signed-in nickname.
        List<JsonObject> echo = replies();
        assertEquals(1, echo.size());
        assertEquals("receiveDanmu", echo.get(0).get("eventType").getAsString());
        assertEquals("玩家9001", echo.get(0).get("nickName").getAsString());

        // Turning on receipt for uid 1001 adds a second reply, an onEventCallback for that uid, so
        // the same send now yields two replies.
        HYLiveSDK.HYControl("{\"cmd\":\"setReceiveDanmuData\",\"uid\":1001,\"isDanmuGet\":true}");
        HYLiveSDK.HYControl(send);
        List<JsonObject> relayed = replies();
        assertEquals(2, relayed.size());
        assertEquals("onEventCallback", relayed.get(1).get("cmd").getAsString());
        assertEquals("1001", relayed.get(1).get("uid").getAsString());

        // A channel that matches no room produces no reply at all, neither an echo nor a relay.
        HYLiveSDK.HYControl("{\"cmd\":\"sendDanmu\",\"uid\":1001,\"channelId\":1,\"subId\":1,\"msg\":\"hi\"}");
        assertTrue(replies().isEmpty());
    }

    @Test
    public void liveInfoAnswersTheSignedInAuthor() {
        HYLiveSDK.HYControl("{\"cmd\":\"getLiveInfo\"}");
        JsonObject reply = replies().get(0);
        assertEquals("GetLiveInfo", reply.get("cmd").getAsString());
        assertEquals("玩家9001", reply.getAsJsonObject("data").get("nickname").getAsString());
        // logout is accepted with 1 but sends no reply.
        assertEquals(1, HYLiveSDK.HYControl("{\"cmd\":\"logout\"}"));
        assertTrue(replies().isEmpty());
    }
}
