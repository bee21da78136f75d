package live.stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the dot server that the push engine's native dot library reports to. It listens on
 * 127.0.0.1 on an ephemeral port and keeps every report: its id (300 push started or refused, 301
 * heartbeat or error, 302 push stopped, 303 bit rate changed), its JSON and the room. start()
 * points ShadowDotHeart at it. Wire format (shared with ShadowDotHeart): one connection a report,
 * [i32 id][i32 room][UTF json], answered with one byte once the report is kept.
 */
public class DotCollector {
    /** One received report. */
    public static class Report {
        public final int id;
        public final String json;
        public final int roomId;

        Report(int id, String json, int roomId) {
            this.id = id;
            this.json = json;
            this.roomId = roomId;
        }
    }

    private final List<Report> reports = new ArrayList<>();
    private ServerSocket serverSocket;

    public synchronized DotCollector start() throws IOException {
        serverSocket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "DotCollector");
        acceptor.setDaemon(true);
        acceptor.start();
        ShadowDotHeart.collector = new InetSocketAddress("127.0.0.1", serverSocket.getLocalPort());
        return this;
    }

    /** The reports received so far, oldest first. */
    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                int id = in.readInt();
                int roomId = in.readInt();
                Report report = new Report(id, in.readUTF(), roomId);
                synchronized (this) {
                    reports.add(report);
                }
                socket.getOutputStream().write(0);
            } catch (IOException e) {
                // a broken report is not kept
            }
        }
    }
}
