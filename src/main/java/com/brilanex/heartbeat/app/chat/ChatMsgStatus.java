/*
 * The delivery states MessageAdapter reads to choose the failed or delivered label.
 */
package com.brilanex.heartbeat.app.chat;

/**
 * 自己发出的消息的送达状态（收到的消息没有状态）
 */
public enum ChatMsgStatus {
    SUCCESS,
    FAIL
}
