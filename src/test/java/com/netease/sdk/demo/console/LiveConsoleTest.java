/*
 * Drives the live recorder from console scripts and inspects the stream recorded by the console's
 * ingest server, printed by "call $ingest stream". The first test pushes one pre-encoded packet in
 * external-data mode. The second runs an audio push for three seconds and checks the stamps of the
 * kind-65 packets. Both scripts build their configurations with builders, then call setParameters,
 * prepare, start and stop in that order.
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
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveConsoleTest {

    @Test
    public void externalDataPushReachesTheIngestStandIn() throws Exception {
        // $push and $ingest are never bound by "new" in these scripts, so they name objects the
        // console itself provides.
        String script = String.join("\n",
                "new vb live.common.configuration.VideoConfiguration$Builder",
                "new v live.common.configuration.VideoConfiguration $vb",
                "new ab live.common.configuration.AudioConfiguration$Builder",
                "new a live.common.configuration.AudioConfiguration $ab",
                "new rec live.DYMediaRecorder \"EXTERNALDATA_LIVE\"",
                "call $rec setOnInfoListener listener",
                "call $rec setParameters $push \"\" 0 $v $a",
                "call $rec prepare",
                "call $rec start",
                "wait 5000",
                "call $rec pushExternalEncodedData \"VIDEO\" [0,0,0,1,103,1] 6 0",
                "call $rec stop false",
                "wait 5000",
                "call $ingest stream \"live\"",
                "quit");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Console().run(new BufferedReader(new StringReader(script)), new PrintStream(bytes, true, "UTF-8"));
        String out = bytes.toString("UTF-8");
        assertTrue(out, out.contains("listener> DYMediaRecorderInterfaceOnInfoListener.onStartRecorder()"));
        assertTrue(out, out.contains("listener> DYMediaRecorderInterfaceOnInfoListener.onStopRecorder()"));
        // The one pushed packet must appear with kind 86 and flags 2, which ExternalDataPushTest
        // also expects for a packet with these leading bytes.
        assertTrue(out, out.contains("\"kind\":86,\"flags\":2"));
    }

    @Test
    public void audioPushStampsItsPacketsWithTheDeviceClock() throws Exception {
        String script = String.join("\n",
                "new ab live.common.configuration.AudioConfiguration$Builder",
                "new a live.common.configuration.AudioConfiguration $ab",
                "new rec live.DYMediaRecorder \"AUDIO_LIVE\"",
                "call $rec setParameters $push \"\" 0 null $a",
                "call $rec prepare",
                "call $rec start",
                "wait 3000",
                "call $rec stop false",
                "wait 2000",
                "call $ingest stream \"live\"",
                "quit");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Console().run(new BufferedReader(new StringReader(script)), new PrintStream(bytes, true, "UTF-8"));
        String out = bytes.toString("UTF-8");
        List<Long> pts = new ArrayList<>();
        // The regex collects the pts of every kind-65 packet in the order printed, whatever its
        // flags.
        for (Matcher audio = Pattern.compile("\"kind\":65,\"flags\":\\d+,\"pts\":(\\d+)").matcher(out); audio.find(); ) {
            pts.add(Long.parseLong(audio.group(1)));
        }
        assertTrue(out, pts.size() > 10);
        // Stamps must never go down from one packet to the next, though equal stamps are allowed.
        for (int i = 1; i < pts.size(); i++) {
            assertTrue(out, pts.get(i) >= pts.get(i - 1));
        }
        // in microseconds: the stamps follow the seconds of the push
        assertTrue(out, pts.get(pts.size() - 1) - pts.get(0) >= 1_000_000);
    }
}
