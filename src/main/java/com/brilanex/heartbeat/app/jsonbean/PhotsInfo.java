/*
 * Wraps one post photo path; toString returns that path unchanged, so string concatenation yields
 * it directly.
 */
package com.brilanex.heartbeat.app.jsonbean;

/**
 * 动态里的一张照片。路径相对于服务器域名，缩略图为 path + "_mini.jpg"。
 */
public class PhotsInfo {

    private String path;

    public String getPath() {
        return path;
    }

    /**
     * AlbumAdpter 把照片拼成字符串交给 StringUtil.getThumbSize，拿到的就是路径。
     */
    @Override
    public String toString() {
        return path;
    }
}
