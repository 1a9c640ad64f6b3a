/*
 * Shows one feed post's comments as list rows, each with the commenter's avatar, nickname,
 * formatted time and message. The constructor copies a slice of the given array into mList once,
 * and getView then reads rows from that list by position, reusing inflated rows through the
 * ViewHolder kept in each row's tag. The post passed in is kept so each row can compare the
 * replied-to user with the post's author.
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.jsonbean.CommentInfo;
import com.brilanex.heartbeat.app.jsonbean.FriendCircleOne;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;

import java.util.ArrayList;
import java.util.List;

public class CommentAdpter extends BaseAdapter {
	LayoutInflater mInflater;
	List<CommentInfo> mList;
	protected Context context;
	FriendCircleOne friendCircleOne;

	public CommentAdpter(Context ctx, FriendCircleOne friendCircleOne,CommentInfo[] list, int start, int num) {
		this.context = ctx;
		this.friendCircleOne = friendCircleOne;
		mList = new ArrayList<CommentInfo>();
		// Copies list[start] up to the computed end. A num of 0 means everything from start on,
		// and a slice that runs past the array is cut at its length. For a 10-element array, start
		// 8 and num 5 give end 13, which is clipped to 10, so items 8 and 9 are copied.
		int end = num == 0 ? list.length - start : num;
		end = (start + end) > list.length ? list.length : (start + end);
		for (int i = start; i < end; i++) {
			mList.add(list[i]);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.layout_item_comment, parent, false);
			holder = new ViewHolder();
			holder.img_head = (CustomHead) view.findViewById(R.id.img_head);
			holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
			holder.txt_time = (TextView) view.findViewById(R.id.txt_time);
			holder.txt_msg = (TextView) view.findViewById(R.id.txt_msg);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		CommentInfo one = mList.get(position);
		holder.img_head.setUserInfo(one.getCommentUser());
		holder.txt_name.setText(one.getCommentUser().getNickName());
		holder.txt_time.setText(DateUtils.getTimeFullString(one.getCreateTime()));

		// The reply prefix is built only when the comment names a replied-to user whose nickname
		// differs from the post author's nickname. The match is on nickname text alone.
		if(one.getCommentedUser()!=null && !one.getCommentedUser().getNickName().equals(friendCircleOne.getUserBaseInfo().getNickName())){
			//非空且被评论人是朋友圈发布人,省略掉，否则都显示回复XXX,非常丑陋
			String pre = "回复 ";
			SpannableStringBuilder builder = new SpannableStringBuilder()
					.append(pre)
					.append(one.getCommentedUser().getNickName()).append(" :").append(one.getCommentMsg());

			ForegroundColorSpan foregroudName = new ForegroundColorSpan(Color.BLUE);
			// Colors only the nickname blue. The prefix is 3 characters long, so a 4-character
			// nickname is spanned over characters 3 to 7, and the prefix, colon and message stay
			// uncolored.
			builder.setSpan(foregroudName,pre.length(),pre.length()+one.getCommentedUser().getNickName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.txt_msg.setText(builder);
		}else{
			holder.txt_msg.setText(one.getCommentMsg());
		}

		return view;
	}

	public class ViewHolder {
		CustomHead img_head;
		TextView txt_name;
		TextView txt_time;
		TextView txt_msg;
	}
}
