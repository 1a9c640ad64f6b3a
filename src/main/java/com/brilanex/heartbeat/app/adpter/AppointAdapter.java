/*
 * Binds a LinkedList of AppointInfo requests to layout_item_appoint rows, reusing rows through a
 * ViewHolder kept in the view's tag. getView shows each request's sender, service type, time, city
 * and price, plus a responder count whose number is highlighted in red. It decides whether the
 * current user may respond and fills a grid of responder heads through UserHeadAdapter. Respond
 * taps go to the listener set with setOnRespondClick, with the request id in the button's tag,
 * while head and grid taps open UserInfoActivity.
 */
package com.brilanex.heartbeat.app.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.AppointInfo;
import com.brilanex.heartbeat.app.jsonbean.IBaseUser;
import com.brilanex.heartbeat.app.view.activity.UserInfoActivity;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AppointAdapter extends BaseAdapter {
	LinkedList<AppointInfo> mList;
	protected Context context;
	LayoutInflater mInflater;
	/**
	 * Stays null until setOnRespondClick, and respond taps are ignored while it is null.
	 */
	View.OnClickListener onRespondClick;
	public AppointAdapter(Context ctx, LinkedList<AppointInfo> list) {
		context = ctx;
		mList = list;
	}

	public class ViewHolder {
		CustomHead img_head;
		TextView txt_name;
		TextView txt_age;
		TextView txt_type;
		TextView txt_time;
		TextView txt_city;
		TextView txt_price;
		TextView txt_num;
		ImageView img_line;
		GridView gird_user;
		Button btn_respond;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_item_appoint, arg2, false);
			viewHolder = new ViewHolder();
			viewHolder.img_head = (CustomHead) convertView
					.findViewById(R.id.img_head);
			viewHolder.txt_name = (TextView) convertView
					.findViewById(R.id.tv_sender);
			viewHolder.txt_age = (TextView) convertView
					.findViewById(R.id.tv_age);
			viewHolder.txt_type = (TextView) convertView
					.findViewById(R.id.tv_type);
			viewHolder.txt_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.txt_city = (TextView) convertView
					.findViewById(R.id.tv_pos);
			viewHolder.txt_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.txt_num = (TextView) convertView
					.findViewById(R.id.tv_appoint_num);
			viewHolder.btn_respond = (Button) convertView
					.findViewById(R.id.btn_ask);
			viewHolder.img_line = (ImageView) convertView
					.findViewById(R.id.line);
			viewHolder.gird_user = (GridView) convertView
					.findViewById(R.id.grid_user);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final AppointInfo info = mList.get(position);
		// The age label is always styled with sex "M", whatever the sender's sex.
		UIUtils.setTextAndColorForAge(context, viewHolder.txt_age, info
				.getUserBaseInfo().getBirthday(), "M");
		viewHolder.img_head.setUserInfo(info.getUserBaseInfo());
		// Only "0", in any case, picks the video label; every other value shows voice.
		if (info.getIsVideo().equalsIgnoreCase("0")) {
			viewHolder.txt_type.setText(R.string.appoint_service_video);
		} else {
			viewHolder.txt_type.setText(R.string.appoint_service_voice);
		}
		viewHolder.txt_time
				.setText(DateUtils.getTimeFullString(info.getCreateTime()));
		viewHolder.txt_city.setText(info.getUserBaseInfo().getCityOne());
		viewHolder.txt_price.setText(String.format(
				context.getString(R.string.format_price), info.getPrice()));
		// The span starts at the last '%' of the raw pattern, which lines up with the formatted
		// text only if nothing before it changes length; for a pattern "Responded %d" and 3
		// responders, "3" is highlighted.
		String format = context.getString(R.string.format_appoint_num);
		String format_value = String.format(format, info.getResponseList()
				.size());
		SpannableStringBuilder style = new SpannableStringBuilder(format_value);
		ForegroundColorSpan fcs_red = new ForegroundColorSpan(Color.RED);
		// highlight from the number to the end of the text
		style.setSpan(fcs_red, format.lastIndexOf('%'),
				format_value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.txt_num.setText(style);
		// The respond button appears only on other people's requests and only when the current
		// user isGirl; INVISIBLE keeps its space otherwise.
		if (!SystemConfig.isMainUser(info.getUserBaseInfo().getUserId())
				&& SystemConfig.getMainUser().isGirl()) {
			viewHolder.btn_respond.setVisibility(View.VISIBLE);
			// An "Y" response shows "appointed" disabled; otherwise 7 or more responders shows
			// "full" disabled; otherwise it is enabled. Every branch sets enabled because recycled
			// rows keep the last state.
			if (info.getIsResponse().equalsIgnoreCase("Y")) {
				viewHolder.btn_respond.setText(R.string.opr_appointed);
				viewHolder.btn_respond.setEnabled(false);
			} else {
				if (info.getResponseList().size() >= 7) {
					viewHolder.btn_respond.setText(R.string.opr_appoint_full);
					viewHolder.btn_respond.setEnabled(false);
				} else {
					viewHolder.btn_respond.setText(R.string.opr_appoint);
					viewHolder.btn_respond.setEnabled(true);
				}
			}
		} else {
			viewHolder.btn_respond.setVisibility(View.INVISIBLE);
		}
		// Anonymous requests show a placeholder name and get a do-nothing head listener, which
		// replaces any profile listener left by a recycled row.
		if (info.getIsAnonymity()) {
			viewHolder.txt_name.setText(R.string.appoint_no_one);
			viewHolder.img_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

		} else {
			viewHolder.txt_name.setText(info.getUserBaseInfo().getNickName());
			viewHolder.img_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppointInfo info = mList.get(position);
					Utils.start_Activity(
							(Activity) context,
							UserInfoActivity.class,
							new BasicNameValuePair("userId", info
									.getUserBaseInfo().getUserId()));
				}
			});
		}
		// The listener reads this request id from the view's tag to know which request was
		// answered.
		viewHolder.btn_respond.setTag(info.getId());
		viewHolder.btn_respond.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onRespondClick != null)
					onRespondClick.onClick(v);
			}
		});
		// Copies the responders into a List<IBaseUser>, the element type UserHeadAdapter takes.
		List<IBaseUser> tmp = new ArrayList<IBaseUser>();
		tmp.addAll(info.getResponseList());
		viewHolder.gird_user.setAdapter(new UserHeadAdapter(context, tmp, 8));
		viewHolder.gird_user.setTag(info.getId());
		viewHolder.gird_user
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						// Each head cell's tag must hold its user id string; when the current user
						// owns the request, orderId and callPrice are added too.
						String userId = (String) view.getTag();
						AppointInfo info = mList.get(position);
						Intent intent = new Intent();
						intent.setClass(context, UserInfoActivity.class);
						intent.putExtra("userId", userId);
						if (SystemConfig.isMainUser(info.getUserBaseInfo()
								.getUserId())) {
							intent.putExtra("orderId", info.getId());
							intent.putExtra("callPrice", info.getPrice());
						}
						Utils.start_Activity((Activity) context, intent);
					}
				});
		// The divider shows only when there is at least one responder head below it.
		if (tmp.size() > 0)
			viewHolder.img_line.setVisibility(View.VISIBLE);
		else
			viewHolder.img_line.setVisibility(View.GONE);
		return convertView;
	}

	public void setOnRespondClick(View.OnClickListener onClick) {
		onRespondClick = onClick;
	}
}
