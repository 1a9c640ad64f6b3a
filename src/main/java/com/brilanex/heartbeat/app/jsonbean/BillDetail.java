/*
 * Holds a bill entry's id, user id, profit text, type and creation time as private fields, with no
 * methods.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.sql.Timestamp;

public class BillDetail {
    //账单id
    private String id;

    //用户id
    private String userId;

    //盈利
    private String profit;

    //账务类型
    private String type;

    //创建时间
    private Timestamp createTime;
}
