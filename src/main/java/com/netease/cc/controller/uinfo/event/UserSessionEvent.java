package com.netease.cc.controller.uinfo.event;

/** The server confirmed the user session (19/18). */
public class UserSessionEvent {
}
