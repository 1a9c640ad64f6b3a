/*
 * Pairs a creation time with the liking user's UserBaseInfo, both read-only through getters.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.sql.Timestamp;

public class FriendCircleliked {
    private Timestamp createTime;

    private UserBaseInfo userBaseInfo;

    public Timestamp getCreateTime() {
        return createTime;
    }

    public UserBaseInfo getUserBaseInfo() {
        return userBaseInfo;
    }
}
