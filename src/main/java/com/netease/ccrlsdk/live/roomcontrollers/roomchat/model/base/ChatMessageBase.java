package com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.base;

/**
 * 聊天消息的父类
 */
public class ChatMessageBase {
}
