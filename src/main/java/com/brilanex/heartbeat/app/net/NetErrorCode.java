/*
 * Holds the error code strings carried in a response's errorCode field; HttpResponseCallback
 * compares against LoginTimeOut and sets JsonParesError and NetContactError itself for failures it
 * detects.
 */
package com.brilanex.heartbeat.app.net;

/**
 * 接口返回错误码定义
 */
public interface NetErrorCode {

    /**
     * 登录time_out
     */
    String LoginTimeOut = "LOGIN_OUT_OF_TIME";

    /**
     * 网络错误
     */
    String NetContactError = "NET_NOT_CONTACT";
    /**
     * 服务器返回json格式错误
     */
    String JsonParesError = "JSON_FORMAT_ERROR";
    String LoginPasswordError = "PASSWORD_ERROR";//登陆密码错误;
    String LoginUserNotExists = "USER_NOT_EXISTS"; //用户不存在
    String LoginQQGrantValid = "QQ_GRANT_VALID_FAILURE";//QQ授权过期

}
