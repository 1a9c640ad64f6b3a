/*
 * Base for message bodies backed by a file, holding its name, local and remote locations and a
 * secret, plus download state. A callback registered after the download has finished gets progress
 * 100 and success at once, without being stored.
 */
package com.brilanex.heartbeat.app.chat.MessageBody;

public abstract class FileMessageBody extends MessageBody {

    /**
     * transient keeps the callback and flag out of Java serialization.
     */
    public transient ChatCallBack downloadCallback = null;
    public transient boolean downloaded = false;

    /**
     * Package-private, so subclasses in this package can set these directly.
     */
    String fileName = null;
    String localUrl = null;
    String remoteUrl = null;
    String secret = null;

    /**
     * The callback replaces any one stored earlier; callbacks are not queued.
     */
    public void setDownloadCallback(ChatCallBack downloadCallBack) {
        if (downloaded){
            downloadCallBack.onProgress(100,null);
            downloadCallBack.onSuccess();
        }else{
            this.downloadCallback = downloadCallBack;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

}
