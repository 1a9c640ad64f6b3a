/*
 * Renders a ranked list of WatchInfo entries in a ListView, one row per entry, ordered as the
 * given list is. The first three rows show medal images and later rows show a formatted rank
 * number. Each row then shows the user's avatar, nickname, coloured age label from UIUtils and
 * count. Rows are recycled through a ViewHolder kept in the view's tag.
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
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.jsonbean.WatchInfo;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;

import java.util.List;

public class WatchAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	List<WatchInfo> mList;
	protected Context context;
	
	public WatchAdapter(Context ctx, List<WatchInfo> list){
		context = ctx;
		mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers read entries from their own list by position.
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
			// Inflated against the parent without attaching, so the row keeps its XML layout
			// parameters.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_watch, parent,
					false);
			holder = new ViewHolder();
			holder.img_rank = (ImageView) convertView.findViewById(R.id.iv_rank);
			holder.txt_rank = (TextView) convertView.findViewById(R.id.tv_rank);
			holder.img_head = (CustomHead) convertView.findViewById(R.id.iv_head);
			holder.txt_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.txt_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.txt_num = (TextView) convertView.findViewById(R.id.tv_nub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rank comes from the row position, not from the data: positions 0, 1 and 2 get medal
		// images, and both visibility states are set on every bind so recycled rows switch
		// cleanly.
		if(position < 3){
			holder.img_rank.setVisibility(View.VISIBLE);
			holder.txt_rank.setVisibility(View.GONE);

			if(position == 0) {
				holder.img_rank.setImageResource(R.drawable.watch_1);
			}
			else if(position == 1) {
				holder.img_rank.setImageResource(R.drawable.watch_2);
			}
			else {
				holder.img_rank.setImageResource(R.drawable.watch_3);
			}
		}
		else{
			holder.img_rank.setVisibility(View.GONE);
			holder.txt_rank.setVisibility(View.VISIBLE);
			// Ranks are 1-based: position 3 passes 4 into the format_rank string.
			holder.txt_rank.setText(String.format(context.getString(R.string.format_rank),(position+1)));
		}
		WatchInfo one = mList.get(position);
		holder.img_head.setUserInfo(one);
		// Name, birthday and sex come from the entry's nested user base info, while the avatar is
		// set from the entry itself.
		holder.txt_name.setText(one.getUserBaseInfo().getNickName());
		UIUtils.setTextAndColorForAge(context,holder.txt_age,one.getUserBaseInfo().getBirthday(),one.getUserBaseInfo().getSex());
		// The count is shown as plain decimal text through String.valueOf.
		holder.txt_num.setText(String.valueOf(one.getNum()));

		return convertView;
	}

	public class ViewHolder {
		ImageView img_rank;
		TextView txt_rank;
		CustomHead img_head;
		TextView txt_name;
		TextView txt_age;
		TextView txt_info;
		TextView txt_num;
	}
}
