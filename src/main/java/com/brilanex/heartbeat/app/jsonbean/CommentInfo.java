/*
 * Holds one comment: its id, text, creation time and two UserBaseInfo references, one for the user
 * who commented and one for the user commented on, all read-only.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.sql.Timestamp;

public class CommentInfo {
    private String id;

    //评论内容
    private String commentMsg;

    private Timestamp createTime;

    private UserBaseInfo commentUser;

    private UserBaseInfo commentedUser;

    public String getId() {
        return id;
    }

    public String getCommentMsg() {
        return commentMsg;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public UserBaseInfo getCommentUser() {
        return commentUser;
    }

    public UserBaseInfo getCommentedUser() {
        return commentedUser;
    }
}
