package com.brilanex.heartbeat.app.jsonbean;

import java.sql.Timestamp;

/**
 * APK更新版本信息
 */
public class VerData {
    /**
     * Public fields are read directly; verCode is an Integer and stays null when absent.
     */
    public String id;      // 版本更新记录ID

    public Integer verCode; // 版本号
    public String verInfo; // 版本号字符串

    public String apkUrl; // 安卓包下载地址
    public String ipaUrl; // 苹果包下载地址

    public String notifyTitle; // 版本更新标题
    public String notifyContent; // 版本更新内容

    public Timestamp pushTime; // 版本更新时间
}
