/*
 * Owns every conversation through one static instance. initData builds it from the full chat JSON,
 * replacing any earlier instance, and sorts each record's messages. onReceivedMsg adds one message
 * to the matching record, creates a record for a new user or refreshes the stored user info, and
 * returns the notification text. Each change (load, append, clear unread, remove, clear all)
 * recomputes the unread total across all records and pushes it to the chat tip.
 */
package com.brilanex.heartbeat.app.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.brilanex.heartbeat.app.common.TipUtils;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天记录：每个聊天对象一条 ChatRecordUser。
 * GetAllChat 的 param {"chatList":[{"userBaseInfoWsVo":{..},"unreadMsgNub":n,"messageList":[消息..]}]} 全量建立，
 * NewMsgChat 的 param {"userBaseInfoWsVo":{..},"chatMessage":消息} 追加一条；
 * 消息 {"msgType":"TEXT","message":"..","createTime":"yyyy-MM-dd'T'HH:mm:ss.SSSZ","received":true,"status":"SUCCESS"}。
 * 未读总数显示在 "Chat" 提示上。
 */
public class ChatRecordsMgr {
    /**
     * Same date pattern as SystemConfig, matching the createTime format in message JSON.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    /**
     * 收到全量消息前为 null
     */
    private static ChatRecordsMgr _sp;

    private List<ChatRecordUser> chatList = new ArrayList<>();

    public static ChatRecordsMgr getSP() {
        return _sp;
    }

    /**
     * 用全量消息替换现有记录；数据有误时记录为空
     */
    public static void initData(String json) {
        ChatRecordsMgr mgr = null;
        try {
            mgr = gson.fromJson(json, ChatRecordsMgr.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // Invalid or empty JSON still yields an empty manager, so getSP is non-null once initData
        // has returned.
        if (mgr == null) {
            mgr = new ChatRecordsMgr();
        }
        // Needed when the JSON sets chatList to null explicitly.
        if (mgr.chatList == null) {
            mgr.chatList = new ArrayList<>();
        }
        for (ChatRecordUser record : mgr.chatList) {
            record.sortMessages();
        }
        _sp = mgr;
        mgr.notifyUnread();
    }

    /**
     * 追加一条新消息（收到的或自己发出的），返回提示文字和消息类型；数据有误时返回 null
     */
    public ReceiveMsgInfo onReceivedMsg(JSONObject param) {
        UserBaseInfo user;
        ChatMessage msg;
        try {
            user = gson.fromJson(param.getJSONObject("userBaseInfoWsVo").toString(), UserBaseInfo.class);
            msg = gson.fromJson(param.getJSONObject("chatMessage").toString(), ChatMessage.class);
        } catch (JSONException | JsonParseException e) {
            e.printStackTrace();
            return null;
        }
        // A user without an id is rejected because records are found by id alone.
        if (user == null || user.getUserId() == null || msg == null) {
            return null;
        }
        ChatRecordUser record = findRecordForUserId(user.getUserId());
        if (record == null) {
            record = new ChatRecordUser(user);
            chatList.add(record);
        } else {
            // The newest user info replaces the stored copy, so changes to name or avatar show up.
            record.setUserBaseInfoWsVo(user);
        }
        record.addMessage(msg);
        notifyUnread();

        ReceiveMsgInfo info = new ReceiveMsgInfo();
        // An unknown msgType is reported as TEXT.
        info.type = ChatMsgType.fromText(msg.getMsgType()).getText();
        // A nickname N and the text hi give "N：hi"; non-text bodies contribute their own
        // getMessage value.
        info.info = user.getNickName() + "：" + msg.getBody().getMessage();
        return info;
    }

    /**
     * 打开与该用户的聊天后，其消息都算已读
     */
    public void clearUnread(String userId) {
        ChatRecordUser record = findRecordForUserId(userId);
        if (record != null) {
            record.clearUnread();
            notifyUnread();
        }
    }

    public void removeOne(String targetId) {
        ChatRecordUser record = findRecordForUserId(targetId);
        if (record != null) {
            chatList.remove(record);
            notifyUnread();
        }
    }

    public void clearAll() {
        chatList.clear();
        notifyUnread();
    }

    public ChatRecordUser findRecordForUserId(String userId) {
        for (ChatRecordUser record : chatList) {
            UserBaseInfo user = record.getUserBaseInfoWsVo();
            // The id is compared ignoring case, and the first matching record wins.
            if (user != null && user.getUserId() != null && user.getUserId().equalsIgnoreCase(userId)) {
                return record;
            }
        }
        return null;
    }

    public List<ChatRecordUser> getList() {
        return chatList;
    }

    private void notifyUnread() {
        int total = 0;
        for (ChatRecordUser record : chatList) {
            // For example, records with 2, 0 and 3 unread give a total of 5.
            total += record.getUnreadMsgNub();
        }
        TipUtils.getInstance().NotifyTip(TipUtils.TIP_CHAT, total);
    }

    /**
     * 新消息的提示文字和类型（ChatMsgType 的 text）
     */
    public static class ReceiveMsgInfo {
        public String info;
        public String type;
    }
}
