/*
 * Holds one advertisement's id, image path, click type code, click parameter and description, all
 * read-only through getters.
 */
package com.brilanex.heartbeat.app.jsonbean;

public class AdsInfo {
    /**
     * Names two click actions; clickType below stays an int, and this class does not convert
     * between the two.
     */
    public static enum ClickType {
        JumpActivity,
        GotoWebUrl,
    }

    private String id;
    //广告图片路径
    private String photoPath;
    //类型
    private int clickType;
    //点击处理参数
    private String param;
    //广告说明
    private String descript;

    public String getId() {
        return id;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public int getClickType() {
        return clickType;
    }

    public String getParam() {
        return param;
    }

    public String getDescript() {
        return descript;
    }
}
