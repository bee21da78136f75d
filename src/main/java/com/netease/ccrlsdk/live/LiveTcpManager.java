package com.netease.ccrlsdk.live;

import com.netease.cc.common.tcp.helper.TcpResponseHandler;

/** TCP requests of the voice live: the channel's voice ticket, and stopping the live. */
public final class LiveTcpManager {

    public static final short CID_VOICE_TICKET = 3;
    public static final short CID_STOP_VOICE_LIVE = 4;

    /** The answer's data holds the ticket service url and the request to post to it. */
    public static void fetchChannelVoiceTicket(String tag, TcpResponseHandler handler) {
        LiveRequestHelper.send(tag, LiveRequestHelper.SID_VOICE, CID_VOICE_TICKET,
                LiveRequestHelper.data("cid", LiveInfoManager.getInstance().channelId), handler);
    }

    public static void stopLive(int cid) {
        LiveRequestHelper.send("LiveTcpManager", LiveRequestHelper.SID_VOICE, CID_STOP_VOICE_LIVE,
                LiveRequestHelper.data("cid", cid), null);
    }
}
