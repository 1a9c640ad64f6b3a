package com.brilanex.heartbeat.app.jsonbean;

/**
 * 一条可群发的消息模板（GetMessages 返回的 data 数组）。
 */
public class GroupMessageInfo {

    private String message;

    public String getMessage() {
        return message;
    }
}
