/*
 * Runs one console script through a channel's init and login, a live SDK's static calls and a tap
 * on a list entry. It then checks the prefixed lines printed for each source: "listener>" for
 * callback objects, "game>" for messages sent to the game, and "error>" for failures.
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
public class ConsoleTest {

    @Test
    public void scriptedGameSession() throws Exception {
        // Quoted words keep text that contains spaces as a single argument, as in the tap on the
        // room label.
        String script = String.join("\n",
                "uni huyaex_live init listener",
                "uni huyaex_live login",
                "call com.dallevex.hylivesdk.HYLiveSDK InitHYLiveSDK true \"app\" \"key\" 7 0",
                "call com.dallevex.hylivesdk.HYLiveSDK HYControl {\"cmd\":\"getLiveData\",\"uid\":1002}",
                "call com.dallevex.hylivesdk.HYLiveSDK StartHYLive",
                "tap \"主播2 - 房间2\"",
                "views",
                "call nowhere",
                "quit");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Console().run(new BufferedReader(new StringReader(script)), new PrintStream(bytes, true, "UTF-8"));
        String out = bytes.toString("UTF-8");
        assertTrue(out, out.contains("listener> OnFinishInitListener.finishInit(0)\n"));
        assertTrue(out, out.contains("game> UniSDK.OnUniSdkCallback {\"callbackType\":\"OnLoginDone\",\"channel\":\"huyaex_live\",\"code\":0"));
        assertTrue(out, out.contains("game> LiveSDK.GetLiveData {\"code\":0,\"cmd\":\"getLiveData\",\"uid\":1002,\"isAlive\":1"));
        assertTrue(out, out.contains("DialogTitle text=\"直播\""));
        // Run returns normally even though this call names a class that cannot be loaded, because
        // the exception is printed as an error line instead.
        assertTrue(out, out.contains("error> java.lang.ClassNotFoundException: nowhere"));
    }
}
