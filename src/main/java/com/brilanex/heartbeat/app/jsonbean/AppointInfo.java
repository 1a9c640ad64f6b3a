/*
 * Serializable record of one appointment: creator id, creation and effective times, price, several
 * flag strings, sender details and the list of users who responded. Flags are kept as strings and
 * only anonymity is turned into a boolean here. isResponse is the only field with a setter.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class AppointInfo implements Serializable {
    private String id;
    private String userId;
    private Timestamp createTime;
    private Timestamp effectTime;
    /**
     * Boxed Integer, so the price can be null and must be checked before unboxing.
     */
    private Integer price;
    private String city;

    private String isVideo;
    private String isResponse;
    private String targetId;

    private String isLimitCity;
    private String isAnonymity;

    /**
     * 1表示24小时内有效
     */
    private String isLong;

    //appoint info
    private AppointSender userBaseInfo;
    /**
     * Java serialization of this object also writes the sender and each response entry, and throws
     * NotSerializableException if any of their classes is not Serializable.
     */
    private List<UserBaseInfo> responseList;


    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public Timestamp getEffectTime() {
        return effectTime;
    }

    public Integer getPrice() {
        return price;
    }

    public String getIsVideo() {
        return isVideo;
    }

    public String getIsResponse() {
        return isResponse;
    }

    public String getTargetId() {
        return targetId;
    }

    public AppointSender getUserBaseInfo() {
        return userBaseInfo;
    }

    public List<UserBaseInfo> getResponseList() {
        return responseList;
    }

    public String getIsLimitCity() {
        return isLimitCity;
    }

    /**
     * Only "1", compared ignoring case, means anonymous; null or any other value returns false.
     */
    public boolean getIsAnonymity() {
        if (isAnonymity == null)
            return false;
        return isAnonymity.equalsIgnoreCase("1");
    }

    public String getIsLong() {
        return isLong;
    }

    public void setIsResponse(String isResponse) {
        this.isResponse = isResponse;
    }
}
