/*
 * Carries a user's room listing: identity, room and head pictures, online state, birthday, a video
 * price and a connect rate. Only getters exist and no setter is present, so the fields come from
 * direct field writes. Every field is an object type and reads null when absent.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class RoomInfo {
    private String userId;
    private String nickName;
    private String roomPhotoPath;
    private String headIconPath;
    private String onlineState;

    private Timestamp birthday;
    private BigDecimal videoPrice;

    private BigDecimal connectRate;


    public RoomInfo() {
        super();
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadIconPath() {
        return headIconPath;
    }

    public String getOnlineState() {
        return onlineState;
    }

    public BigDecimal getVideoPrice() {
        return videoPrice;
    }

    public String getRoomPhotoPath() {
        return roomPhotoPath;
    }

    public Timestamp getBirthday() {
        return birthday;
    }

    public BigDecimal getConnectRate() {
        return connectRate;
    }
}
