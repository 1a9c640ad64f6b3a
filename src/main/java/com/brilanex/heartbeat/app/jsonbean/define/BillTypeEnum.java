package com.brilanex.heartbeat.app.jsonbean.define;

/**
 * Bill record types. The server's type string is the constant's name, compared ignoring case.
 */
public enum BillTypeEnum {
    ZFB,           //充值
    PRESENT,       //礼物
    VIDEO,         //视频通话
    PublicAppoint, //发布约单
    Chat,          //聊天私信
    WithDarw,      //提现
    CREDIT,        //积分
    Extract,       //推广提成
    LookWechat     //查看微信号
}
