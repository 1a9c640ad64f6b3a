/*
 * Declares the shared user accessors (id, avatar path, nickname, sex and VIP id), which
 * AppointSender and InviteInfo implement.
 */
package com.brilanex.heartbeat.app.jsonbean;

public interface IBaseUser {
    public String getUserId();

    public String getHeadIconPath();

    public String getNickName();

    public String getSex();

    public int getVipId();
}
