/*
 * Holds one feed post as filled from server JSON: author, text, location, time, photos, comments,
 * likes and gift count. Only the liked state and the liked count have setters, so a like toggle
 * can store the server's answer in place.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.sql.Timestamp;

/**
 * 一条动态。Read-only except liked and likedCount, which the like toggle overwrites with the server's state.
 */
public class FriendCircleOne {
    /**
     * Compared with the requested id to pick this post out of the server's list.
     */
    private String id;

    //发布者
    private UserBaseInfo userBaseInfo;

    //发布位置
    private String position;

    /**
     * Parsed through the Timestamp adapter that AlbumContentActivity registers with Gson.
     */
    private Timestamp createTime;

    //动态内容
    private String msg;

    private PhotsInfo[] photoList;

    private int commentCount;

    //收到的礼物数
    private int presentNum;

    /**
     * The detail page indexes this array by list position minus one to find the comment that was
     * tapped.
     */
    private CommentInfo[] commentList;

    private FriendCircleliked[] likedList;

    private int likedCount;

    //当前用户的点赞状态，StateEnum 的 type：A 已赞 / I 未赞，null 表示从未点过
    private String liked;

    public String getId() {
        return id;
    }

    public UserBaseInfo getUserBaseInfo() {
        return userBaseInfo;
    }

    public String getPosition() {
        return position;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public String getMsg() {
        return msg;
    }

    public PhotsInfo[] getPhotoList() {
        return photoList;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getPresentNum() {
        return presentNum;
    }

    public CommentInfo[] getCommentList() {
        return commentList;
    }

    public FriendCircleliked[] getLikedList() {
        return likedList;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }
}
