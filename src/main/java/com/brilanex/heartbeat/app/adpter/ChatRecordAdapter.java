/*
 * Shows the conversation list, one row per conversation. A row has the partner's head and name, an
 * unread badge, the last message with smileys rendered, its time and delivery state, and an
 * official mark or age label. Rows are recycled through a ViewHolder tag. Each row's delete button
 * opens a confirmation dialog and saves the tapped position in deleteID. The adapter-wide dialog
 * listener later removes that entry from the caller's list and refreshes the rows.
 */
package com.brilanex.heartbeat.app.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.chat.ChatMessage;
import com.brilanex.heartbeat.app.chat.ChatMsgStatus;
import com.brilanex.heartbeat.app.chat.ChatRecordUser;
import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.common.SmileUtils;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.view.dialog.WarnTipDialog;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;
import com.brilanex.heartbeat.app.widght.swipe.SwipeLayout;

import java.util.Hashtable;
import java.util.List;

/**
 * 列表item适配器类
 * 
 */
public class ChatRecordAdapter extends BaseAdapter {
	
	/**
	 * getChatRecord() hands out this table itself, not a copy.
	 */
	private Hashtable<String, String> ChatRecord = new Hashtable<String, String>();
	protected Context context;
	private List<ChatRecordUser> conversationList;
	private WarnTipDialog Tipdialog;
	/**
	 * Position of the row whose delete was last tapped; written by the row's click listener and
	 * read by the dialog listener.
	 */
	private int deleteID;
	
	public ChatRecordAdapter(Context ctx, List<ChatRecordUser> objects) {
		this.context = ctx;
		this.conversationList = objects;
	}
	
	public Hashtable<String, String> getChatRecord() {
		return ChatRecord;
	}

	@Override
	public int getCount() {
		return conversationList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_msg, parent, false);
			holder = new ViewHolder();
			holder.img_head = (CustomHead) convertView.findViewById(R.id.contactitem_avatar_iv);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_mark = (TextView) convertView.findViewById(R.id.tv_mark);
			holder.txt_state = (TextView) convertView.findViewById(R.id.txt_state);
			holder.txt_del = (TextView) convertView.findViewById(R.id.txt_del);
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.swipe = (SwipeLayout) convertView.findViewById(R.id.swipe);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.swipe.setSwipeEnabled(true);

		ChatRecordUser conversation = conversationList.get(position);
		String ChatID = conversation.getUserBaseInfoWsVo().getUserId();

		// The partner's user id goes on both the delete button's tag and the holder, so either can
		// identify the conversation.
		holder.txt_del.setTag(ChatID);
		holder.targetId = ChatID;

		UserBaseInfo user = conversation.getUserBaseInfoWsVo();
		UIUtils.setText(context, holder.txt_name, user.getNickName());
		holder.img_head.setUserInfo(user);

		// Swipe ends up disabled for every row, overriding the enable call above.
		holder.swipe.setSwipeEnabled(false);
		// A positive unread count shows the badge with its number. Zero or less hides it, which
		// also clears a badge left on a recycled row.
		if (conversation.getUnreadMsgNub() > 0) {
			holder.unreadLabel.setText(String.valueOf(conversation.getUnreadMsgNub()));
			holder.unreadLabel.setVisibility(View.VISIBLE);
		} else {
			holder.unreadLabel.setVisibility(View.GONE);
		}

		// Content, time and state are filled only when the message array is non-empty and
		// getLastMsg() returns a message. Otherwise all three are cleared so a recycled row shows
		// no old text.
		if (conversation.getMessageList() != null && conversation.getMessageList().length > 0) {
			// 获取最后一条消息
			ChatMessage lastMessage = conversation.getLastMsg();
			if(lastMessage != null){
				// getSmiledText turns the body into a Spannable, and addSmiles is then given that
				// same span before it is shown.
				Spannable span = SmileUtils.getSmiledText(context, lastMessage.getBody().getMessage());
				// 设置内容
				SmileUtils.addSmiles(context, span);
				holder.txt_content.setText(span);
				// 设置时间
				holder.txt_time.setText(DateUtils.getTimestampString(lastMessage.getCreateTime().getTime()));
				// Checks run in order: success first, then failure, then received. A message
				// matching none shows an empty state.
				if (lastMessage.isHasStatus(ChatMsgStatus.SUCCESS)) {
					holder.txt_state.setText("送达");
				} else if (lastMessage.isHasStatus(ChatMsgStatus.FAIL)) {
					holder.txt_state.setText("失败");
				} else if (lastMessage.isReceived()) {
					holder.txt_state.setText("已读");
					holder.txt_state.setBackgroundResource(R.drawable.btn_bg_blue);
				} else {
					holder.txt_state.setText("");
				}
			}else{
				holder.txt_content.setText("");
				holder.txt_time.setText("");
				holder.txt_state.setText("");
			}		
		} else {
			// 若有没有消息
			holder.txt_content.setText("");
			holder.txt_time.setText("");
			holder.txt_state.setText("");
		}
		

		// System users get setSilent(true) on the head and the official mark in white on the
		// pressed-button background. Others get the age label with the background reset to none.
		if (user.isSystemUser()) {
			holder.img_head.setSilent(true);
			holder.txt_mark.setText("官方");
			holder.txt_mark.setTextColor(context.getResources().getColor(R.color.white));
			holder.txt_mark.setBackgroundResource(R.drawable.btn_main_pressed);
		} else {
			UIUtils.setTextAndColorForAge(context, holder.txt_mark, user.getBirthday(), user.getSex());		
			holder.txt_mark.setBackgroundResource(0);
		}

		// A new listener is set on every bind, replacing the one from the row's previous position.
		// The final position parameter ties it to this row.
		holder.txt_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteID = position;
				// The context is cast to Activity, so the adapter must be built with an Activity
				// context or this tap throws ClassCastException.
				Tipdialog = new WarnTipDialog((Activity) context, "您确定要删除该聊天吗？");
				Tipdialog.setBtnOkLinstener(onclick);
				Tipdialog.show();
			}

		});

		return convertView;
	}

	String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	private DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only a which value of 1 removes the entry at deleteID from the caller's list and
			// refreshes the rows; any other value just closes the dialog.
			if (which == 1) {
				conversationList.remove(deleteID);
				notifyDataSetChanged();
			}
			Tipdialog.dismiss();
		}
	};

	/**
	 * Caches the row's child views; targetId lets code holding the row tag read which partner the
	 * row shows.
	 */
	public class ViewHolder {
		CustomHead img_head;
		TextView txt_name;
		TextView txt_mark;
		TextView txt_state;
		TextView txt_del;
		TextView txt_content;
		TextView txt_time;
		TextView unreadLabel;

		SwipeLayout swipe;
		String targetId;

		public String getTargetId() {
			return targetId;
		}

	}

}
