package live.stub;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import live.DYConstant;
import live.DYSPQoS;
import live.RecordEngine;

/**
 * Stand-in for the native push library behind RecordEngine (a Robolectric shadow of its native
 * methods). A sender thread connects to the push URL's host and port, publishes the URL's path
 * and sends every packet with its timestamp and flags in IngestServer's wire format; a disk path
 * or a share path gets the same records in a file. Engine events go back through
 * postEventFromNative: 101 started, 102 stopped, 109 with -107 when the server cannot be reached,
 * -100 when it refuses the stream, -105 when it drops it, 125 when a reconnect succeeded.
 * Statistics and QoS come from what was really sent. Needs instrumentedPackages "live".
 */
@Implements(RecordEngine.class)
public class ShadowRecordEngine {
    private static final int MSG_STARTED = 101;
    private static final int MSG_STOPPED = 102;
    private static final int MSG_RTMP_ERROR = 109;
    private static final int MSG_RECONNECT_FINISHED = 125;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private Object weakThis;
    private String url;
    private String diskPath;
    private int codecId;
    private int width;
    private int height;
    private int videoBps;
    private int fps;
    private int rtmpType;
    private String metadata = "";
    private Sender sender;
    private DataOutputStream diskFile;
    private DataOutputStream shareFile;
    private boolean sharePaused;

    private long startTime;
    private long bytesSent;
    private long videoPackets;
    private long audioPackets;
    private long dropped;

    @Implementation
    protected int native_setup(Object weakThis, Context context) {
        this.weakThis = weakThis;
        return 0;
    }

    @Implementation
    protected int native_prepareRecorder(String path, String uploadUrl, int codecId, int width, int height,
                                         int videoBps, int fps, int angle, int audioBps, int channels,
                                         int frequency, int flag1, int flag2, int colorType, int adaptive,
                                         int rtmpType, String[] keys, String[] values) {
        this.codecId = codecId;
        this.width = width;
        this.height = height;
        this.videoBps = videoBps;
        this.fps = fps;
        return prepare(path, uploadUrl, rtmpType, keys, values);
    }

    @Implementation
    protected int native_prepareAudioRecorder(String path, String uploadUrl, int audioBps, int channels,
                                              int frequency, int flag, int rtmpType, String[] keys, String[] values) {
        return prepare(path, uploadUrl, rtmpType, keys, values);
    }

