package com.evmeto.lib.xdanmuku;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/** A danmu sender object of the tests: its generated receiver hands it the room's messages. */
public class ChatRoom {
    final LinkedBlockingQueue<HashMap<String, String>> received = new LinkedBlockingQueue<>();
}
