/*
 * Checks two services in one script. First, the myapp channel with guest login enabled reports a
 * device token, and reports a login result after the guest button is tapped. Second, a game-event
 * service initialized with the console listener reports success for an upload.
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
public class MiscConsoleTest {

    @Test
    public void myappChannelPushAndGameEventServerAreStarted() throws Exception {
        String script = String.join("\n",
                "uni myapp init listener",
                "uni myapp setPropInt \"ENABLE_GUEST\" 1",
                "uni myapp login",
                "tap \"游客登录\"",
                "views",
                "new svc com.dallevex.berry.gameeventext.GameEventExtService",
                "call $svc init \"lh3\" \"mobile\" listener",
                "call $svc uploadEventData \"{}\"",
                "wait 5000",
                "quit");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Console().run(new BufferedReader(new StringReader(script)), new PrintStream(bytes, true, "UTF-8"));
        String out = bytes.toString("UTF-8");
        assertTrue(out, out.contains("\"callbackType\":\"OnRegisteredDeviceToken\""));
        // The whole login callback is matched, so its data value must equal this exact string.
        assertTrue(out, out.contains("{\"callbackType\":\"OnLoginDone\",\"channel\":\"myapp\",\"code\":0,\"data\":\"G_7F3A1C20B95E\"}"));
        // The views listing taken after the guest tap must contain the popup web view.
        assertTrue(out, out.contains("WebView id=pop_window_webview"));
        // The success callback is expected within the five-second wait that follows the upload.
        assertTrue(out, out.contains("listener> GameEventExtEventListener.onSuccess(0, ok)"));
    }
}
