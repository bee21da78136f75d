/*
 * Adds two listeners to EventManager's static list and sends one activity result. Both must see it
 * in the order they were added, the first recording the codes and the second the intent's action.
 */
package com.netease.eventmanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    @Test
    public void activityResultsReachEveryListener() {
        List<String> seen = new ArrayList<>();
        EventManager.iEvents.add((requestCode, resultCode, data) -> seen.add("a" + requestCode + "/" + resultCode));
        EventManager.iEvents.add((requestCode, resultCode, data) -> seen.add("b" + data.getAction()));
        EventManager.onActivityResult(3, -1, new Intent("done"));
        // The static list is cleared before the assert, so these listeners are gone even when the
        // assert fails.
        EventManager.iEvents.clear();
        assertEquals(List.of("a3/-1", "bdone"), seen);
    }
}
