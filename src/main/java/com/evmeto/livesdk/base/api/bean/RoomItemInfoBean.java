/*
 * Holds one room list entry: a numeric id, two source strings, a room name, an hn count, the
 * owner's nickname and avatar, three cid/cname pairs, show status and time, a unuid string and an
 * isVertical value. Every field is private and reached only through a getter/setter pair that
 * stores or returns the value unchanged, with no checks or conversion. toString prints all
 * seventeen fields. Because it extends AbsBean, instances can be passed wherever that type is
 * expected.
 */
package com.evmeto.livesdk.base.api.bean;

import com.evmeto.livesdk.floatUI.listwheel.AbsBean;

/**
 * Int fields start at 0 and String fields at null until a setter runs, so a 0 or null read back
 * cannot tell "never set" from a real zero or missing value.
 */
public class RoomItemInfoBean extends AbsBean {
    private int rid;
    private String room_src;
    private String room_src_max;
    private String room_name;
    private int hn;
    private String nickname;
    private String avatar;
    /**
     * Each cid/cname pair is stored as two independent fields; no setter keeps an id and its name
     * in step, so callers must set both together.
     */
    private int cid1;
    private String cname1;
    private int cid2;
    private String cname2;
    private int cid3;
    private String cname3;
    private int show_status;
    /**
     * show_time is held as an int, so it cannot carry values above 2,147,483,647.
     */
    private int show_time;
    private String unuid;
    /**
     * Kept as an int rather than a boolean; nothing here limits it to 0 or 1, so callers compare
     * the number themselves.
     */
    private int isVertical;


    /**
     * Accessor names keep the underscores (getRoom_src, getShow_status), so JavaBeans-style tools
     * that derive property names from getters see room_src and show_status, the same names as the
     * fields.
     */
    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getRoom_src() {
        return room_src;
    }

    public void setRoom_src(String room_src) {
        this.room_src = room_src;
    }

    public String getRoom_src_max() {
        return room_src_max;
    }

    public void setRoom_src_max(String room_src_max) {
        this.room_src_max = room_src_max;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public int getHn() {
        return hn;
    }

    public void setHn(int hn) {
        this.hn = hn;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getCid1() {
        return cid1;
    }

    public void setCid1(int cid1) {
        this.cid1 = cid1;
    }

    public String getCname1() {
        return cname1;
    }

    public void setCname1(String cname1) {
        this.cname1 = cname1;
    }

    public int getCid2() {
        return cid2;
    }

    public void setCid2(int cid2) {
        this.cid2 = cid2;
    }

    public String getCname2() {
        return cname2;
    }

    public void setCname2(String cname2) {
        this.cname2 = cname2;
    }

    public int getCid3() {
        return cid3;
    }

    public void setCid3(int cid3) {
        this.cid3 = cid3;
    }

    public String getCname3() {
        return cname3;
    }

    public void setCname3(String cname3) {
        this.cname3 = cname3;
    }

    public int getShow_status() {
        return show_status;
    }

    public void setShow_status(int show_status) {
        this.show_status = show_status;
    }

    public int getShow_time() {
        return show_time;
    }

    public void setShow_time(int show_time) {
        this.show_time = show_time;
    }

    public String getUnuid() {
        return unuid;
    }

    public void setUnuid(String unuid) {
        this.unuid = unuid;
    }

    public int getIsVertical() {
        return isVertical;
    }

    public void setIsVertical(int isVertical) {
        this.isVertical = isVertical;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null field prints as 'null' and looks
        // the same as the four-character string "null".
        return "RoomItemInfoBean{" +
                "rid=" + rid +
                ", room_src='" + room_src + '\'' +
                ", room_src_max='" + room_src_max + '\'' +
                ", room_name='" + room_name + '\'' +
                ", hn=" + hn +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", cid1=" + cid1 +
                ", cname1='" + cname1 + '\'' +
                ", cid2=" + cid2 +
                ", cname2='" + cname2 + '\'' +
                ", cid3=" + cid3 +
                ", cname3='" + cname3 + '\'' +
                ", show_status=" + show_status +
                ", show_time=" + show_time +
                ", unuid='" + unuid + '\'' +
                ", isVertical=" + isVertical +
                '}';
    }
}
