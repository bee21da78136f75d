package com.netease.cc.auth.model;

import java.io.Serializable;

/** Reply of the bind-phone request (3/27). */
public class BindPhoneInfo implements Serializable {
    public int rcode;
    public String mobile;
}