    private int prepare(String path, String uploadUrl, int rtmpType, String[] keys, String[] values) {
        if (parse(path) == null) {
            return -1;
        }
        url = path;
        diskPath = uploadUrl;
        this.rtmpType = rtmpType;
        StringBuilder meta = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            meta.append(keys[i]).append('=').append(values[i]).append('\n');
        }
        metadata = meta.toString();
        return 0;
    }

    private static URI parse(String url) {
        try {
            URI uri = new URI(url);
            return uri.getHost() == null || uri.getPath() == null || uri.getPath().length() < 2 ? null : uri;
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected int native_start(Context context) {
        if (url == null || sender != null) {
            return -1;
        }
        synchronized (this) {
            bytesSent = 0;
            videoPackets = 0;
            audioPackets = 0;
            dropped = 0;
        }
        startTime = System.currentTimeMillis();
        if (diskPath != null && !diskPath.isEmpty()) {
            try {
                diskFile = new DataOutputStream(new FileOutputStream(diskPath));
            } catch (IOException e) {
                diskFile = null;
            }
        }
        sender = new Sender(url);
        sender.start();
        return 0;
    }

    @Implementation
    protected int native_reconnect(String uploadUrl) {
        if (sender == null) {
            return -1;
        }
        sender.reconnect = true;
        return 0;
    }

    @Implementation
    protected int native_stopRecorder(int forceStop, int keepFile) {
        native_stopDiskRecorder(forceStop);
        Sender current = sender;
        sender = null;
        if (current == null) {
            return -1;
        }
        current.finish();
        return 0;
    }

    @Implementation
    protected int native_stopDiskRecorder(int forceStop) {
        synchronized (this) {
            closeQuietly(diskFile);
            diskFile = null;
        }
        return 0;
    }

    @Implementation
    protected double native_getRecordingTime() {
        return sender == null ? 0 : (System.currentTimeMillis() - startTime) / 1000.0;
    }

    @Implementation
    protected int native_writeEncodecAudio(byte[] buffer, int size, long pts, int flag) {
        return send(IngestServer.KIND_AUDIO, flag, pts, buffer, size);
    }

    @Implementation
    protected int native_writeEncodecVideo(byte[] buffer, int size, long pts, int flag) {
        return send(IngestServer.KIND_VIDEO, flag, pts, buffer, size);
    }

    @Implementation
    protected int native_writeAudio(byte[] buffer, int size, long pts) {
        return send(IngestServer.KIND_RAW_AUDIO, 0, pts, buffer, size);
    }

    @Implementation
    protected int native_writeVideo(byte[] buffer, int length, long pts, int width, int height, int cropX,
                                    int cropY, int cropW, int cropH, float scale) {
        return send(IngestServer.KIND_RAW_VIDEO, 1, pts, buffer, length);
    }

    @Implementation
    protected int native_writeData(byte[] buffer, int length) {
        return send(IngestServer.KIND_DATA, 0, (System.currentTimeMillis() - startTime) * 1000, buffer, length);
    }

    private int send(byte kind, int flag, long pts, byte[] buffer, int size) {
        Sender current = sender;
        if (current == null) {
            return -1;
        }
        byte[] data = new byte[size];
        System.arraycopy(buffer, 0, data, 0, size);
        Record record = new Record(kind, flag, pts, data);
        synchronized (this) {
            writeQuietly(diskFile, record);
            if (!sharePaused && shareFile != null) {
                writeQuietly(shareFile, record);
            }
        }
        current.queue.offer(record);
        return 0;
    }

    /** [0] bytes sent, [1] video packets sent, [2] audio packets sent, [3] packets lost. */
    @Implementation
    protected synchronized int native_getStatisticsInfo(long[] stats) {
        long[] values = {bytesSent, videoPackets, audioPackets, dropped};
        System.arraycopy(values, 0, stats, 0, Math.min(values.length, stats.length));
        return 0;
    }

    @Implementation
    protected synchronized int native_getQoS(DYSPQoS qos) {
        URI uri = url == null ? null : parse(url);
        long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
        qos.mLibVersion = DYConstant.VIDEOLIB_VERSION;
        qos.mServerIP = uri == null ? "" : uri.getHost();
        qos.mStreamUrl = url == null ? "" : url;
        qos.mBitRate = videoBps;
        qos.mVideoCodecId = codecId;
        qos.mProtocal = rtmpType;
        qos.mWidth = width;
        qos.mHeight = height;
        qos.mFPS = fps;
        qos.mCurBitrate = sender == null ? 0 : (int) (bytesSent * 8 * 1000 / elapsed);
        return 0;
    }

    @Implementation
    protected int native_startShare(String path) {
        synchronized (this) {
            try {
                closeQuietly(shareFile);
                shareFile = new DataOutputStream(new FileOutputStream(path));
                sharePaused = false;
                return 0;
            } catch (IOException e) {
                shareFile = null;
                return -1;
            }
        }
    }

    @Implementation
    protected synchronized int native_stopShare() {
        if (shareFile == null) {
            return -1;
        }
        closeQuietly(shareFile);
        shareFile = null;
        return 0;
    }

    @Implementation
    protected synchronized int native_pauseShare() {
        sharePaused = true;
        return shareFile == null ? -1 : 0;
    }

    @Implementation
    protected synchronized int native_resumeShare() {
        sharePaused = false;
        return shareFile == null ? -1 : 0;
    }

    @Implementation
    protected int native_release() {
        native_stopRecorder(1, 0);
        native_stopShare();
        return 0;
    }

    private void post(int what, int arg1) {
        try {
            Method method = RecordEngine.class.getDeclaredMethod("postEventFromNative", Object.class,
                    int.class, int.class, int.class, Object.class);
            method.setAccessible(true);
            method.invoke(null, weakThis, what, arg1, 0, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeQuietly(DataOutputStream out, Record record) {
        if (out == null) {
            return;
        }
        try {
            record.writeTo(out);
        } catch (IOException e) {
            // a full or removed disk ends the file, not the live stream
        }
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

    private static final class Record {
        final byte kind;
        final int flags;
        final long pts;
        final byte[] data;

        Record(byte kind, int flags, long pts, byte[] data) {
            this.kind = kind;
            this.flags = flags;
            this.pts = pts;
            this.data = data;
        }

        int writeTo(DataOutputStream out) throws IOException {
            out.writeByte(kind);
            out.writeByte(flags);
            out.writeLong(pts);
            out.writeInt(data.length);
            out.write(data);
            return 14 + data.length;
        }
    }

    /** Connects, publishes and drains the queue onto the socket until finished. */
    private final class Sender extends Thread {
        final LinkedBlockingQueue<Record> queue = new LinkedBlockingQueue<>();
        final String target;
        volatile boolean reconnect;
        private volatile boolean finished;
        private Socket socket;

        Sender(String target) {
            super("RecordEngineSender");
            setDaemon(true);
            this.target = target;
        }

        void finish() {
            finished = true;
        }

        @Override
        public void run() {
            DataOutputStream out = publish(false);
            // Ends once finished and everything queued before the stop was sent (or lost).
            while (!finished || (out != null && !queue.isEmpty())) {
                if (reconnect) {
                    reconnect = false;
                    closeQuietly(socket);
                    out = publish(true);
                    continue;
                }
                if (out == null) {
                    // Not connected: waits for the engine to ask for a reconnect, or to stop.
                    pause();
                    continue;
                }
                Record record;
                try {
                    record = queue.poll(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    break;
                }
                if (record == null) {
                    continue;
                }
                try {
                    int bytes = record.writeTo(out);
                    out.flush();
                    synchronized (ShadowRecordEngine.this) {
                        bytesSent += bytes;
                        if (record.kind == IngestServer.KIND_VIDEO || record.kind == IngestServer.KIND_RAW_VIDEO) {
                            videoPackets++;
                        } else if (record.kind == IngestServer.KIND_AUDIO
                                || record.kind == IngestServer.KIND_RAW_AUDIO) {
                            audioPackets++;
                        }
                    }
                } catch (IOException e) {
                    closeQuietly(socket);
                    out = null;
                    lose(1);
                    post(MSG_RTMP_ERROR, -105);
                }
            }
            closeQuietly(socket);
            lose(0);
            post(MSG_STOPPED, 0);
        }

        /** Packets that cannot be sent now are lost, as on a live link. */
        private void lose(int current) {
            synchronized (ShadowRecordEngine.this) {
                dropped += current + queue.size();
            }
            queue.clear();
        }

        private void pause() {
            lose(0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                finished = true;
            }
        }

        /** Opens the connection and publishes; null (after posting the error) on failure. */
        private DataOutputStream publish(boolean again) {
            URI uri = parse(target);
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935),
                        CONNECT_TIMEOUT_MS);
                socket.setSoTimeout(CONNECT_TIMEOUT_MS);
                OutputStream raw = socket.getOutputStream();
                raw.write(("PUBLISH " + uri.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
                raw.flush();
                String answer = readLine(new BufferedInputStream(socket.getInputStream()));
                if (!"OK".equals(answer)) {
                    closeQuietly(socket);
                    post(MSG_RTMP_ERROR, -100);
                    return null;
                }
                DataOutputStream out = new DataOutputStream(raw);
                new Record(IngestServer.KIND_METADATA, 0, 0, metadata.getBytes(StandardCharsets.UTF_8)).writeTo(out);
                out.flush();
                post(again ? MSG_RECONNECT_FINISHED : MSG_STARTED, 0);
                return out;
            } catch (IOException e) {
                closeQuietly(socket);
                post(MSG_RTMP_ERROR, -107);
                return null;
            }
        }

        private String readLine(InputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < 256; i++) {
                int c = in.read();
                if (c < 0 || c == '\n') {
                    return line.toString();
                }
                line.append((char) c);
            }
            return line.toString();
        }
    }
}
