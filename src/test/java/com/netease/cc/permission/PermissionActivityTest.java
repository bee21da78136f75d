/*
 * Starts PermissionActivity through its static starter, builds the activity that was launched,
 * feeds it a granted microphone result, and checks the single PermissionEvent it posts and that it
 * finishes.
 */
package com.netease.cc.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.netease.cc.common.event.PermissionEvent;

import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /**
     * Events posted to the subscriber below, checked only after unregistering.
     */
    private final List<PermissionEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(PermissionEvent event) {
        events.add(event);
    }

    @Test
    public void grantedMicrophoneIsReportedWithTheRequestHash() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
        // 7L is the request hash the event must carry back, and 4 is the request code paired with
        // the permission.
        PermissionActivity.startForPermissions(RuntimeEnvironment.getApplication(), 7L,
                new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {4});
        // The starter only launches an intent from the application, so the activity is built from
        // that recorded intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // The grant is also set on the application, so any permission check after the result sees
        // it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Request code 4 matches the one passed to startForPermissions.
        activity.onRequestPermissionsResult(4, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Unregistering before the assertions means a failing assertion cannot leave the
        // subscriber on the default bus.
        EventBus.getDefault().unregister(this);
        // Exactly one event must arrive, carrying the caller's hash with permitted set, and the
        // activity finishes after reporting it.
        assertEquals(1, events.size());
        assertEquals(7L, events.get(0).reqHashCode);
        assertTrue(events.get(0).permitted);
        assertTrue(activity.isFinishing());
    }
}
