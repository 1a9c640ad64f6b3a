/*
 * Carries one call invitation: the room id, the invitation time and the inviter's UserBaseInfo,
 * each read through a getter and none with a setter.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.sql.Timestamp;

public class CallInviterInfo {
    //邀请返回信息
    private String roomId;

    //邀请时间
    private Timestamp invitTime;

    private UserBaseInfo inviterBaseInfo;

    public Timestamp getInvitTime() {
        return invitTime;
    }

    public UserBaseInfo getInviterBaseInfo() {
        return inviterBaseInfo;
    }

    public String getRoomId() {
        return roomId;
    }
}
