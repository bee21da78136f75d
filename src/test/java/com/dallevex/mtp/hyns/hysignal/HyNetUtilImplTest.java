/*
 * Robolectric test that HyNetUtilImpl passes HySignalClient link changes to both listener kinds.
 * One kind is keyed by an int link number; the other is keyed by LinkType and also receives link
 * info. The test changes state through HySignalClient.setLinkState, records each notification as
 * text, and checks the whole sequence at the end. The "int 1 true" entry shows that link number 1
 * follows the Main link.
 */
package com.dallevex.mtp.hyns.hysignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallevex.hysignal.core.HySignalClient;
import com.dallevex.mtp.hyns.LinkType;
import com.dallevex.mtp.hyns.api.NSNetUtilApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HyNetUtilImplTest {

    @Test
    public void linkChangesFanOutToBothListenerKinds() {
        HyNetUtilImpl util = new HyNetUtilImpl();
        List<String> told = new ArrayList<>();
        NSNetUtilApi.LinkStatusListener byNumber = (type, connected) -> told.add("int " + type + " " + connected);
        NSNetUtilApi.LinkStatusInfoListener byType = (type, connected, info) -> told.add(type + " " + connected + " " + info);
        assertTrue(util.addLinkStatusListener(1, byNumber));
        // Adding the same listener to the same link a second time is refused.
        assertFalse(util.addLinkStatusListener(1, byNumber));
        assertTrue(util.addConnStateChangeListener(LinkType.Main, byType));

        HySignalClient.setLinkState(LinkType.Main, new NSNetUtilApi.SignalLinkInfo("127.0.0.1", 4000));
        assertTrue(util.isLongLinkConnected(1));
        assertEquals(HySignalClient.STATUS_CONNECTED, util.getLinkStatus(1));
        assertEquals("127.0.0.1:4000", util.getLinkInfo(LinkType.Main).toString());
        // With the int listener removed before the link drops, the disconnect reaches only the
        // LinkType listener, so told ends with a single int entry.
        assertTrue(util.removeLinkStatusListener(1, byNumber));
        HySignalClient.setLinkState(LinkType.Main, null);
        assertFalse(util.isLongLinkConnected(LinkType.Main));

        assertEquals(List.of("int 1 true", "Main true 127.0.0.1:4000", "Main false null"), told);
        // Checks only that getLocalIPStack runs without throwing.
        util.getLocalIPStack();
    }
}
