/*
 * Holds one invited user's IBaseUser fields plus an invite count, birthday and profit. The five
 * overrides let it be passed wherever an IBaseUser is expected. The extra values have plain
 * getters and no setters.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.sql.Timestamp;

public class InviteInfo implements IBaseUser {
    private String userId;
    private String headIconPath;
    private String nickName;
    private String sex;

    private int vipId;

    //邀请人数
    private int inviteNum;

    //生日
    private Timestamp birthday;

    //收益
    private int profit;

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getHeadIconPath() {
        return headIconPath;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public String getSex() {
        return sex;
    }

    @Override
    public int getVipId() {
        return vipId;
    }

    public int getInviteNum() {
        return inviteNum;
    }

    public Timestamp getBirthday() {
        return birthday;
    }

    public int getProfit() {
        return profit;
    }
}
