// Stand-in for the native TCP library (libcsimpletcp): a plain Java socket with the MessageHeader
// framing ([int32 length][int16 sid][int16 cid][int32 arg][MessagePack body]) and no RC4. It
// reports the link state to TCPClient.tcpConnectStatusChange and hands every received frame to
// TCPClient.dispatch.
package com.netease.cc.common.tcp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TCPNativeInterface {

    public String ip;
    public int port;

    private TCPClient client;
    private volatile Socket socket;
    private volatile boolean closing;
    private DataOutputStream out;

    public void setTCPClient(TCPClient client) {
        this.client = client;
    }

    public void connect(final String ip, final int port, int readTimeout) {
        closing = false;
        Thread reader = new Thread(() -> run(ip, port), "csimpletcp");
        reader.setDaemon(true);
        reader.start();
    }

    private void run(String ip, int port) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port), 5000);
        } catch (SocketTimeoutException e) {
            client.tcpConnectStatusChange(TCPClient.TCP_STATUS_CONNECT_TIMEOUT, 0, 0);
            return;
        } catch (IOException e) {
            client.tcpConnectStatusChange(TCPClient.TCP_STATUS_CONNECT_FAIL, 0, 0);
            return;
        }
        try {
            synchronized (this) {
                socket = s;
                out = new DataOutputStream(s.getOutputStream());
            }
            client.tcpConnectStatusChange(TCPClient.TCP_STATUS_CONNECT_SUCCESS, 0, 0);
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int length = in.readInt();
                short sid = in.readShort();
                short cid = in.readShort();
                in.readInt();
                byte[] body = new byte[length - MessageHeader.HEADER_SIZE];
                in.readFully(body);
                try {
                    client.dispatch(sid, cid, JsonData.unMarshal(body));
                } catch (Throwable e) {
                    android.util.Log.w("TCPNativeInterface", "dispatch " + sid + "/" + cid + " failed", e);
                }
            }
        } catch (EOFException e) {
            // peer closed
        } catch (IOException e) {
            // link broken
        } finally {
            close();
            if (!closing) {
                client.tcpConnectStatusChange(TCPClient.TCP_STATUS_DISCONNECTED, 0, 0);
            }
        }
    }

    public synchronized void send(byte[] data, int len) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write(data, 0, len);
        out.flush();
    }

    public void disconnect() {
        closing = true;
        close();
    }

    private synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        socket = null;
        out = null;
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** The stand-in link is not encrypted. */
    public void setRc4Key(byte[] key, int len) {
    }
}
