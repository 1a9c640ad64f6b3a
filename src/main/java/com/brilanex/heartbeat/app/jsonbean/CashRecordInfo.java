/*
 * Holds one withdrawal record: account, name, coin count, amount, times, state, contact and
 * platform details, order number and remarks. Only coin, creation time, target platform, state and
 * description have getters.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.sql.Timestamp;

public class CashRecordInfo {
    private String id;
    private String userId;

    //账号
    private String account;

    //姓名
    private String realName;

    //提现币数
    private Integer coin;

    //金额
    private Integer amount;

    //提交时间
    private Timestamp commitTime;

    //提现状态
    private int state;

    //身份证
    private String IdCard;

    //联系电话
    private String phoneNum;

    //创建时间
    private Timestamp createTime;

    //渠道平台
    private String targetPlatForm;

    //平台类型
    private Integer targetPlatFormType;

    //操作人
    private String operator;

    //备注
    private String descript;

    //订单号
    private String serialNumber;

    /**
     * Boxed Integer, so coin may be null and needs a check before unboxing, while state below is a
     * primitive that reads 0 when unset.
     */
    public Integer getCoin() {
        return coin;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public String getTargetPlatForm() {
        return targetPlatForm;
    }

    public int getState() {
        return state;
    }

    public String getDescript() {
        return descript;
    }
}
