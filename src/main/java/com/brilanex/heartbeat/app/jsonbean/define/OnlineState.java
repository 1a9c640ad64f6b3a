/*
 * Maps each online or message state to the short string code returned by getState, where the
 * Unread and Read voice-message states use the digits 0 and 1.
 */
package com.brilanex.heartbeat.app.jsonbean.define;

public enum OnlineState {
    Idle("IDLE"),
    VIDEO("VIDEO"),
    VOICE("VOICE"),
    Offline("X"),
    Activity("A"),
    Invalid("I"),
    Unread("0"),//语音信息未读状态
    Read("1"),//语音信息已读状态
    Cancel("Z");
    private String state;
    public String getState(){return state;}
    OnlineState(String state) {
        this.state = state;
    }
}
