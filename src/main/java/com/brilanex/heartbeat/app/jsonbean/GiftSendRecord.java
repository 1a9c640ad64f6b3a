/*
 * Read-only record of a gift transfer: gift id, name, count and price, sender id and info, send
 * time, special and source flags, and a direction code that isReceived turns into a boolean.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.sql.Timestamp;

public class GiftSendRecord {
    //是否是特殊礼物
    private String isSpecial;

    private String fromType;

    private String presentId;
    private String presentName;
    /**
     * Boxed, so count and price may be null and need a check before arithmetic.
     */
    private Integer presentNum;
    private Integer presentPrice;

    private String senderId;
    private Timestamp sendTime;
    private UserBaseInfo sendUserBaseInfo;

    private String direct;


    public String getPresentId() {
        return presentId;
    }

    public String getPresentName() {
        return presentName;
    }

    public Integer getPresentNum() {
        return presentNum;
    }

    public Integer getPresentPrice() {
        return presentPrice;
    }

    public String getSenderId() {
        return senderId;
    }

    public Timestamp getSendTime() {
        return sendTime;
    }

    public String getFromType() {
        return fromType;
    }

    public String getIsSpecial() {
        return isSpecial;
    }

    public UserBaseInfo getSendUserBaseInfo() {
        return sendUserBaseInfo;
    }

    /**
     * Direction "1", compared ignoring case, means received; null or any other value, including
     * "0", returns false.
     */
    public boolean isReceived() {
        if (direct == null)
            return false;
        return direct.equalsIgnoreCase("1");
    }
}
