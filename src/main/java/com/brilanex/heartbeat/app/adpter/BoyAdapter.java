/*
 * Binds a list of user profiles to list rows, one row per entry, showing head image, nickname, an
 * age label coloured by sex and a last-access time. getView reuses recycled rows through a
 * ViewHolder stored as the view tag and rewrites the shown fields on each bind. The holder also
 * keeps the row's user id, which code holding the row's tag can read through getUserId().
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.jsonbean.BoyUserInfo;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;

import java.util.LinkedList;

/**
 * 列表item适配器类
 * 
 */
public class BoyAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	protected Context context;
	LinkedList<BoyUserInfo> mList;

	private View.OnClickListener onClickListener;
	
	public BoyAdapter(Context ctx, LinkedList<BoyUserInfo> list) {
		this.context = ctx;
		this.mList = list;
	}


	@Override
	public int getCount() {
		// The list is read directly, so it must not be null.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; entries are only read from mList inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_boy, parent, false);
			holder = new ViewHolder();
			holder.img_head = (CustomHead) convertView.findViewById(R.id.iv_head);
			holder.txt_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.txt_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.txt_city = (TextView) convertView.findViewById(R.id.tv_city);
			holder.txt_last_time = (TextView) convertView.findViewById(R.id.tv_last_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BoyUserInfo info = mList.get(position);
		// Overwritten on every bind, so after recycling the tag reports the user now shown rather
		// than an earlier one.
		holder.userId = info.getUserId();
		
		holder.img_head.setUserInfo(info);
		holder.txt_name.setText(info.getNickName());
		// UIUtils derives both the age text and its colour from birthday and sex.
		UIUtils.setTextAndColorForAge(context, holder.txt_age, info.getBirthday(), info.getSex());
		holder.txt_last_time.setText(DateUtils.getTimestampString(info.getLastAccessedTime()));

		return convertView;
	}

	public void setOnAddFriendClickListener(View.OnClickListener listener) {
		this.onClickListener = listener;
	}
	
	/**
	 * Child views are found once at inflation and reused on every rebind; getUserId exposes the id
	 * of the bound user.
	 */
	public class ViewHolder{
		CustomHead img_head;
		TextView txt_name;
		TextView txt_age;
		TextView txt_city;
		TextView txt_last_time; 
		String userId; 
		
		public String getUserId() {
			return userId;
		}
		
	}
}
