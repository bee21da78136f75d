package live.stub;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the stream ingest server behind the push URL (rtmp://127.0.0.1:port/app/key). It
 * listens on 127.0.0.1 on an ephemeral port and keeps what each stream received: the metadata and
 * every packet with its kind, flags and timestamp. Wire format (shared with ShadowRecordEngine):
 * the publisher sends "PUBLISH /app/key\n" and gets "OK\n", or "REFUSED reason\n" when that key is
 * already live; then records of [u8 kind][u8 flags][i64 pts][i32 length][bytes].
 */
public class IngestServer {
    public static final byte KIND_AUDIO = 'A';
    public static final byte KIND_VIDEO = 'V';
    public static final byte KIND_RAW_AUDIO = 'a';
    public static final byte KIND_RAW_VIDEO = 'v';
    public static final byte KIND_DATA = 'D';
    public static final byte KIND_METADATA = 'M';

    /** One received packet. */
    public static class Packet {
        public final byte kind;
        public final int flags;
        public final long pts;
        public final byte[] data;

        Packet(byte kind, int flags, long pts, byte[] data) {
            this.kind = kind;
            this.flags = flags;
            this.pts = pts;
            this.data = data;
        }
    }

    /** Everything one stream key received, over all its publish sessions. */
    public static class Stream {
        public final Map<String, String> metadata = new LinkedHashMap<>();
        private final List<Packet> packets = new ArrayList<>();
        private transient Socket publisher;
        private int sessions;

        public synchronized List<Packet> packets() {
            return new ArrayList<>(packets);
        }

        public synchronized List<Packet> packets(byte kind) {
            List<Packet> result = new ArrayList<>();
            for (Packet packet : packets) {
                if (packet.kind == kind) {
                    result.add(packet);
                }
            }
            return result;
        }

        public synchronized boolean isLive() {
            return publisher != null;
        }

        public synchronized int sessions() {
            return sessions;
        }
    }

    private final Map<String, Stream> streams = new LinkedHashMap<>();
    private ServerSocket serverSocket;

    public synchronized IngestServer start() throws IOException {
        serverSocket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "IngestServer");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The push URL of a stream key on this server. */
    public String url(String key) {
        return "rtmp://127.0.0.1:" + getPort() + "/live/" + key;
    }

    /** The stream of a key ("live/key" or just "key"), or null if nothing was published to it. */
    public synchronized Stream stream(String key) {
        return streams.get(key.contains("/") ? key : "live/" + key);
    }

    /** Drops the publisher of a stream, as an ingest does when it kicks one. */
    public void drop(String key) {
        Stream stream = stream(key);
        Socket socket;
        synchronized (this) {
            socket = stream == null ? null : stream.publisher;
        }
        closeQuietly(socket);
    }

    public void stop() {
        closeQuietly(serverSocket);
        List<Socket> publishers = new ArrayList<>();
        synchronized (this) {
            for (Stream stream : streams.values()) {
                if (stream.publisher != null) {
                    publishers.add(stream.publisher);
                }
            }
        }
        for (Socket socket : publishers) {
            closeQuietly(socket);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread reader = new Thread(() -> serve(socket), "IngestServer-publisher");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Stream stream = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            if (line == null || !line.startsWith("PUBLISH /") || line.length() <= "PUBLISH /".length()) {
                out.write("REFUSED bad request\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String key = line.substring("PUBLISH /".length());
            synchronized (this) {
                stream = streams.get(key);
                if (stream == null) {
                    stream = new Stream();
                    streams.put(key, stream);
                }
                if (stream.publisher != null) {
                    out.write("REFUSED already live\n".getBytes(StandardCharsets.UTF_8));
                    stream = null;
                    return;
                }
                stream.publisher = s;
                stream.sessions++;
            }
            out.write("OK\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            while (true) {
                byte kind = in.readByte();
                int flags = in.readUnsignedByte();
                long pts = in.readLong();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                receive(stream, kind, flags, pts, data);
            }
        } catch (EOFException e) {
            // the publisher closed the stream
        } catch (IOException e) {
            // dropped or failed connection
        } finally {
            if (stream != null) {
                synchronized (this) {
                    stream.publisher = null;
                }
            }
        }
    }

    private static void receive(Stream stream, byte kind, int flags, long pts, byte[] data) {
        synchronized (stream) {
            if (kind == KIND_METADATA) {
                for (String entry : new String(data, StandardCharsets.UTF_8).split("\n")) {
                    int eq = entry.indexOf('=');
                    if (eq > 0) {
                        stream.metadata.put(entry.substring(0, eq), entry.substring(eq + 1));
                    }
                }
            } else {
                stream.packets.add(new Packet(kind, flags, pts, data));
            }
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 1024; i++) {
            int c = in.read();
            if (c < 0) {
                return null;
            }
            if (c == '\n') {
                return line.toString();
            }
            line.append((char) c);
        }
        return null;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
