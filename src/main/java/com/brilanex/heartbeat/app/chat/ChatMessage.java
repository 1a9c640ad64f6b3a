/*
 * Holds one chat message as read by Gson. The first call to getBody turns the raw message text
 * into a typed body, picking the body class from msgType through ChatMsgType, so unknown types
 * become text. The body is cached in a transient field, so it is built only once and is never
 * written back to JSON. getTime gives the creation time in milliseconds, or 0 when it is missing,
 * and record ordering relies on it.
 */
package com.brilanex.heartbeat.app.chat;

import com.brilanex.heartbeat.app.chat.MessageBody.AlbumMessageBody;
import com.brilanex.heartbeat.app.chat.MessageBody.BillMessageBody;
import com.brilanex.heartbeat.app.chat.MessageBody.CallMessageBody;
import com.brilanex.heartbeat.app.chat.MessageBody.GiftMessageBody;
import com.brilanex.heartbeat.app.chat.MessageBody.MessageBody;
import com.brilanex.heartbeat.app.chat.MessageBody.NotifyMessageBody;
import com.brilanex.heartbeat.app.chat.MessageBody.TextMessageBody;

import java.sql.Timestamp;

/**
 * 一条聊天消息。message 为文字，或（非文字类型时）消息体的JSON
 */
public class ChatMessage {
    private String msgType;
    private String message;
    private Timestamp createTime;
    /**
     * true：对方发来的；false：自己发出的
     */
    private boolean received;
    private ChatMsgStatus status;

    /**
     * transient keeps Gson from reading or writing this field; it stays null until getBody fills
     * it.
     */
    private transient MessageBody body;

    String getMsgType() {
        return msgType;
    }

    public MessageBody getBody() {
        if (body == null) {
            switch (ChatMsgType.fromText(msgType)) {
                case PRESENT:
                    body = new GiftMessageBody(message);
                    break;
                case ALBUM:
                    body = new AlbumMessageBody(message);
                    break;
                case BILL:
                    body = new BillMessageBody(message);
                    break;
                case VOICE:
                case VIDEO:
                    CallMessageBody call = new CallMessageBody(message);
                    // VOICE and VIDEO share one body class, and this flag records which of the two
                    // the message was.
                    call.setVoice(ChatMsgType.fromText(msgType) == ChatMsgType.VOICE);
                    body = call;
                    break;
                case NOTIFY:
                    body = new NotifyMessageBody(message);
                    break;
                default:
                    body = new TextMessageBody(message);
            }
        }
        return body;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    long getTime() {
        return createTime == null ? 0 : createTime.getTime();
    }

    /**
     * Compares by identity, so a message with a null status matches neither value.
     */
    public boolean isHasStatus(ChatMsgStatus status) {
        return this.status == status;
    }

    public boolean isReceived() {
        return received;
    }
}
