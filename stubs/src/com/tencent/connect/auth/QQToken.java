// Stand-in written for this app: the QQ session (access token, expiry time, openid).
package com.tencent.connect.auth;

public class QQToken {
    String accessToken;
    long expiresAt;
    String openId;

    public QQToken(String accessToken, long expiresAt, String openId) {
        this.accessToken = accessToken;
        this.expiresAt = expiresAt;
        this.openId = openId;
    }

    public boolean isValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }
}
