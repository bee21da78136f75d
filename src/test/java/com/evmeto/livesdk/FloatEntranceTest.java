package com.evmeto.livesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.recyclerview.widget.RecyclerView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.floatUI.planB.FloatEntranceViewVertical;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatEntranceTest extends LiveSdkEnv {

    static List<View> windows() {
        return ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
    }

    static <T extends View> T window(Class<T> type) {
        for (View v : windows()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    @Test
    public void mainEntranceListsRoomsOnTheAir() throws Exception {
        initSdk();
        platform.addRoom("anna", "room of anna", "anna");
        platform.addRoom("bob", "room of bob", "bob");
        call("{\"methodId\":\"startDYLive\",\"ui_config_options\":{\"window_mode\":2}}");
        await(() -> window(FloatEntranceViewVertical.class) != null);
        RecyclerView list = window(FloatEntranceViewVertical.class).findViewById(R.id.main_frame_recycle);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(1001, lastMessage("initDYLiveSDK").getJSONObject("result").getInt("i"));

        call("{\"methodId\":\"exitDYLiveSDK\"}");
        idle();
        assertNull(window(FloatEntranceViewVertical.class));
        assertFalse(DouyuLiveSDK.getInstance().isInited());
    }
}
