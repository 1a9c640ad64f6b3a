/*
 * Maps the msgType strings found in message JSON to constants. Lookup ignores case and falls back
 * to TEXT.
 */
package com.brilanex.heartbeat.app.chat;

/**
 * 聊天消息类型，text 为消息中 msgType 字段的值
 */
public enum ChatMsgType {
    TEXT("TEXT"),
    PRESENT("PRESENT"),
    ALBUM("ALBUM"),
    BILL("BILL"),
    VOICE("VOICE"),
    VIDEO("VIDEO"),
    NOTIFY("NOTIFY");

    private final String text;

    ChatMsgType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * 未知类型按文字消息处理
     */
    public static ChatMsgType fromText(String text) {
        for (ChatMsgType type : values()) {
            // equalsIgnoreCase(null) is false for every constant, so a null msgType also yields
            // TEXT.
            if (type.text.equalsIgnoreCase(text)) {
                return type;
            }
        }
        return TEXT;
    }
}
