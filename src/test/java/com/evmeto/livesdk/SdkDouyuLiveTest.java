/*
 * Checks the douyu_live channel against the local API server. Init is followed by the room list
 * and a room's play address. The same queries also go through DYLiveSDK's engine bridge, and an
 * init whose appId field is empty is refused. Replies are read from the messages collected by the
 * base class.
 */
package com.evmeto.livesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evmeto.livesdk.base.api.SDKHostAPI;
import com.netease.ntunisdk.douyulivelib.DYLiveSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkDouyuLiveTest extends LiveSdkEnv {

    @Test
    public void initThenLiveListAndPlayAddress() throws Exception {
        initSdk();
        // The init reply's b is true when init succeeds.
        assertTrue(lastMessage("initDYLiveSDK").getJSONObject("result").getBoolean("b"));
        int rid = platform.addRoom("anna", "room of anna", "anna");
        call("{\"methodId\":\"getDYLiveList\",\"page\":0,\"size\":10}");
        await(() -> lastMessage("getDYLiveList") != null);
        JSONObject list = lastMessage("getDYLiveList").getJSONObject("result");
        assertEquals(1, list.getInt("count"));
        assertEquals("room of anna", list.getJSONArray("data").getJSONObject(0).getString("room_name"));
        call("{\"methodId\":\"getDYLiveInfo\",\"rid\":" + rid + "}");
        await(() -> lastMessage("getDYLiveInfo") != null);
        // The play address is the API server's URL followed by /live/ and the stream name given to
        // addRoom.
        assertEquals(api.getUrl() + "/live/anna", lastMessage("getDYLiveInfo").getJSONObject("result").getString("live_url"));

        // Cleared so that lastMessage can only return the reply to the next request, not the
        // earlier success.
        messages.clear();
        call("{\"methodId\":\"getDYLiveInfo\",\"rid\":1}");
        await(() -> lastMessage("getDYLiveInfo") != null);
        JSONObject refused = lastMessage("getDYLiveInfo").getJSONObject("result");
        assertFalse(refused.getBoolean("isSuccess"));
        // The refusal has isSuccess false and carries this error text in s.
        assertEquals("房间不存在", refused.getString("s"));
    }

    @Test
    public void engineBridgeListsRoomsAndTheirStreams() throws Exception {
        int rid = platform.addRoom("anna", "room of anna", "anna");
        // The static bridge is used instead of the channel. As in initSdk, apiHost is set after
        // the init call.
        DYLiveSDK.InitDYLiveSDK("game1", "key1", 0);
        SDKHostAPI.apiHost = api.getUrl();
        // DYControl returns 1 at once, while the room list arrives later as a message starting
        // with LiveSDK.GetDYLiveData.
        assertEquals(1, DYLiveSDK.DYControl("{\"cmd\":\"getGameliveList\",\"version\":1,\"page\":1}"));
        await(() -> messages.stream().anyMatch(m -> m.startsWith("LiveSDK.GetDYLiveData") && m.contains("room of anna")));
        DYLiveSDK.DYControl("{\"cmd\":\"getLiveData\",\"uid\":" + rid + "}");
        await(() -> messages.stream().anyMatch(m -> m.contains("\"cmd\":\"getLiveData\"") && m.contains(api.getUrl() + "/live/anna")));
    }

    @Test
    public void initWithoutAppIdOrKeyFails() throws Exception {
        channel.extendFunc("{\"channel\":\"douyu_live\",\"methodId\":\"initDYLiveSDK\",\"appId\":\"\",\"appKey\":\"key1\"}");
        idle();
        assertFalse(lastMessage("initDYLiveSDK").getJSONObject("result").getBoolean("b"));
        // The SDK also stays uninitialised.
        assertFalse(DouyuLiveSDK.getInstance().isInited());
    }
}
