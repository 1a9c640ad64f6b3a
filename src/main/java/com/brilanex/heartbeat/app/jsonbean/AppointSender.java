/*
 * Serializable sender profile for an appointment; it implements IBaseUser and adds a birthday and
 * a city.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.io.Serializable;
import java.sql.Timestamp;

public class AppointSender implements IBaseUser, Serializable {
    private String userId;
    private String nickName;
    private String headIconPath;
    private Timestamp birthday;
    private String city;
    private String sex;

    private int vipId;


    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadIconPath() {
        return headIconPath;
    }

    public Timestamp getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    /**
     * Returns the last dot-separated part of city: "A.B.C" gives "C", a city with no dot comes
     * back whole, and null stays null. split drops trailing empty parts, so "A." yields one part
     * and is returned unchanged.
     */
    public String getCityOne() {
        if (city == null)
            return null;

        String[] citys = city.split("\\.");
        if (citys.length > 1) {
            return citys[citys.length - 1];
        }

        return city;
    }

    public String getSex() {
        return sex;
    }

    public int getVipId() {
        return vipId;
    }
}
