/*
 * Drives the SDK through the game channel against local API and danmu servers to check the
 * floating player. A room picked from the floating entrance list plays there. A danmu typed into
 * the player shows on screen and comes back to the game as a registerDanmuCallback message. The
 * full-screen button then opens PlayerActivity with the danmu kept. A second test checks how
 * ChatMsgBean unescapes chat text.
 */
package com.evmeto.livesdk;

import static com.evmeto.livesdk.FloatEntranceTest.window;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.base.api.bean.ChatMsgBean;
import com.evmeto.livesdk.floatUI.planB.FloatEntranceViewVertical;
import com.evmeto.livesdk.floatUI.planB.FloatPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import master.flame.danmaku.ui.widget.DanmakuView;

@RunWith(RobolectricTestRunner.class)
public class FloatPlayerTest extends LiveSdkEnv {

    @Test
    public void roomPlaysInTheFloatingPlayerWithItsDanmuThenFullScreen() throws Exception {
        initSdk();
        signIn("13800000004");
        // Sets the player's danmu connection to the local DanmuServer before startDYLive, so the
        // room that is opened later connects there.
        api.setDanmuServers(danmu.getHost(), danmu.getPort());
        api.addStream("anna", 1280, 720, 200_000);
        int rid = platform.addRoom("anna", "room of anna", "anna");
        // Registered before the live UI starts, so the danmu sent below is also reported to the
        // game under this methodId.
        call("{\"methodId\":\"registerDanmuCallback\",\"justTxt\":true}");
        call("{\"methodId\":\"startDYLive\",\"ui_config_options\":{\"window_mode\":2}}");
        await(() -> window(FloatEntranceViewVertical.class) != null);
        RecyclerView list = window(FloatEntranceViewVertical.class).findViewById(R.id.main_frame_recycle);
        // Item 1 is the one clicked, so the wait is for that holder to be bound once the list's
        // data has arrived.
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        await(() -> window(FloatPlayerView.class) != null);
        FloatPlayerView player = window(FloatPlayerView.class);
        await(() -> player.findViewById(R.id.player_loading_anim).getVisibility() == View.GONE);
        // One client in the room's id shows that the player's danmu connection has joined that
        // room.
        await(() -> danmu.clientsInRoom(String.valueOf(rid)) == 1);

        EditText input = player.findViewById(R.id.et_input_danmu);
        input.setText("hello");
        // IME_ACTION_SEND submits the typed text as a danmu, the same way the keyboard's send key
        // would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        DanmakuView danmaku = player.findViewById(R.id.danmakuView);
        await(() -> !danmaku.getDanmakus().isEmpty());
        assertEquals("hello", danmaku.getDanmakus().get(0).text.toString());
        await(() -> lastMessage("registerDanmuCallback") != null);
        assertEquals("hello", lastMessage("registerDanmuCallback").getString("result"));

        player.findViewById(R.id.player_full).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow application and the activity is built from it by hand.
        Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), full.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(PlayerActivity.class, full).setup().get();
        await(() -> activity.findViewById(R.id.player_loading_anim).getVisibility() == View.GONE);
        // The floating player's danmaku view still holds exactly the one item after going full
        // screen.
        assertEquals(1, danmaku.getDanmakus().size());
    }

    @Test
    public void chatTextShowsAnAtSignFollowedByS() {
        HashMap<String, String> message = new HashMap<>();
        // "@Sam hi/" as escaped by the danmu server: "@" is "@A", "/" is "@S"
        message.put("txt", "@ASam hi@S");
        assertEquals("@Sam hi/", new ChatMsgBean(message).getContent());
    }
}
