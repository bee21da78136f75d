/*
 * Drives the voice adapter's static lifecycle: start it with the application context, send one
 * control command, read back its JSON state, then close it and check that a later control call is
 * refused.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCMiniAdapterTest {

    @Test
    public void voiceCommandsAnswerAsJson() throws Exception {
        assertEquals(0, CCMiniAdapter.StartCCMini(RuntimeEnvironment.getApplication()));
        JSONObject control = new JSONObject(CCMiniAdapter.ControlCCMini("mute", 1));
        assertEquals(0, control.getInt("retVal"));
        // The state's "data" field is itself a JSON string, so it is parsed twice to reach the
        // mute value that the control call set to 1.
        assertEquals(1, new JSONObject(new JSONObject(CCMiniAdapter.GetCCMiniJsonData()).getString("data")).getInt("mute"));
        CCMiniAdapter.CloseCCMini();
        assertEquals(-1, new JSONObject(CCMiniAdapter.ControlCCMini("mute", 0)).getInt("retVal"));
    }
}
