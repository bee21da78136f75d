/*
 * Holds one room's details parsed from JSON, renaming keys such as room_src to cover, show_status
 * to state and column_id to cateOneID. Most strings default to "" and both category ids to "0".
 * owner_uid, gameName, fans and serverArray stay null when their keys are absent, and each server
 * entry compares by ip and port.
 */
package com.evmeto.livesdk.base.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class RoomBean implements Serializable {
    /**
     * 房间ID
     */
    @JSONField(name = "room_id")
    public String id = "";

    /**
     * 房间封面
     */
    @JSONField(name = "room_src")
    public String cover = "";

    /**
     * 直播状态
     */
    @JSONField(name = "show_status")
    public String state = "";

    /**
     * 主播头像
     */
    @JSONField(name = "owner_avatar")
    public String avatar = "";
    /**
     * 主播uid
     */
    @JSONField(name = "owner_uid")
    public String owner_uid;

    /**
     * 房间标题
     */
    @JSONField(name = "room_name")
    public String name = "";

    /**
     * 主播昵称
     */
    @JSONField(name = "nickname")
    public String nick = "";

    /**
     * Maps show_details and, like the other descriptive strings, starts empty rather than null.
     */
    @JSONField(name = "show_details")
    public String detail = "";

    /**
     * 分类id
     */
    @JSONField(name = "cate_id")
    public String cateID = "0";

    /***
     * 一级分类id
     */
    @JSONField(name = "column_id")
    public String cateOneID = "0";

    /*** 弹幕服务器列表 */
    @JSONField(name = "servers")
    public List<DanmuServerInfo> serverArray;

    /*** 游戏名称 */
    @JSONField(name = "game_name")
    public String gameName;

    @JSONField(name = "fans")
    public String fans = null;

    /**
     * child_id and child_name both default to an empty string when the JSON omits them.
     */
    @JSONField(name = "child_id")
    public String childId = "";

    @JSONField(name = "child_name")
    public String childName = "";
}
