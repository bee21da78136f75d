/*
 * User login and profile record that fastjson fills from the JSON keys named in the @JSONField
 * annotations. Score, level, full-level and avatar sizes each exist twice: as a flat field and
 * inside a nested object (userlevel or avatar). Their getters return the nested value whenever
 * that object is non-null and fall back to the flat field only when it is null. Flag-like values
 * arrive as strings, and the boolean helpers count only the exact string "1" as true.
 */
package com.evmeto.livesdk.base.api.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/***
 * 用户登陆结构
 */
public class UserBean implements Serializable {
    public static final String TAG = "PlayerBean";
    @JSONField(name = "uid")
    public String uid = null;// 用户id


    @JSONField(name = "username")
    public String username = null;// 用户名

    @JSONField(name = "nickname")
    public String nickname = null;// 用户昵称

    @JSONField(name = "email")
    public String email = null;// 用户email

    @JSONField(name = "lastlogin")
    public String lastlogin = null;// 用户上次登录

    @JSONField(name = "birthday")
    public String birthday;// 生日

    @JSONField(name = "sex")
    public String sex;// 性别 0：女 1：男

    /**
     * Private and filled from the "score" key; getLever returns it only when userlevel is null.
     */
    @JSONField(name = "score")
    private int lever = 0;// 等级

    @JSONField(name = "avatar")
    public UserInfoAvatar avatar = null;// 用户头像

    @JSONField(name = "token")
    public String token = null;// 用户token

    @JSONField(name = "qq")
    public String userQQ = null;// 用户绑定的qq

    /**
     * The key mapping is crossed against the names: userGold reads "gold1" while yu_ci reads
     * "gold".
     */
    @JSONField(name = "gold1")
    public String userGold = null;// 用户余额

    @JSONField(name = "gold")
    public String yu_ci = null;// 用户鱼丸

    @JSONField(name = "mobile_phone")
    public String userPhone = null;// 用户绑定的手机号

    @JSONField(name = "follow")
    public String userFollow = null;// 关注

    /**
     * Has no annotation; getCurrent_score returns it only when userlevel is null.
     */
    public String current_score;//等级分数

    private String next_score;

    @JSONField(name = "pp")
    public String pp;//是否设置过登录密码

    /**
     * A public field and the isFullLever() method share this name; the method reads the field only
     * when userlevel is null.
     */
    public boolean isFullLever = false;// 是否满级

    @JSONField(name = "phone_status")
    public String phone_status;//绑定手机状态。0-未绑定 1-绑定

    @JSONField(name = "email_status")
    public String email_status;//绑定邮箱,  0-未绑定 1-绑定

    @JSONField(name = "has_room")
    public String has_room;//是否已有个人房间.0-无 1-有

    @JSONField(name = "pp")
    public String pwd = null;//登录密码状态

    /**
     * avatar_big, avatar_middle and avatar_small have no annotations and are read only as
     * fallbacks by the getAvatar_* methods when avatar is null.
     */
    private String avatar_big = null;// 用户头像

    private String avatar_middle = null;// 用户头像

    private String avatar_small = null;// 用户头像

    public boolean isTimeOut = false;// 是否过期

    @JSONField(name = "ident")
    public String ident;// 用户绑定的ido账户

    @JSONField(name = "ident_status")
    public String ident_status;//是否绑定ido.0-无 1-有

    @JSONField(name = "noble_lv")
    public String nobleLevel;//贵族等级

    /**
     * Stays null when the reply lacks the key, and toString then prints null.
     */
    @JSONField(name = "privilegeLevelList")
    public List<Integer> privilegeLevelList;//特权等级

    @JSONField(name = "is_noble")
    public String isNoble;//是否贵族1-是0-否

    @JSONField(name = "trial")
    public String isNobleProp;//是否使用贵族道具1-使用 0- 不使用

    @JSONField(name = "is_reg_by_third")
    public String isRegByThird;//是否第三方注册用户，1-是 2-否'

    @JSONField(name = "room")
    public UserCenterRoomBean roomBean;//个人房间信息

    @JSONField(name = "encUid")
    public String encryptedUid;//加密后的uid

    public String auditImg;//图像审核图片url

    public String auditImgState;//图像审核图片状态，1-审核中，2-已审核可显示，3-审核未通过，-1 -其它

    @JSONField(name = "myMomentOpen")
    public String myMomentOpen;//值为1时显示主播视频入口

    @JSONField(name = "is_foreign_tel")
    public String isForeignTel;//是否海外手机号 （1是 0不是）

    @JSONField(name = "place")
    public String place;//发布动态所在的位置

