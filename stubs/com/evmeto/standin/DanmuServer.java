package com.evmeto.standin;

import com.evmeto.sdk.danmu.decode.MessageDecode;
import com.evmeto.sdk.danmu.parser.DYDanmuUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the live platform's danmu server, on 127.0.0.1 (an ephemeral port). It speaks the
 * frames of DanmuFrames. "loginreq" with a roomid logs the client into that room and answers
 * "loginres" (userid, username, roomgroup, pg, now, ...); "keeplive" answers "keeplive" with the
 * room's client count (uc) and chat count (hot); "chatmessage" is relayed to every client of the
 * room as "chatmsg" (rid, uid, nn, txt, col, cid); "logout" ends the session. Anything before a
 * login, or a login without roomid, is answered with "error" (code 1 not logged in, 2 no room).
 * broadcast(roomId, message) sends the room a message of the platform's own, such as a gift (bgd).
 * A client silent for longer than the idle limit is dropped. close() stops everything.
 */
public class DanmuServer {
    private static final int MAX_CLIENTS = 64;
    private static final int IDLE_LIMIT_MS = 90_000;

    private final ServerSocket serverSocket;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> chatCounts = new HashMap<>();
    private int nextUserId = 1000;
    private int nextMessageId = 1;
    private volatile boolean closed;

    public DanmuServer() throws IOException {
        serverSocket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "DanmuServer");
        accept.setDaemon(true);
        accept.start();
    }

    public String getHost() {
        return "127.0.0.1";
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Clients logged into the room now. */
    public int clientsInRoom(String roomId) {
        int count = 0;
        for (Session s : sessions) {
            if (roomId.equals(s.roomId)) {
                count++;
            }
        }
        return count;
    }

    /** Sends a message to every client logged into the room. */
    public void broadcast(String roomId, Map<String, String> message) {
        for (Session s : new ArrayList<>(sessions)) {
            if (roomId.equals(s.roomId)) {
                s.send(message);
            }
        }
    }

    public void close() {
        closed = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket socket = serverSocket.accept();
                if (sessions.size() >= MAX_CLIENTS) {
                    socket.close();
                    continue;
                }
                Session session = new Session(socket);
                sessions.add(session);
                Thread t = new Thread(session::run, "DanmuServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private synchronized Map<String, String> login(Session session, Map<String, String> request) {
        Map<String, String> reply = new LinkedHashMap<>();
        String roomId = request.get("roomid");
        if (roomId == null || roomId.isEmpty() || "0".equals(roomId)) {
            reply.put("type", "error");
            reply.put("code", "2");
            return reply;
        }
        session.roomId = roomId;
        session.userId = String.valueOf(nextUserId++);
        String name = request.get("username");
        session.name = name == null || name.isEmpty() ? "visitor" + session.userId : name;
        reply.put("type", "loginres");
        reply.put("userid", session.userId);
        reply.put("username", session.name);
        reply.put("roomgroup", "1");
        reply.put("pg", "1");
        reply.put("sceneid", "1");
        reply.put("npv", "0");
        reply.put("is_illegal", "0");
        reply.put("is_union_login", "0");
        reply.put("now", String.valueOf(System.currentTimeMillis()));
        return reply;
    }

    private synchronized Map<String, String> chat(Session from, Map<String, String> request) {
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("type", "chatmsg");
        msg.put("rid", from.roomId);
        msg.put("uid", from.userId);
        msg.put("nn", from.name);
        msg.put("txt", request.get("content") == null ? "" : request.get("content"));
        msg.put("col", request.get("col") == null ? "0" : request.get("col"));
        msg.put("cid", String.valueOf(nextMessageId++));
        Integer count = chatCounts.get(from.roomId);
        chatCounts.put(from.roomId, count == null ? 1 : count + 1);
        return msg;
    }

    private synchronized Map<String, String> keepAlive(Session session) {
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("type", "keeplive");
        reply.put("uc", String.valueOf(clientsInRoom(session.roomId)));
        Integer hot = chatCounts.get(session.roomId);
        reply.put("hot", String.valueOf(hot == null ? 0 : hot));
        return reply;
    }

    private static Map<String, String> error(String code) {
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("type", "error");
        reply.put("code", code);
        return reply;
    }

    private class Session {
        private final Socket socket;
        private OutputStream out;
        private volatile String roomId;
        private String userId;
        private String name;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                socket.setSoTimeout(IDLE_LIMIT_MS);
                InputStream in = socket.getInputStream();
                out = socket.getOutputStream();
                String body;
                while (!closed && (body = DanmuFrames.read(in)) != null) {
                    if (!handle(unescaped(body))) {
                        break;
                    }
                }
            } catch (SocketTimeoutException e) {
                // idle client dropped
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        /** False ends the session. */
        private boolean handle(Map<String, String> request) throws IOException {
            String type = request.get("type");
            if ("logout".equals(type)) {
                return false;
            } else if ("loginreq".equals(type)) {
                send(login(this, request));
            } else if (roomId == null) {
                send(error("1"));
            } else if ("keeplive".equals(type)) {
                send(keepAlive(this));
            } else if ("chatmessage".equals(type)) {
                broadcast(roomId, chat(this, request));
            }
            return true;
        }

        synchronized void send(Map<String, String> message) {
            try {
                DanmuFrames.write(out, DanmuFrames.encode(message), DanmuFrames.SERVER_TO_CLIENT);
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            roomId = null;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    static Map<String, String> unescaped(String body) {
        HashMap<String, String> map = MessageDecode.decodeMessage(body);
        for (Map.Entry<String, String> e : map.entrySet()) {
            e.setValue(DYDanmuUtils.unescape(e.getValue()));
        }
        return map;
    }
}
