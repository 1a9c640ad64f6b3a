/*
 * Gathers a user's profile for lookup results: ids, VIP level, phone, location, base and account
 * info, photos, feed items, the protect, visitor and gift lists, a WeChat id with its display
 * flag, and a looked-at flag. Most fields are private with getters. The four lists are public.
 * wechatId and isLooked are the only fields with setters.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.util.List;

/**
 * 可能用于不同的需求
 */
public class FindUserInfo {
    private String id;

    private int vipId;

    private String shortId;

    private String phoneNumber;

    /**
     * Primitive floats, so a missing coordinate reads 0 rather than null.
     */
    private float longitude;
    private float latitude;

    private UserBaseInfo userBaseInfo;
    private UserAccountInfo userAccountInfo;

    private String[] photoPaths;

    private FriendCircleOne[] friendCircleList;

    /**
     * Public, so callers can read or replace these lists directly; the getters below return the
     * same references.
     */
    public List<WatchInfo> protectList;

    public List<VisitorRecordInfo> accessList;

    public List<GiftSendRecord> sendPresentList;
    public List<GiftSendRecord> receivePresentList;

    private String wechatId;
    private int isShowWechat;

    private int isLooked; // 0 未看 1已看


    public int getVipId() {
        return vipId;
    }

    public String getId() {
        return id;
    }

    public String getShortId() {
        return shortId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public float getLongitude() {
        return longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public UserBaseInfo getUserBaseInfo() {
        return userBaseInfo;
    }

    public UserAccountInfo getUserAccountInfo() {
        return userAccountInfo;
    }

    public String[] getPhotoPaths() {
        return photoPaths;
    }

    public FriendCircleOne[] getFriendCircleList() {
        return friendCircleList;
    }

    public List<WatchInfo> getProtectList() {
        return protectList;
    }

    public List<VisitorRecordInfo> getAccessList() {
        return accessList;
    }

    public List<GiftSendRecord> getSendPresentList() {
        return sendPresentList;
    }

    public List<GiftSendRecord> getReceivePresentList() {
        return receivePresentList;
    }

    /**
     * Returns the raw int flag rather than a boolean, so callers compare it themselves.
     */
    public int isShowWechat() {
        return isShowWechat;
    }

    public String getWechatId() {
        return wechatId;
    }

    public void setWechatId(String wechatId) {
        this.wechatId = wechatId;
    }

    public int getIsLooked() {
        return isLooked;
    }

    /**
     * Any int is stored as given; nothing here limits it to 0 or 1.
     */
    public void setIsLooked(int isLooked) {
        this.isLooked = isLooked;
    }
}
