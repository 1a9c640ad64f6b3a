package com.brilanex.heartbeat.app.common;

/**
 * 功能描述：日志<br>
 *
 */
public class LogUtils {
}
