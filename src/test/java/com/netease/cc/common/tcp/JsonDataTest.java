/*
 * Marshals a JsonData to bytes with JsonData.marshal and reads it back with unMarshal, checking
 * that value types and nesting survive the round trip.
 */
package com.netease.cc.common.tcp;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonDataTest {

    @Test
    public void messagePackRoundTripKeepsTypesAndNumericKeys() throws Throwable {
        JsonData data = new JsonData();
        // The key "12" looks numeric but must come back as a string key, and 5000000000 is beyond
        // the int range.
        data.mJsonData = new JSONObject("{\"a\":1,\"12\":\"x\",\"big\":5000000000,\"n\":{\"b\":[1,2],\"ok\":true}}");
        JsonData back = JsonData.unMarshal(JsonData.marshal(data));
        // Small numbers come back as Integer and big comes back as Long, so the value's width
        // decides the boxed type.
        assertEquals(Integer.valueOf(1), back.mJsonData.get("a"));
        assertEquals("x", back.mJsonData.getString("12"));
        assertEquals(Long.valueOf(5000000000L), back.mJsonData.get("big"));
        assertEquals(2, back.mJsonData.getJSONObject("n").getJSONArray("b").getInt(1));
        assertEquals(true, back.mJsonData.getJSONObject("n").getBoolean("ok"));
    }

    @Test
    public void nestedArraysAndNullsAreMarshalled() throws Throwable {
        JsonData data = new JsonData();
        // Only one value is checked here; the nulls inside the array and as a field only have to
        // marshal and unmarshal without throwing.
        data.mJsonData = new JSONObject("{\"m\":[[1,2],null],\"n\":null}");
        JsonData back = JsonData.unMarshal(JsonData.marshal(data));
        assertEquals(2, back.mJsonData.getJSONArray("m").getJSONArray(0).getInt(1));
    }
}
