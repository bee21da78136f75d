/*
 * Public string fields with read-only getters. The fields can still be written directly, and any
 * unset field reads as null. lon and lat are text, not numbers, and the bean is Serializable so it
 * can be passed as a whole.
 */
package com.evmeto.livesdk.login.bean;

import java.io.Serializable;

/**
 * 注册来源：房间、分类、标签、子分类、视频、经纬度、机型
 */
public class RegTranBean implements Serializable {

    public String roomId;
    public String cateId;
    public String tagId;
    public String childId;
    public String vid;
    public String lon;
    public String lat;
    public String fac;

    public String getRoomId() {
        return roomId;
    }

    public String getCateId() {
        return cateId;
    }

    public String getTagId() {
        return tagId;
    }

    public String getChildId() {
        return childId;
    }

    public String getVid() {
        return vid;
    }

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    public String getFac() {
        return fac;
    }
}
