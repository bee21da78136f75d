/*
 * Exercises the text format that the danmu code reads and writes, in which each entry is
 * key@=value followed by /. MessageDecode.decodeMessage turns such a string into a map.
 * MessageDecodeResponse and Response.instanceOf turn maps into typed beans by message type.
 * DYDanmu.toDanmuString and parseMap convert between objects and that format, escaping nested
 * values on the way. The nested public classes are beans with public fields, used for the round
 * trips.
 */
package com.evmeto.sdk.danmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evmeto.lib.xdanmuku.bean.ErrorBean;
import com.evmeto.lib.xdanmuku.bean.FaceEffectGiftBean;
import com.evmeto.lib.xdanmuku.bean.KeepLiveBean;
import com.evmeto.lib.xdanmuku.bean.RoomBean;
import com.evmeto.lib.xdanmuku.utils.Response;
import com.evmeto.sdk.danmu.decode.MessageDecode;
import com.evmeto.sdk.danmu.decode.MessageDecodeResponse;
import com.evmeto.sdk.danmu.parser.DYDanmuUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import sdk.douyu.danmu.DYDanmu;

@RunWith(RobolectricTestRunner.class)
public class DanmuCodecTest {

    /**
     * Combines a string that needs escaping, an int and a list whose item contains /, to check
     * that each kind of value survives the round trip.
     */
    public static class Gift {
        public String nn;
        public int hits;
        public ArrayList<String> ail;
    }

    public static class Effect {
        public String eid;
        public String etp;
    }

    public static class EffectList {
        public ArrayList<Effect> el;
    }

    @Test
    public void decodesSttMessagesIntoMapsAndBeans() throws Exception {
        // The txt value stays escaped in the map, and only DYDanmuUtils.unescape turns @S into /
        // and @A into @; a key with an empty value is left out of the map.
        HashMap<String, String> chat = MessageDecode.decodeMessage("type@=chatmsg/txt@=a@Sb@Ac/nn@=x/empty@=/");
        assertEquals("a@Sb@Ac", chat.get("txt"));
        assertEquals("a/b@c", DYDanmuUtils.unescape(chat.get("txt")));
        assertFalse(chat.containsKey("empty"));
        // A null message gives an empty map rather than an exception.
        assertTrue(MessageDecode.decodeMessage(null).isEmpty());
        // For a REDIRECT message, the map's type is taken from msgtype, here wdf_video.
        assertEquals("wdf_video", MessageDecode.decodeMessage("type@=REDIRECT/msgtype@=wdf_video/").get("type"));

        // A loginres map becomes a RoomBean tagged LOGINRES, with useName taken from username and
        // oid taken from userid.
        RoomBean room = (RoomBean) MessageDecodeResponse.decodeResponse(
                MessageDecode.decodeMessage("type@=loginres/username@=anna/userid@=7/roomgroup@=1/"));
        assertEquals("anna", room.useName);
        assertEquals("7", room.oid);
        assertEquals(Response.Type.LOGINRES, room.mType);
        ErrorBean error = (ErrorBean) Response.instanceOf("error", MessageDecode.decodeMessage("type@=error/code@=51/"));
        assertEquals("51", error.code);
        KeepLiveBean keepLive = (KeepLiveBean) Response.instanceOf("keeplive", MessageDecode.decodeMessage("type@=keeplive/uc@=3/hot@=9/"));
        assertEquals("3", keepLive.uc);
        // An unknown type name yields a response whose type is NONE.
        assertEquals(Response.Type.NONE, Response.instanceOf("nosuchtype", new HashMap<>()).mType);
    }

    @Test
    public void encodesBeansAndParsesThemBack() throws Exception {
        Gift gift = new Gift();
        gift.nn = "a/b@c";
        gift.hits = 3;
        gift.ail = new ArrayList<>(Arrays.asList("x", "y/z"));
        String stt = DYDanmu.toDanmuString(gift);
        // The values come back equal after encoding and decoding, including the / and @ in nn and
        // in the list item.
        Gift back = DYDanmu.parseMap(MessageDecode.decodeMessage(stt), Gift.class);
        assertEquals("a/b@c", back.nn);
        assertEquals(3, back.hits);
        assertEquals(Arrays.asList("x", "y/z"), back.ail);
    }

    @Test
    public void giftEffectListFillsItsArrayListField() throws Exception {
        // A bgd message as the danmu receiver parses it; el is a list of escaped effect maps.
        FaceEffectGiftBean gift = DYDanmu.parseMap(MessageDecode.decodeMessage(
                "type@=bgd/gfid@=824/nn@=anna/hits@=2/el@=eid@AA=1@ASetp@AA=2@AS@Seid@AA=3@AS@S/"),
                FaceEffectGiftBean.class);
        assertEquals("anna", gift.nn);
        // Unescaping el once gives two items split on /, such as eid@A=1@Setp@A=2@S, and
        // unescaping each item again gives a map like eid@=1/etp@=2/, so the list gets two beans.
        assertEquals(2, gift.el.size());
        assertEquals("2", gift.el.get(0).etp);
        assertEquals("3", gift.el.get(1).eid);
    }

    @Test
    public void encodesAListOfObjectsAsSeparateItems() throws Exception {
        EffectList list = new EffectList();
        list.el = new ArrayList<>();
        for (String id : Arrays.asList("1", "3")) {
            Effect effect = new Effect();
            effect.eid = id;
            effect.etp = "2";
            list.el.add(effect);
        }
        EffectList back = DYDanmu.parseMap(MessageDecode.decodeMessage(DYDanmu.toDanmuString(list)), EffectList.class);
        // Each object in the list is encoded as a separate escaped item, so both come back, in
        // their original order.
        assertEquals(2, back.el.size());
        assertEquals("1", back.el.get(0).eid);
        assertEquals("3", back.el.get(1).eid);
    }
}
