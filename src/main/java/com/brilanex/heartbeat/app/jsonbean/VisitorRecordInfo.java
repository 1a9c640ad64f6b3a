/*
 * Records one visitor: who they are, through the IBaseUser getters, plus their birthday, the last
 * access time and a read mark. All values come from direct field writes, since only getters are
 * present.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.sql.Timestamp;

/**
 * 访问用户信息
 */
public class VisitorRecordInfo implements IBaseUser {
    private String userId;
    private String nickName;
    private String sex;
    private int vipId;
    private String headIconPath;
    /**
     * A plain int, so it reads 0 when unset; this class gives its values no meaning.
     */
    private int readMark;
    /**
     * 生日
     */
    private Timestamp birthday;
    /**
     * 最后访问时间
     */
    private Timestamp lastAccessTime;

    public VisitorRecordInfo() {
        super();
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public int getVipId() {
        return vipId;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public String getHeadIconPath() {
        return headIconPath;
    }

    public Timestamp getLastAccessTime() {
        return lastAccessTime;
    }

    @Override
    public String getSex() {
        return sex;
    }

    public int getReadMark() {
        return readMark;
    }

    public Timestamp getBirthday(){
        return birthday;
    }
}
