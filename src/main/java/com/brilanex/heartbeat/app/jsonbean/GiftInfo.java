package com.brilanex.heartbeat.app.jsonbean;

/**
 * One entry of the server's presentList (礼物配置). Read-only.
 */
public class GiftInfo {

    //礼物ID
    private String id;

    private String name;

    //图标路径，相对于服务器域名
    private String iconPath;

    //单价（颜值）
    private float price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public float getPrice() {
        return price;
    }
}
