/*
 * Runs a scripted live-broadcast session through the console and checks the callbacks it prints.
 * The script opens the SDK, supplies a ticket, taps through the start flow and its dialogs, waits
 * on the console's server, opens the floating toolbar and stops the live. The console prints each
 * SDK callback on a line prefixed by "ccrlsdk>". The test searches the captured UTF-8 output for
 * those lines.
 */
package com.netease.sdk.demo.console;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CcConsoleTest {

    @Test
    public void ccVideoLiveStartsWithItsFloatingToolbarAndStops() throws Exception {
        // Every SDK step is a static call of controllSDK with one JSON argument, so this prefix is
        // shared by both calls.
        String sdk = "call com.netease.ccrlsdk.CCRecordLiveSDKMgr controllSDK ";
        String script = String.join("\n",
                sdk + "{\"func\":\"openSDK\",\"gameType\":\"1001\",\"gameName\":\"LH3\",\"urlScheme\":\"lh3ccrl\",\"ticketType\":1,\"liveType\":1}",
                sdk + "{\"func\":\"updateTicketInfo\",\"ticketType\":1,\"unisdkTicket\":\"T-1\"}",
                "wait 5000",
                "tap btn_start_live",
                "wait 3000",
                "tap btn_dialog_negative",
                "wait 3000",
                "grant",
                "wait 3000",
                "tap btn_start_live",
                "wait 5000",
                "tap btn_dialog_negative",
                "wait 3000",
                "result -1",
                "wait 5000",
                "call $ccserver await 513 22 10000",
                "tap img_toolbar_anchor",
                "views",
                "tap btn_toolbar_live_off",
                "wait 3000",
                "tap btn_dialog_negative",
                "wait 3000",
                "quit");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Console().run(new BufferedReader(new StringReader(script)), new PrintStream(bytes, true, "UTF-8"));
        String out = bytes.toString("UTF-8");
        assertTrue(out, out.contains("ccrlsdk> {\"type\":\"callback\",\"func\":\"openLiveEvent\",\"liveType\":\"1\",\"state\":\"1\"}"));
        assertTrue(out, out.contains("\"videoaddress\":\"rtmp://127.0.0.1/live/2100001\""));
        // The views output lists views by class and id, so this finds the live-off button that
        // appeared after the toolbar anchor was tapped.
        assertTrue(out, out.contains("ImageView id=btn_toolbar_live_off"));
        // Stopping through the toolbar button and its dialog is expected to print a closeLiveEvent
        // callback for the same live type 1 that openLiveEvent reported.
        assertTrue(out, out.contains("ccrlsdk> {\"type\":\"callback\",\"func\":\"closeLiveEvent\",\"liveType\":\"1\"}"));
    }
}
