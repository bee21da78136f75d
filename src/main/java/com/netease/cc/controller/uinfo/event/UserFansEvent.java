package com.netease.cc.controller.uinfo.event;

/*
请求用户的粉丝数返回
 */
public final class UserFansEvent {
}
