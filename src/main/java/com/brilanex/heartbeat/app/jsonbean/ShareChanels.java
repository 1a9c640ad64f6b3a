/*
 * Pairs a share channel's label with its numeric type; both are fixed at construction and have no
 * setters.
 */
package com.brilanex.heartbeat.app.jsonbean;

/**
 * 分享对话框里的一个渠道：显示名和渠道类型（如 1 为 QQ空间）。
 */
public class ShareChanels {

    private String name;

    private int type;

    public ShareChanels(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
