/*
 * Shows a call history, one row per record. A row has a direction icon, the other party's head,
 * name and age label, the call's voice or video mode, its duration or a no-contact notice, and
 * when it was made. getView follows the recycled-row pattern with a ViewHolder tag. It finds
 * direction by comparing the record's creator with the main user from SystemConfig. Each bind sets
 * every holder field, text and colour included, so a reused row carries no leftover data.
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.jsonbean.CallRecordInfo;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;

import java.util.LinkedList;

/**
 * 列表item适配器类
 * 
 */
public class CallRecordAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	protected Context context;
	LinkedList<CallRecordInfo> mList;

	public CallRecordAdapter(Context ctx, LinkedList<CallRecordInfo> list) {
		this.context = ctx;
		this.mList = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_call_record, parent, false);
			holder = new ViewHolder();
			holder.img_direct = (ImageView) convertView.findViewById(R.id.iv_direct);
			holder.img_head = (CustomHead) convertView.findViewById(R.id.iv_head);
			holder.txt_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.txt_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.txt_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.txt_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.txt_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CallRecordInfo one = mList.get(position);

		// The comparison ignores case: if the main user created the call it is outgoing, otherwise
		// incoming. getCreateUserId() must not be null here.
		if (one.getCreateUserId().equalsIgnoreCase(SystemConfig.getMainUser().getUserId())) {
			holder.img_direct.setImageResource(android.R.drawable.sym_call_outgoing);
		} else {
			holder.img_direct.setImageResource(android.R.drawable.sym_call_incoming);
		}

		// Head, name and age all come from the other party's base info attached to the record.
		holder.img_head.setUserInfo(one.getUserBaseInfo());
		holder.txt_name.setText(one.getUserBaseInfo().getNickName());
		UIUtils.setTextAndColorForAge(context, holder.txt_age, one.getUserBaseInfo().getBirthday(), one.getUserBaseInfo().getSex());
		
		//set type voice or video
		if("voice".equalsIgnoreCase(one.getMode())){
			// Only a mode of voice, in any case, shows the voice label; any other mode, null
			// included, shows video.
			holder.txt_type.setText(context.getString(R.string.service_voice));
		}else{
			holder.txt_type.setText(context.getString(R.string.service_video));
		}
		
		//set call info
		if(one.getTimeLong()>0){
			// timeLong only gates this branch. The shown duration is what
			// DateUtils.getTimestampLong computes from end and begin time, in gray. Zero or
			// negative timeLong shows the no-contact string in the error colour.
			holder.txt_info.setText(String.format(context.getString(R.string.info_call_long), DateUtils.getTimestampLong(one.getEndTime(), one.getBeginTime())));
			holder.txt_info.setTextColor(context.getResources().getColor(R.color.gray));
		}else{
			holder.txt_info.setText(R.string.no_contect);
			holder.txt_info.setTextColor(context.getResources().getColor(R.color.error));
		}
		
		//set the time
		String createTimeString = DateUtils.getTimeFullString(one.getCreateTime());
		holder.txt_time.setText(createTimeString);
		
		return convertView;
	}

	
	/**
	 * Holds the row's child views, found once at inflation and reused on every rebind.
	 */
	public class ViewHolder{
		ImageView img_direct;
		CustomHead img_head;
		TextView txt_age;
		TextView txt_name;
		TextView txt_type;
		TextView txt_info;
		TextView txt_time; 
		
	}
	
}
