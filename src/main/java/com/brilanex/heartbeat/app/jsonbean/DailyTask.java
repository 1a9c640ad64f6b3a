package com.brilanex.heartbeat.app.jsonbean;

/**
 * 每日任务。action 为 sign / shareQQ / shareWechat，progress 大于 0 表示今天已完成。
 */
public class DailyTask {

    private String action;

    private int progress;

    public String getAction() {
        return action;
    }

    public int getProgress() {
        return progress;
    }
}
