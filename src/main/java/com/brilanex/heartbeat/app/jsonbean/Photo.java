/*
 * Holds one album photo read from the server, with setters so its path and review status can be
 * changed in place.
 */
package com.brilanex.heartbeat.app.jsonbean;

/**
 * 用户相册里的一张照片，路径相对于服务器域名。
 */
public class Photo {

    //照片路径
    private String path;

    //审核状态：0 审核中
    private int status;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
