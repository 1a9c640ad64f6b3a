/*
 * Extends UserBaseInfo with a last-access timestamp, read through its single getter.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.sql.Timestamp;

public class BoyUserInfo extends UserBaseInfo {

    //最后访问时间
    private Timestamp lastAccessedTime;

    public Timestamp getLastAccessedTime() {
        return lastAccessedTime;
    }
}
