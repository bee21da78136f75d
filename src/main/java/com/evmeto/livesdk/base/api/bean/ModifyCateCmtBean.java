/*
 * Holds the reply to a category change: a top-level message plus an optional nested check result
 * with its own code and message, all parsed from JSON.
 */
package com.evmeto.livesdk.base.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ModifyCateCmtBean implements Serializable {

    @JSONField(name = "msg")
    public String msg;

    @JSONField(name = "cpsCateCheck")
    public CpsCateCheck cpsCateCheck;

    @Override
    public String toString() {
        // Prints the nested check through its own toString, or null when the JSON had no
        // cpsCateCheck.
        return "ModifyCateCmtBean{" +
                "msg='" + msg + '\'' +
                ", cpsCateCheck=" + cpsCateCheck +
                '}';
    }

    /**
     * code is kept as a string, not a number, and toString prints null for any field the JSON
     * lacked.
     */
    public static class CpsCateCheck implements Serializable {
        @JSONField(name = "code")
        public String code;

        @JSONField(name = "msg")
        public String msg;

        @Override
        public String toString() {
            return "CpsCateCheck{" +
                    "code='" + code + '\'' +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }
}
