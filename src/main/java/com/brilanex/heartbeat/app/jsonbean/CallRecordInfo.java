/*
 * Read-only record of one call: id, a UserBaseInfo for display, creation, start and end times,
 * earnings, two user ids, a mode string and a length. Every field has a getter and none has a
 * setter.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class CallRecordInfo {
    //id
    private String id;

    //显示信息
    private UserBaseInfo userBaseInfo;

    //创建时间
    private Timestamp createTime;

    //开始通话时间
    private Timestamp beginTime;

    //结束通话时间
    private Timestamp endTime;

    //收益
    private BigDecimal profitCoin;

    private String createUserId;

    private String connectUserId;

    private String mode;

    /**
     * A primitive int, so it reads 0 when never set, while the Timestamp, BigDecimal and String
     * fields read null.
     */
    private int timeLong;


    public String getId() {
        return id;
    }

    public UserBaseInfo getUserBaseInfo() {
        return userBaseInfo;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public Timestamp getBeginTime() {
        return beginTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    /**
     * BigDecimal keeps decimal amounts exact; compare amounts with compareTo, because equals also
     * checks scale.
     */
    public BigDecimal getProfitCoin() {
        return profitCoin;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public String getConnectUserId() {
        return connectUserId;
    }

    public String getMode() {
        return mode;
    }

    public int getTimeLong() {
        return timeLong;
    }
}
