/*
 * Event holding one UserDetailInfo, which the constructor sets and which cannot be reassigned
 * afterwards.
 */
package com.netease.cc.controller.uinfo.event;

import com.netease.cc.controller.uinfo.model.UserDetailInfo;

public class UserDetailEvent {
    public final UserDetailInfo userDetailInfo;

    public UserDetailEvent(UserDetailInfo userDetailInfo) {
        this.userDetailInfo = userDetailInfo;
    }
}
