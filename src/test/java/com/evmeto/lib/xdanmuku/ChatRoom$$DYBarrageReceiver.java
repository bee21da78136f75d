package com.evmeto.lib.xdanmuku;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import sdk.douyu.annotation.danmu.IBarrageReceiver;

/** Receiver BarrageProxy finds by name for ChatRoom, as the annotation processor would make it. */
public class ChatRoom$$DYBarrageReceiver implements IBarrageReceiver {
    @Override
    public void onReceiveBarrage(int what, Object sender, HashMap<String, String> params) {
        ((ChatRoom) sender).received.add(params);
    }

    @Override
    public List<String> getBarrageTypeList() {
        return Arrays.asList("chatmsg", "loginres");
    }
}
