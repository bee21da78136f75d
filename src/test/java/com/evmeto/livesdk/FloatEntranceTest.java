package com.evmeto.livesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManagerGlobal;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.livesdk.base.UserInfoManager;
import com.evmeto.livesdk.base.api.StartLivingHelper;
import com.evmeto.livesdk.base.api.bean.RoomBean;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.floatUI.planB.FloatEntranceViewVertical;
import com.evmeto.livesdk.floatUI.planB.FloatUserView;
import com.evmeto.livesdk.i.IFloatUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatEntranceTest extends LiveSdkEnv {

    static List<View> windows() {
        // Reads the private mViews field by reflection, so it depends on the platform keeping that
        // field name.
        return ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
    }

    static <T extends View> T window(Class<T> type) {
        for (View v : windows()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        // Null when no window of that type is attached, which is how a closed window is detected.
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
        // Two rooms are added, yet the list is expected to hold three items.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The initDYLiveSDK reply is expected to carry 1001 as its result "i".
        assertEquals(1001, lastMessage("initDYLiveSDK").getJSONObject("result").getInt("i"));

        call("{\"methodId\":\"exitDYLiveSDK\"}");
        idle();
        // Exiting must remove the entrance window and leave the SDK no longer initialised.
        assertNull(window(FloatEntranceViewVertical.class));
        assertFalse(DouyuLiveSDK.getInstance().isInited());
    }

    @Test
    public void userCentreSavesTitleAndNoticeOnce() throws Exception {
        initSdk();
        signIn("13800000005");
        first(StartLivingHelper.applyForRoom("201", "0"));
        signIn("13800000005");
        FloatUIManager.getInstance().showTag(IFloatUI.FloatTag.USER);
        await(() -> window(FloatUserView.class) != null);
        FloatUserView user = window(FloatUserView.class);
        EditText title = user.findViewById(R.id.edtLiveTitle);
        // Waits for the title loaded from the server before editing, so the loaded text cannot
        // overwrite the new values.
        await(() -> title.getText().toString().startsWith("用户"));
        title.setText("evening match");
        ((EditText) user.findViewById(R.id.edtLiveProc)).setText("every day at eight");
        // Counts toasts before saving so the single toast from this save can be told apart.
        int toasts = ShadowToast.shownToastCount();
        user.findViewById(R.id.save).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        // After the first toast, the pause and idle give a second toast time to show; exactly one
        // more toast is allowed, which checks the save happens once.
        Thread.sleep(300);
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Reads the room back from the server to confirm both fields were stored.
        RoomBean room = first(StartLivingHelper.getRoomInfo(UserInfoManager.getInstance().getCacheKey()));
        assertEquals("evening match", room.name);
        assertEquals("every day at eight", room.detail);
    }
}
