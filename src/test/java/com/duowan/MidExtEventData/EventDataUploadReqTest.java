/*
 * Robolectric tests of EventDataUploadReq and the JCE structs it holds. The structs must come back
 * equal after a JCE encode and decode, and after a Parcel write and read. The JCE decoder must
 * skip fields and nested structs it is not asked for, and must reject a missing required tag or
 * truncated input. request() fills every field with edge values, and Partial reads only a few tags
 * of it.
 */
package com.duowan.MidExtEventData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import com.duowan.MidExtComm.ExtCommonRequest;
import com.duowan.MidExtComm.ExtCommonResponse;
import com.duowan.MidExtComm.UserId;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventDataUploadReqTest {

    private static EventDataUploadReq request() {
        UserId user = new UserId();
        // The values stress the encoding: a uid above 32 bits, a non-ASCII token, an int above the
        // short range, negative numbers, a 300-character string longer than 255, and an empty
        // string.
        user.lUid = 1L << 40;
        user.sGuid = "guid";
        user.sToken = "tök";
        user.iTokenType = 70000;
        return new EventDataUploadReq(user, new ExtCommonRequest("tag", "jwt", "host", "v1"), "app", "mobile",
                -300L, -2, "x".repeat(300), "", 200L);
    }

    private static byte[] encode(JceStruct struct) {
        JceOutputStream out = new JceOutputStream();
        struct.writeTo(out);
        return out.toByteArray();
    }

    @Test
    public void structsSurviveJceAndParcelRoundTrips() {
        EventDataUploadReq req = request();
        EventDataUploadReq decoded = new EventDataUploadReq();
        decoded.readFrom(new JceInputStream(encode(req)));
        assertEquals(req, decoded);

        Parcel parcel = Parcel.obtain();
        req.writeToParcel(parcel, 0);
        // The read position must go back to 0 before CREATOR reads what writeToParcel wrote.
        parcel.setDataPosition(0);
        assertEquals(req, EventDataUploadReq.CREATOR.createFromParcel(parcel));
        parcel.recycle();

        EventDataUploadResp resp = new EventDataUploadResp(new ExtCommonResponse(3, "busy"));
        Parcel respParcel = Parcel.obtain();
        resp.writeToParcel(respParcel, 0);
        respParcel.setDataPosition(0);
        assertEquals(resp, EventDataUploadResp.CREATOR.createFromParcel(respParcel));
        respParcel.recycle();
    }

    /** Reads only tags 2 and 8 of a request, past the structs and fields it does not know. */
    static class Partial extends JceStruct {
        String appId;
        long aTime;
        String missing;

        @Override
        public void writeTo(JceOutputStream os) {
        }

        /**
         * Reading tag 2 and then tag 8 forces the stream to skip the tags in between. Tag 9 is
         * read as optional, so when it is absent missing stays null instead of throwing.
         */
        @Override
        public void readFrom(JceInputStream is) {
            appId = is.readString(2, true);
            aTime = is.read(0L, 8, true);
            missing = is.readString(9, false);
        }
    }

    @Test
    public void decoderSkipsStructsHoldingStructs() {
        JceOutputStream out = new JceOutputStream();
        // Writes a struct that holds another struct at tag 0, so reaching tag 1 requires the
        // decoder to skip nested struct bodies.
        out.write(new EventDataUploadResp(new ExtCommonResponse(3, "busy")), 0);
        out.write("after", 1);
        assertEquals("after", new JceInputStream(out.toByteArray()).readString(1, true));
    }

    @Test
    public void decoderSkipsUnknownFieldsAndRefusesMissingRequiredOnes() {
        Partial partial = new Partial();
        partial.readFrom(new JceInputStream(encode(request())));
        assertEquals("app", partial.appId);
        assertEquals(200L, partial.aTime);
        assertNull(partial.missing);

        byte[] noAppId = encode(new ExtCommonResponse(1, "m"));
        // An ExtCommonResponse encoding lacks the string Partial requires at tag 2, so the
        // required read throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new Partial().readFrom(new JceInputStream(noAppId)));
        // Cutting the encoding to 20 bytes ends it mid-request, so the full decoder runs out of
        // bytes and throws BufferUnderflowException.
        byte[] truncated = java.util.Arrays.copyOf(encode(request()), 20);
        assertThrows(java.nio.BufferUnderflowException.class, () -> new EventDataUploadReq().readFrom(new JceInputStream(truncated)));
    }
}
