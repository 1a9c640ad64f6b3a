/*
 * Listener that a file-message download reports to with progress and a status text, and then with
 * success.
 */
package com.brilanex.heartbeat.app.chat.MessageBody;

/**
 * 文件消息下载进度回调
 */
public interface ChatCallBack {

    void onProgress(int progress, String status);

    void onSuccess();
}
