package com.netease.cc.auth.model;

import java.io.Serializable;

/** Start of a face verification: where the user is sent and the verification id. */
public class ZhimaVerifyInfo implements Serializable {
    public String url;
    public String biz_no;
}
