package com.netease.cc.common.tcp.event;

public class TcpHeartBeatEvent {
}
