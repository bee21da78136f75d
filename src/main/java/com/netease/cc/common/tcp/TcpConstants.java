package com.netease.cc.common.tcp;

public final class TcpConstants {
    /** Default time a request waits for its reply, in ms. */
    public static final long TCPTIMEOUT = 10_000L;
}
