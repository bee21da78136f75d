package com.netease.cc.model;

import java.io.Serializable;

/** A banner link and how it may be shared. */
public class BannerInfo implements Serializable {
    public String mLinkUrl;
    public String mShareTitle;
    public String mShareDetail;
    public int mShare_enabled;
}
