/*
 * Checks push registration and delivery end to end. Starting push reports exactly one device-token
 * callback to the game and creates a notification channel. Later pushes post a notification only
 * once the game activity has stopped. The main looper is idled after each push call so that posted
 * work runs before the assertions look at messages or notifications.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;

import com.netease.pushclient.PushManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Lh3PushClientReceiverTest {

    @Test
    public void deviceTokenReachesTheGameAndMessagesShowOnlyInBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The manufacturer set here decides the token prefix and the channel id that are asserted
        // below.
        ShadowBuild.setManufacturer("OPPO");
        // Drains messages left by earlier setup, so the count below sees only what start produced.
        UnityPlayer.takeMessages();
        PushManager.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = UnityPlayer.takeMessages();
        assertEquals(1, messages.size());
        // Each message is a target and a JSON body separated by the first space, so the body is
        // everything after that space.
        JSONObject token = new JSONObject(messages.get(0).substring(messages.get(0).indexOf(' ') + 1));
        assertEquals("OnRegisteredDeviceToken", token.getString("callbackType"));
        assertTrue(token.getString("data").startsWith("oppo_"));
        assertNotNull(notifications.getNotificationChannel("oppo_channel_id"));

        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        PushManager.push(app, "gift", "in front");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());

        // Pausing and stopping the activity puts the game in the background, so the second push is
        // expected to show as a notification with the demo's alarm icon.
        game.pause().stop();
        PushManager.push(app, "gift", "in background");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(com.netease.sdk.demo.R.drawable.ic_alarm_on_black_24dp,
                shadowOf(notifications).getAllNotifications().get(0).getSmallIcon().getResId());
    }
}
