/*
 * Lists WebSocket actions as a type group plus an action name; outgoing messages send these two
 * strings as type and opera, and incoming ones are matched back with equals(type, opera).
 */
package com.brilanex.heartbeat.app.net.websocket;

/**
 * WebSocket消息动作：发送时作为 type/opera 字段，收到时按 type/opera 匹配
 */
public enum WSAction {
    /** 聊天 */
    GetAllChat("CHAT", "GET_ALL_CHAT"),
    GetAllChatOnCD("CHAT", "GET_ALL_CHAT_ON_CD"),
    NewMsgChat("CHAT", "NEW_MSG_CHAT"),
    ClearChat("CHAT", "CLEAR_CHAT"),

    /** 语音/视频房间 */
    Invitation("ROOM", "INVITATION"),
    CreateRoom("ROOM", "CREATE_ROOM"),
    CreateRooming("ROOM", "CREATE_ROOMING"),
    JoinRoom("ROOM", "JOIN_ROOM"),
    RejoinRoom("ROOM", "REJOIN_ROOM"),
    CancelRoom("ROOM", "CANCEL_ROOM"),
    CloseRoom("ROOM", "CLOSE_ROOM"),
    SettleRoom("ROOM", "SETTLE_ROOM"),
    HeartBeat("ROOM", "HEART_BEAT"),
    BalanceTooLow("ROOM", "BALANCE_TOO_LOW"),
    VideoMeneyChanged("ROOM", "VIDEO_MONEY_CHANGED"),
    VidoeModeChanged("ROOM", "VIDEO_MODE_CHANGED"),

    /** 好友、黑名单 */
    FriendApply("FRIEND", "FRIEND_APPLY"),
    FriendApplyNotify("FRIEND", "FRIEND_APPLY_NOTIFY"),
    FriendDelete("FRIEND", "FRIEND_DELETE"),
    FriendList("FRIEND", "FRIEND_LIST"),
    BlackList("FRIEND", "BLACK_LIST"),
    BlackListDelete("FRIEND", "BLACK_LIST_DELETE"),

    /** 用户账户、访客、认证、相册、任务 */
    VisitorNubFind("USER", "VISITOR_NUB_FIND"),
    VisitorNubChanged("USER", "VISITOR_NUB_CHANGED"),
    ToTheAccount("USER", "TO_THE_ACCOUNT"),
    CoinUpdate("USER", "COIN_UPDATE"),
    VipUpdate("USER", "VIP_UPDATE"),
    ReceivedGift("USER", "RECEIVED_GIFT"),
    ReceivedWx("USER", "RECEIVED_WX"),
    IdentResult("USER", "IDENT_RESULT"),
    PHOTO("USER", "PHOTO"),
    TaskComplete("USER", "TASK_COMPLETE"),

    /** 系统 */
    DownLine("SYSTEM", "DOWN_LINE"),
    ServerClose("SYSTEM", "SERVER_CLOSE"),
    ServerMsg("SYSTEM", "SERVER_MSG");

    /**
     * Groups such as CHAT, ROOM, FRIEND, USER and SYSTEM; several constants share one group, so
     * the type alone does not identify an action.
     */
    private final String type;
    /**
     * Each action string differs from every other constant's, so type plus action picks exactly
     * one constant.
     */
    private final String action;

    WSAction(String type, String action) {
        this.type = type;
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    /**
     * 收到的消息是否为本动作
     */
    public boolean equals(String type, String opera) {
        // Compares exactly and case-sensitively: ("ROOM", "CREATE_ROOM") matches CreateRoom, but
        // ("room", "CREATE_ROOM") matches nothing. A null type or opera yields false, since
        // String.equals(null) is false.
        return this.type.equals(type) && action.equals(opera);
    }
}
