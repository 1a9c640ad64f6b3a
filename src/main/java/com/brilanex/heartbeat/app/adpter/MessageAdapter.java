/*
 * Shows one chat record as a list of messages. notifyDataSetChanged takes a fresh array snapshot
 * from the record. getView chooses the received or sent layout, decides from the previous
 * message's time whether to show a timestamp, and sets the avatar plus, for sent messages, a
 * delivery label. bindBody then fills the text, an optional image and a click action according to
 * the body type. Image paths from bodies get the server root prepended. An album bubble opens that
 * post by its id, and a notify bubble opens its target class when one is set.
 */
package com.brilanex.heartbeat.app.adpter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.chat.ChatMessage;
import com.brilanex.heartbeat.app.chat.ChatMsgStatus;
import com.brilanex.heartbeat.app.chat.ChatRecordUser;
import com.brilanex.heartbeat.app.chat.MessageBody.AlbumMessageBody;
import com.brilanex.heartbeat.app.chat.MessageBody.CallMessageBody;
import com.brilanex.heartbeat.app.chat.MessageBody.GiftMessageBody;
import com.brilanex.heartbeat.app.chat.MessageBody.MessageBody;
import com.brilanex.heartbeat.app.chat.MessageBody.NotifyMessageBody;
import com.brilanex.heartbeat.app.chat.MessageBody.TextMessageBody;
import com.brilanex.heartbeat.app.common.BitmapUtil;
import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.common.SmileUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.GiftInfo;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.view.activity.AlbumContentActivity;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;

import org.apache.http.message.BasicNameValuePair;

/**
 * 与一个用户的聊天消息：对方发来的在左，自己发的在右；时间相隔不近时显示时间。
 * 文字显示表情，礼物显示礼物图，动态显示文字和首图（点击看动态），通知显示标题、内容、图片并可点击跳转，通话显示时长或描述
 */
public class MessageAdapter extends BaseAdapter {
    /**
     * The two view types keep received and sent layouts from being recycled into each other, and
     * getViewTypeCount must match how many there are.
     */
    private static final int TYPE_RECEIVED = 0;
    private static final int TYPE_SENT = 1;

    private Context context;
    private ChatRecordUser record;
    /**
     * Starts as an empty array so getCount works before any record is set; each refresh replaces
     * the array rather than changing it in place.
     */
    private ChatMessage[] messages = new ChatMessage[0];

    public MessageAdapter(Context context, ChatRecordUser record) {
        this.context = context;
        setRecord(record);
    }

    /**
     * 换成另一份记录（如首条消息后才建立的记录）
     */
    public void setRecord(ChatRecordUser record) {
        this.record = record;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Because the list is a snapshot, changes to the record stay hidden until
        // notifyDataSetChanged is called again; a null record shows an empty list.
        messages = record == null ? new ChatMessage[0] : record.getMessageList();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.length;
    }

    @Override
    public Object getItem(int position) {
        return messages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return messages[position].isReceived() ? TYPE_RECEIVED : TYPE_SENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage msg = messages[position];
        if (convertView == null) {
            // Choosing the layout only when inflating is correct because getItemViewType ensures a
            // recycled view came from the same direction.
            convertView = LayoutInflater.from(context).inflate(msg.isReceived()
                    ? R.layout.layout_item_message_received : R.layout.layout_item_message_sent, parent, false);
        }

        TextView txt_time = (TextView) convertView.findViewById(R.id.txt_time);
        long time = msg.getCreateTime() == null ? 0 : msg.getCreateTime().getTime();
        // The time is hidden only when the previous message has a time that DateUtils judges close
        // to this one; the first row always shows it, and a missing time is shown as 0.
        if (position > 0 && messages[position - 1].getCreateTime() != null
                && DateUtils.isCloseEnough(messages[position - 1].getCreateTime().getTime(), time)) {
            txt_time.setVisibility(View.GONE);
        } else {
            txt_time.setVisibility(View.VISIBLE);
            txt_time.setText(DateUtils.getTimestampString(time));
        }

        CustomHead head = (CustomHead) convertView.findViewById(R.id.contactitem_avatar_iv);
        if (msg.isReceived()) {
            head.setUserInfo(record.getUserBaseInfoWsVo());
        } else {
            head.setUserInfo(SystemConfig.getMainUser());
            TextView txt_state = (TextView) convertView.findViewById(R.id.txt_state);
            // A failed status takes precedence, and a message with neither status shows no label.
            txt_state.setText(msg.isHasStatus(ChatMsgStatus.FAIL) ? "失败" : msg.isHasStatus(ChatMsgStatus.SUCCESS) ? "送达" : "");
        }

        bindBody(msg.getBody(), (TextView) convertView.findViewById(R.id.txt_msg),
                (ImageView) convertView.findViewById(R.id.iv_photo), convertView.findViewById(R.id.layout_info));
        return convertView;
    }

    private void bindBody(MessageBody body, TextView txt_msg, ImageView img, View bubble) {
        String imgPath = null;
        // Cleared first so a recycled bubble never keeps the click action of an earlier album or
        // notify message.
        bubble.setOnClickListener(null);
        if (body instanceof TextMessageBody) {
            txt_msg.setText(SmileUtils.getSmiledText(context, body.getMessage()));
        } else if (body instanceof GiftMessageBody) {
            txt_msg.setText(body.getMessage());
            GiftInfo gift = DataConfig.getInstance().getGiftInfo(((GiftMessageBody) body).getPresentId());
            if (gift != null) {
                imgPath = gift.getIconPath();
            }
        } else if (body instanceof AlbumMessageBody) {
            final AlbumMessageBody album = (AlbumMessageBody) body;
            txt_msg.setText(album.getAlnumText() == null ? album.getMessage() : album.getMessage() + "\n" + album.getAlnumText());
            if (album.getPhotoList() != null && album.getPhotoList().length > 0) {
                imgPath = album.getPhotoList()[0];
            }
            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's Context must be an Activity for this cast to succeed.
                    Utils.start_Activity((Activity) context, AlbumContentActivity.class,
                            new BasicNameValuePair("friendCircleId", album.getFriendCircleId()));
                }
            });
        } else if (body instanceof NotifyMessageBody) {
            final NotifyMessageBody notify = (NotifyMessageBody) body;
            txt_msg.setText(notify.getMessage() + "\n" + notify.getContent());
            imgPath = notify.getPicPath();
            if (notify.getCls() != null) {
                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.start_Activity((Activity) context, notify.getCls());
                    }
                });
            }
        } else if (body instanceof CallMessageBody) {
            CallMessageBody call = (CallMessageBody) body;
            // A connected call shows its duration through info_call_long; any other result shows
            // the call's description, and a null description leaves just the message.
            String info = call.getResult() == CallMessageBody.CallRusult_Connect
                    ? String.format(context.getString(R.string.info_call_long), DateUtils.getTimestampLong(call.getTimeLong()))
                    : call.getDescript();
            txt_msg.setText(info == null ? call.getMessage() : call.getMessage() + " " + info);
        } else {
            txt_msg.setText(body.getMessage());
        }

        // The image is hidden when the body supplies no path: text and call messages, album posts
        // without photos, and gifts whose id DataConfig does not know.
        if (imgPath == null) {
            img.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);
            BitmapUtil.autoPlaceImage(context, img, AddrUtils.getRootURL_Domain() + imgPath, 0, 0);
        }
    }
}
