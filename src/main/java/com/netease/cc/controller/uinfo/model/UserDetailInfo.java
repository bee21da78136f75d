/*
 * Plain user detail record whose fields are public; fromJson builds a new instance from JSON text.
 */
package com.netease.cc.controller.uinfo.model;

import com.netease.cc.utils.JsonModel;

import java.io.Serializable;

/** The user's detail as the 6144/13 reply carries it. */
public class UserDetailInfo implements Serializable {
    public String uid;
    public String nickname;
    public String pUrl;
    public String label;
    public int pType;
    public int gender;
    public int cuteId;

    /**
     * All parsing is handed to JsonModel.parseObject, so field mapping and error handling follow
     * that helper.
     */
    public static UserDetailInfo fromJson(String json) {
        return JsonModel.parseObject(json, UserDetailInfo.class);
    }
}
