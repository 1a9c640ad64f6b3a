/*
 * Stores one conversation: the other user's info, an unread counter and the message list kept in
 * time order. addMessage inserts each new message at its place from the end and counts received
 * ones as unread. sortMessages orders a list that was loaded in bulk. Readers get an array copy or
 * the last message.
 */
package com.brilanex.heartbeat.app.chat;

import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 与一个用户的聊天记录：对方资料、未读数、按时间先后排列的消息
 */
public class ChatRecordUser {
    private UserBaseInfo userBaseInfoWsVo;
    private int unreadMsgNub;
    private List<ChatMessage> messageList = new ArrayList<>();

    ChatRecordUser(UserBaseInfo user) {
        userBaseInfoWsVo = user;
    }

    public UserBaseInfo getUserBaseInfoWsVo() {
        return userBaseInfoWsVo;
    }

    void setUserBaseInfoWsVo(UserBaseInfo user) {
        userBaseInfoWsVo = user;
    }

    public int getUnreadMsgNub() {
        return unreadMsgNub;
    }

    void clearUnread() {
        unreadMsgNub = 0;
    }

    public ChatMessage[] getMessageList() {
        // Returns a new array on every call, so a caller can iterate over it while the list
        // changes.
        return messages().toArray(new ChatMessage[0]);
    }

    public ChatMessage getLastMsg() {
        List<ChatMessage> list = messages();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * 最后一条消息的时间，没有消息时为 0
     */
    public long getLastActiveTime() {
        ChatMessage last = getLastMsg();
        return last == null ? 0 : last.getTime();
    }

    /**
     * 按时间插入（同一时间的排在后面），对方发来的消息计入未读
     */
    void addMessage(ChatMessage msg) {
        List<ChatMessage> list = messages();
        int i = list.size();
        // Steps back only past strictly later messages. With times 10, 20, 30 and a new message at
        // 20, i drops from 3 to 2 and stops, so the new message goes after the existing 20.
        while (i > 0 && list.get(i - 1).getTime() > msg.getTime()) {
            i--;
        }
        list.add(i, msg);
        if (msg.isReceived()) {
            unreadMsgNub++;
        }
    }

    private List<ChatMessage> messages() {
        // Gson can create this class without running field initializers, so the list may be null
        // when the JSON has no messageList.
        if (messageList == null) {
            messageList = new ArrayList<>();
        }
        return messageList;
    }

    void sortMessages() {
        Collections.sort(messages(), new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage m1, ChatMessage m2) {
                // Collections.sort is stable, so messages with equal times keep their loaded
                // order.
                return Long.compare(m1.getTime(), m2.getTime());
            }
        });
    }
}
