/*
 * Holds one server address as ip and port strings read from JSON. Two instances are equal when
 * both strings match, with two nulls counting as a match. hashCode combines the same strings as 31
 * × hash(ip) + hash(port), so equal objects hash alike.
 */
package com.evmeto.livesdk.base.api.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class DanmuServerInfo implements Serializable {

    @JSONField(name = "ip")
    public String ip;

    @JSONField(name = "port")
    public String port;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DanmuServerInfo))
            return false;
        DanmuServerInfo info = (DanmuServerInfo) obj;
        return TextUtils.equals(info.port, port) && TextUtils.equals(info.ip, ip);
    }

    @Override
    public int hashCode() {
        int result = ip == null ? 0 : ip.hashCode();
        return 31 * result + (port == null ? 0 : port.hashCode());
    }
}
