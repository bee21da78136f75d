package live.stub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

import live.DotHeart;

/**
 * Stand-in for the push engine's native dot library (dypusherdot) behind DotHeart, as a Robolectric
 * shadow of its native methods. Each report goes with its id and room to the dot server, the
 * DotCollector last started (which points this shadow at itself); with none, dots cannot be
 * initialised and reports are lost. The push id is a random UUID. Needs instrumentedPackages
 * "live".
 */
@Implements(DotHeart.class)
public class ShadowDotHeart {
    private static final int CONNECT_TIMEOUT_MS = 3000;

    static volatile InetSocketAddress collector;

    @Implementation
    protected boolean native_initDot() {
        return collector != null;
    }

    @Implementation
    protected void native_sendDot(int reportId, String dotInfo, int roomId) {
        InetSocketAddress to = collector;
        if (to == null) {
            return;
        }
        try (Socket socket = new Socket()) {
            socket.connect(to, CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(CONNECT_TIMEOUT_MS);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(reportId);
            out.writeInt(roomId);
            out.writeUTF(dotInfo);
            out.flush();
            socket.getInputStream().read();
        } catch (IOException e) {
            // the dot server is unreachable: the report is lost
        }
    }

    @Implementation
    protected static String native_getUuid() {
        return UUID.randomUUID().toString();
    }
}
