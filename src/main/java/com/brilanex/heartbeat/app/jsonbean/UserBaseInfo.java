/*
 * Lightweight, serializable profile of another user, used for display and friend state and able to
 * describe built-in system accounts. Display helpers derive values from raw fields: the friend
 * flags become booleans from "Y", city and hometown are cut to their last dotted segment, and
 * isMainUser compares against SystemConfig.getMainUser. initToSystemUser, isSystemUser and
 * getSystemIconID share the same three ids "1", "2" and "3", so they must change together.
 */
package com.brilanex.heartbeat.app.jsonbean;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 用户基本信息，简化版
 */
public class UserBaseInfo implements Serializable, IBaseUser {
    /**
     * Fixed so serialized instances stay readable across compatible field changes; changing it
     * makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -7060210544200464481L;

    private String userId;
    private int vipId;
    private String nickName;
    private String headIconPath;
    private String sex;
    private Timestamp birthday;
    private String city;
    /**
     * Both flags are compared with "Y" ignoring case; null or any other value reads as false.
     */
    private String isFriend; // 好友状态
    private String isNewFriend; // 是否新朋友

    private String gambit;
    /**
     * 身高
     */
    private Integer height;
    /**
     * 体重
     */
    private Integer weight;
    /**
     * 罩杯大小
     */
    private String cup;
    /**
     * 感情状况
     */
    private String nature;
    /**
     * 家乡地
     */
    private String hometown;


    /**
     * 构造方法
     */
    public UserBaseInfo() {
    }

    @Override
    public String getNickName() {
        return nickName;
    }


    /**
     * 头像
     *
     * @return
     */
    @Override
    public String getHeadIconPath() {
        return headIconPath;
    }

    /**
     * 性别
     *
     * @return
     */
    @Override
    public String getSex() {
        return sex;
    }

    /**
     * 用户vip等级
     *
     * @return
     */
    @Override
    public int getVipId() {
        return vipId;
    }

    /**
     * 判断是否女士
     *
     * @return
     */
    public boolean isGril() {
        if (sex == null) {
            return false;
        }

        // Matches "W" ignoring case, the same test as User.isGirl.
        return sex.equalsIgnoreCase("W");
    }

    /**
     * 生日
     *
     * @return
     */
    public Timestamp getBirthday() {
        return birthday;
    }

    /**
     * 获取用户ID
     *
     * @return
     */
    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * 是否是当前用户
     *
     * @return
     */
    public boolean isMainUser() {
        if (this.userId == null) {
            return false;
        }

        // A missing main user or a null userId on either side gives false. getMainUser is called
        // again on the next line, so it must not turn null between the two calls.
        if (SystemConfig.getMainUser() == null) {
            return false;
        }

        return userId.equalsIgnoreCase(SystemConfig.getMainUser().getUserId());
    }

    /**
     * 城市路径
     *
     * @return
     */
    public String getCity() {
        return city;
    }

    /**
     * 城市(缩写)
     *
     * @return
     */
    public String getCityShort() {
        // Keeps the text after the last dot: "a.b.c" gives "c", a value without a dot is returned
        // whole, "a.b." gives an empty string, and null stays null.
        if (city != null) {
            int pos = city.lastIndexOf('.');
            if (pos != -1) {
                return city.substring(pos + 1);
            } else {
                return city;
            }
        }

        return null;
    }

    /**
     * 个性签名
     *
     * @return
     */
    public String getGambit() {
        return gambit;
    }

    /**
     * 判断是否已经是好友
     *
     * @return
     */
    public boolean getIsFriend() {
        if (this.isFriend == null) {
            return false;
        }
        return isFriend.equalsIgnoreCase("Y");
    }

    /**
     * 获取好友状态
     */
    public String getFriendStatus() {
        // Returns the raw string, unlike getIsFriend, so callers can see values other than "Y".
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }

    /**
     * 判断是否是新朋友
     *
     * @return
     */
    public boolean getIsNewFriend() {
        if (isNewFriend == null) {
            return false;
        }
        return isNewFriend.equalsIgnoreCase("Y");
    }

    /**
     * 身高
     *
     * @return
     */
    public Integer getHeight() {
        return height;
    }

    /**
     * 体重
     *
     * @return
     */
    public Integer getWeight() {
        return weight;
    }

    /**
     * 罩杯大小
     *
     * @return
     */
    public String getCup() {
        return cup;
    }

    /**
     * 感情状况
     *
     * @return
     */
    public String getNature() {
        return nature;
    }

    /**
     * 家乡地
     *
     * @return
     */
    public String getHometown() {
        return hometown;
    }

    /**
     * 家乡地(缩写)
     *
     * @return
     */
    public String getHometownShort() {
        // Same last-dot rule as getCityShort.
        if (hometown != null) {
            int pos = hometown.lastIndexOf('.');
            if (pos != -1) {
                return hometown.substring(pos + 1);
            } else {
                return hometown;
            }
        }

        return null;
    }

    /**
     * 初始化为系统用户
     */
    public void initToSystemUser(String systemUserId) {
        // userId is stored before the checks, so a null id is kept and then throws
        // NullPointerException. An id other than "1", "2" or "3" gets sex "M" but keeps its old
        // nickname.
        userId = systemUserId;
        sex = "M";
        if (userId.equalsIgnoreCase("1")) {
            nickName = "在线客服";
        } else if (userId.equalsIgnoreCase("3")) {
            nickName = "系统消息";
        } else if (userId.equalsIgnoreCase("2")) {
            nickName = "到账通知";
        }
    }

    /**
     * 是否是系统用户
     *
     * @return
     */
    public boolean isSystemUser() {
        // Throws NullPointerException when userId is null, so call it only on instances that have
        // an id.
        return userId.equalsIgnoreCase("1") || userId.equalsIgnoreCase("3") || userId.equalsIgnoreCase("2");
    }

    /**
     * 系统用户默认头像
     *
     * @return
     */
    public int getSystemIconID() {
        // Returns 0 for any non-system id, which is not a drawable, so callers must check for 0
        // before using it as a resource.
        int iconRes = 0;
        if (userId.equalsIgnoreCase("1")) { // 在线客服
            iconRes = R.drawable.icon_public;
        } else if (userId.equalsIgnoreCase("3")) { // 系统消息
            iconRes = R.drawable.icon_qunliao;
        } else if (userId.equalsIgnoreCase("2")) { // 到账通知
            iconRes = R.drawable.icon_addfriend;
        }
        return iconRes;
    }
}
