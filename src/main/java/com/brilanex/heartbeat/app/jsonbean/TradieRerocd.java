/*
 * Describes one account record: its id, the owning user, a BigDecimal amount change, a type string
 * and a creation timestamp. From outside it can only be read, through plain getters.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class TradieRerocd {
    /**
     * id
     */
    private String id;
    /**
     * 用户id
     */
    private String userId;

    /**
     * 金额变化
     */
    private BigDecimal profit;

    /**
     * 类别
     */
    private String type;
    /**
     * 创建时间
     */
    private Timestamp createTime;

    public TradieRerocd() {
        super();
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returned as stored, so it is null rather than zero when never written.
     */
    public BigDecimal getProfit() {
        return profit;
    }

    public String getType() {
        return type;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }
}
