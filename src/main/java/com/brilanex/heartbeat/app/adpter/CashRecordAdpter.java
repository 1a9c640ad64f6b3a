/*
 * Lists cash records, one row each, showing creation time, target platform, the coin amount
 * through a format string, and a state with its own text and colour. Rows are recycled through a
 * ViewHolder tag. Only a failed record reveals an error panel carrying the record's description.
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
import com.brilanex.heartbeat.app.jsonbean.CashRecordInfo;

import java.util.LinkedList;

/**
 * 列表item适配器类
 * 
 */
public class CashRecordAdpter extends BaseAdapter {

	LayoutInflater mInflater;
	protected Context context;
	/**
	 * Held by reference and read directly by getCount and getView, so it must not be null.
	 */
	LinkedList<CashRecordInfo> mList;

	public CashRecordAdpter(Context ctx, LinkedList<CashRecordInfo> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_cash_record, parent, false);
			holder = new ViewHolder();
			holder.txt_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.txt_channel = (TextView) convertView.findViewById(R.id.tv_channel);
			holder.txt_money = (TextView) convertView.findViewById(R.id.tv_value);
			holder.txt_state = (TextView) convertView.findViewById(R.id.tv_state);
			
			// The error panel is a plain View shown or hidden as a whole; tv_error inside it holds
			// the message.
			holder.view_error = convertView.findViewById(R.id.rl_err);
			holder.txt_error = (TextView) convertView.findViewById(R.id.tv_error);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CashRecordInfo info = mList.get(position);

		holder.txt_time.setText(DateUtils.getTimeFullString(info.getCreateTime(), 3));
		holder.txt_channel.setText(info.getTargetPlatForm());
		// The coin value is passed as the argument of the format_wealth resource string.
		holder.txt_money.setText(String.format(context.getString(R.string.format_wealth), info.getCoin()));
		// State codes: 0 is processing in black, 1 succeeded in the income colour, 2 failed in the
		// error colour. The error panel is hidden again for 0 and 1 because a recycled row may
		// still show it from a failed record.
		if(info.getState() == 0){
			holder.txt_state.setText(R.string.state_dispose);
			holder.txt_state.setTextColor(context.getResources().getColor(R.color.black));
			holder.view_error.setVisibility(View.GONE);
		}else if(info.getState() == 1){
			holder.txt_state.setText(R.string.state_succeed);
			holder.txt_state.setTextColor(context.getResources().getColor(R.color.income));
			holder.view_error.setVisibility(View.GONE);
		}else if(info.getState() == 2){
			holder.txt_state.setText(R.string.state_faild);
			holder.txt_state.setTextColor(context.getResources().getColor(R.color.error));
			holder.view_error.setVisibility(View.VISIBLE);
			// Only failed records fill the error text, taken from getDescript().
			holder.txt_error.setText(info.getDescript());
		}
		

		return convertView;
	}

	public class ViewHolder {
		TextView txt_time;
		TextView txt_channel;
		TextView txt_money;
		TextView txt_state;
		View view_error;
		TextView txt_error;
		
	}

}
