/*
 * Shows one row per visitor record in a ListView: avatar, nickname, an age label coloured by
 * UIUtils, the last access time and a "new" marker. Rows are recycled through a ViewHolder kept in
 * the view's tag. The isLookMe flag passed to the constructor decides whether unread records can
 * show the marker.
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.jsonbean.VisitorRecordInfo;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Locale;

public class VisitorRecordAdpter extends BaseAdapter {

    LayoutInflater mInflater;
    LinkedList<VisitorRecordInfo> mList;
    protected Context context;
    private boolean isLookMe = false;

    public VisitorRecordAdpter(Context ctx, LinkedList<VisitorRecordInfo> list,boolean look){
		context = ctx;
		mList = list;
		isLookMe = look;
	}

	@Override
	public int getCount() {
		// Row count follows the given list directly; changes to it show after the caller notifies
		// the adapter.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so callers must look up records by position in the list they passed
		// in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder holder = null;		
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the row's XML layout
			// parameters.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_visitor, parent,
					false);
			holder = new ViewHolder();
			holder.img_head = (CustomHead) convertView.findViewById(R.id.iv_head);
			holder.txt_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.txt_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.txt_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.txt_newMark = (TextView) convertView.findViewById(R.id.tv_tip_new);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VisitorRecordInfo info = mList.get(position);
		holder.img_head.setUserInfo(info);
		holder.txt_name.setText(info.getNickName());
		UIUtils.setTextAndColorForAge(context,holder.txt_age,info.getBirthday(),info.getSex());
		// Locale.ENGLISH keeps the time text free of device-locale digits and formats, giving for
		// example "2020-01-31 14:05:09".
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		holder.txt_time.setText(sdf.format(info.getLastAccessTime().getTime()));
		// The marker shows only for unread records (readMark 0) when isLookMe is true; the else
		// branch hides it so a recycled row never keeps a previous row's marker.
		if(info.getReadMark() == 0 && isLookMe){
			holder.txt_newMark.setVisibility(View.VISIBLE);
		}
		else{
			holder.txt_newMark.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		CustomHead img_head;
		TextView txt_name;
		TextView txt_time;
		TextView txt_age;
		TextView txt_newMark;
	}

}
