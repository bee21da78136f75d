package com.evmeto.sdk.net.dns;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * Host lookup of the HTTP client: the system resolver.
 */
public class OkHttpDns implements Dns {
    public OkHttpDns(Context context) {
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return Dns.SYSTEM.lookup(hostname);
    }
}
