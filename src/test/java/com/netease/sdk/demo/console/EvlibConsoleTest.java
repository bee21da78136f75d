/*
 * Initializes networking against the console's server and creates a captcha manager bound to the
 * name gt. It registers the console listener as the manager's delegate, starts it, taps Verify,
 * and expects the delegate's success callback.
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
public class EvlibConsoleTest {

    @Test
    public void captchaPassesAgainstTheStartedLiveApiServer() throws Exception {
        String script = String.join("\n",
                "call com.evmeto.sdk.net.NetInitHelper init context false {\"serverHost\":\"console\"}",
                "new gt com.evmeto.lib.geetest.GeeTest3Manager activity",
                "call $gt setGeeTest3Delegate listener",
                "call $gt startGeetest \"21\" \"device-1\" \"token-1\"",
                "wait 5000",
                "tap \"Verify\"",
                "quit");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Console().run(new BufferedReader(new StringReader(script)), new PrintStream(bytes, true, "UTF-8"));
        String out = bytes.toString("UTF-8");
        // Only the callback's name is matched, whatever arguments follow it.
        assertTrue(out, out.contains("listener> GeeTest3Delegate.onSuccess("));
    }
}