    /**
     * When non-null, this object replaces the flat score, next-score, level and full-level values
     * in every getter that reads them.
     */
    @JSONField(name = "userlevel")
    public UserLevel userlevel;//用户等级

    @JSONField(name = "signature")
    public String signature; //用户自定义简介,无则返回空


    /**
     * No-arg constructor; all fields keep their declared initial values.
     */
    public UserBean() {

    }

    @Override
    public String toString() {
        // Prints the raw fields, not the getter results. For example, lever shows the "score"
        // value even when getLever would return userlevel.lv. The token is printed in full.
        return "UserBean{" +
                "uid='" + uid + '\'' +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", email='" + email + '\'' +
                ", lastlogin='" + lastlogin + '\'' +
                ", birthday='" + birthday + '\'' +
                ", sex='" + sex + '\'' +
                ", lever=" + lever +
                ", current_score='" + current_score + '\'' +
                ", next_score='" + next_score + '\'' +
                ", isFullLever=" + isFullLever +
                ", avatar=" + avatar +
                ", token='" + token + '\'' +
                ", userQQ='" + userQQ + '\'' +
                ", userGold='" + userGold + '\'' +
                ", yu_ci='" + yu_ci + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", userFollow='" + userFollow + '\'' +
                ", phone_status='" + phone_status + '\'' +
                ", email_status='" + email_status + '\'' +
                ", has_room='" + has_room + '\'' +
                ", pwd='" + pwd + '\'' +
                ", avatar_big='" + avatar_big + '\'' +
                ", avatar_middle='" + avatar_middle + '\'' +
                ", avatar_small='" + avatar_small + '\'' +
                ", isTimeOut=" + isTimeOut +
                ", ident='" + ident + '\'' +
                ", ident_status='" + ident_status + '\'' +
                ", nobleLevel='" + nobleLevel + '\'' +
                ", privilegeLevelList=" + privilegeLevelList +
                ", isNoble='" + isNoble + '\'' +
                ", isNobleProp='" + isNobleProp + '\'' +
                ", isRegByThird='" + isRegByThird + '\'' +
                ", encryptedUid='" + encryptedUid + '\'' +
                ", auditImg='" + auditImg + '\'' +
                ", auditImgState='" + auditImgState + '\'' +
                ", myMomentOpen='" + myMomentOpen + '\'' +
                ", isForeignTel='" + isForeignTel + '\'' +
                ", place='" + place + '\'' +
                ", userlevel=" + userlevel +
                ", signature='" + signature + '\'' +
                ", pp='" + pp + '\'' +
                '}';
    }

    /**
     * Example: userlevel.cur_socre "120" and current_score "80" gives "120". If userlevel is
     * present but its cur_socre is null, the result is null, with no fallback to current_score.
     */
    public String getCurrent_score() {
        if (userlevel != null) {
            return userlevel.cur_socre;
        } else {
            return current_score;
        }
    }

    /**
     * Uses the same precedence as getCurrent_score: a present userlevel wins even when its
     * next_level_score is null.
     */
    public String getNext_score() {
        if (userlevel != null) {
            return userlevel.next_level_score;
        } else {
            return next_score;
        }
    }

    /**
     * lv is a primitive int, so a userlevel without "lv" yields 0 here rather than the flat lever
     * value.
     */
    public int getLever() {
        if (userlevel != null) {
            return userlevel.lv;
        } else {
            return lever;
        }
    }

    /**
     * Only is_full equal to "1" gives true. "0", null or any other text gives false, and
     * TextUtils.equals accepts null without throwing.
     */
    public boolean isFullLever() {
        if (userlevel != null) {
            return TextUtils.equals("1", userlevel.is_full);
        } else {
            return isFullLever;
        }
    }

    /**
     * A non-null avatar with a null big returns null; the flat avatar_big is not consulted in that
     * case.
     */
    public String getAvatar_big() {
        if (this.avatar != null) {
            return this.avatar.big;
        }
        return avatar_big;
    }

    public String getAvatar_middle() {
        if (this.avatar != null) {
            return this.avatar.middle;
        }
        return avatar_middle;
    }

    public String getAvatar_small() {
        if (this.avatar != null) {
            return this.avatar.small;
        }
        return avatar_small;
    }

    /**
     * True only for exactly "1"; "0", null or "true" all give false.
     */
    public boolean isNoble() {
        return TextUtils.equals(isNoble, "1");
    }

    public boolean isShowAnchorVideoExit() {
        return TextUtils.equals(myMomentOpen, "1");
    }

    public boolean isNobleProp() {
        return TextUtils.equals(isNobleProp, "1");
    }

    /**
     * The literal is the receiver, so a null has_room gives false instead of throwing.
     */
    public boolean hasRoom() {
        return "1".equals(has_room);
    }
}
