/*
 * Pairs a visiting user's UserBaseInfo with a count, and satisfies IBaseUser by forwarding each
 * overridden getter to that object.
 */
package com.brilanex.heartbeat.app.jsonbean;

/**
 * 谁看过我 基本信息
 */
public class WatchInfo implements IBaseUser {

    private UserBaseInfo userBaseInfo;

    private int num;

    public int getNum() {
        return num;
    }

    public UserBaseInfo getUserBaseInfo() {
        return userBaseInfo;
    }

    @Override
    public String getUserId() {
        // Every forwarding getter throws NullPointerException when userBaseInfo is null.
        return userBaseInfo.getUserId();
    }

    @Override
    public String getHeadIconPath() {
        return userBaseInfo.getHeadIconPath();
    }

    @Override
    public String getNickName() {
        return userBaseInfo.getNickName();
    }

    @Override
    public String getSex() {
        return userBaseInfo.getSex();
    }

    @Override
    public int getVipId() {
        return userBaseInfo.getVipId();
    }
}
