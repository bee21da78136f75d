package com.netease.cc.common.tcp.stetho;

import com.netease.cc.common.tcp.MessageHeader;

/** Debug inspector hook for TCP traffic; nothing installs one in this build. */
public class TcpInject {

    public void setServer(String ip, int port) {
    }

    public void send(MessageHeader header) {
    }
}
