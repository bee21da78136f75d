package com.netease.cc.auth.model;

import java.io.Serializable;

/** Outcome of a face verification. */
public class ZhimaAuthResult implements Serializable {
    public int status;
    public String reason;
}
