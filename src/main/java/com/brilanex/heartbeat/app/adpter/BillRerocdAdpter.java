/*
 * Adapts a list of trade records to list rows. Each record's type string and profit sign become an
 * icon, an event label, a formatted time and a coloured signed amount. getView inflates a row only
 * when no recycled view is given and caches its child views in a ViewHolder kept as the view's
 * tag. It then rebinds every visible field on each call. The list is held by reference, so changes
 * the caller makes to it appear once the adapter is notified.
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
import com.brilanex.heartbeat.app.jsonbean.TradieRerocd;
import com.brilanex.heartbeat.app.jsonbean.define.BillTypeEnum;

import java.text.SimpleDateFormat;
import java.util.LinkedList;

/**
 * 列表item适配器类
 * 
 */
public class BillRerocdAdpter extends BaseAdapter {

	LayoutInflater mInflater;
	protected Context context;
	/**
	 * Held by reference and read directly by getCount and getView, so it must not be null.
	 */
	LinkedList<TradieRerocd> mList;

	public BillRerocdAdpter(Context ctx, LinkedList<TradieRerocd> list) {
		this.context = ctx;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; record data is only read from mList inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids shift when rows are inserted or removed
		// above.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means no recycled row is available. One is inflated and its children
		// are cached in a holder stored as the tag, so reuse skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_trade_record, parent, false);
			holder = new ViewHolder();
			holder.img_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.txt_event = (TextView) convertView.findViewById(R.id.tv_info);
			holder.txt_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.txt_value = (TextView) convertView.findViewById(R.id.tv_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TradieRerocd one = mList.get(position);
		holder.id = one.getId();

		// Type is matched case-insensitively against each enum constant's toString(). A type
		// matching none, a null type included, falls to the final branch with the question icon.
		// In each branch a positive profit picks the income label, and zero or negative picks the
		// expense label.
		if (BillTypeEnum.ZFB.toString().equalsIgnoreCase(one.getType())) {
			holder.img_head.setImageResource(R.drawable.icon_money);
			// intValue() drops any fraction, so a profit of 0.5 becomes 0 and takes the expense
			// label.
			if (one.getProfit().intValue() > 0) {
				holder.txt_event.setText("来自 充值");
			} else {
				holder.txt_event.setText("消费 充值");
			}
		} else if (BillTypeEnum.PRESENT.toString().equalsIgnoreCase(one.getType())) {
			holder.img_head.setImageResource(R.drawable.input_gift);
			if (one.getProfit().intValue() > 0) {
				holder.txt_event.setText("收到 礼物");
			} else {
				holder.txt_event.setText("购买 礼物");
			}
		} else if (BillTypeEnum.VIDEO.toString().equalsIgnoreCase(one.getType())) {
			holder.img_head.setImageResource(R.drawable.video_call);
			if (one.getProfit().intValue() > 0) {
				holder.txt_event.setText("收入 视频通话");
			} else {
				holder.txt_event.setText("消费 视频通话");
			}
		} else if (BillTypeEnum.PublicAppoint.toString().equalsIgnoreCase(one.getType())) {
			holder.img_head.setImageResource(R.drawable.icon_promise);
			if (one.getProfit().intValue() > 0) {
				holder.txt_event.setText("收入 发布约单");
			} else {
				holder.txt_event.setText("消费 发布约单");
			}
		} else if (BillTypeEnum.Chat.toString().equalsIgnoreCase(one.getType())) {
			holder.img_head.setImageResource(R.drawable.weixin_normal);
			if (one.getProfit().intValue() > 0) {
				holder.txt_event.setText("收入 聊天私信");
			} else {
				holder.txt_event.setText("消费 聊天私信");
			}
		} else if (BillTypeEnum.WithDarw.toString().equalsIgnoreCase(one.getType())) {
			holder.img_head.setImageResource(R.drawable.icon_money);
			if (one.getProfit().intValue() > 0) {
				holder.txt_event.setText("收入 提现");
			} else {
				holder.txt_event.setText("消费 提现");
			}
		} else if (BillTypeEnum.CREDIT.toString().equalsIgnoreCase(one.getType())) {
			holder.img_head.setImageResource(R.drawable.input_smiling);
			if (one.getProfit().intValue() > 0) {
				holder.txt_event.setText("收入 积分");
			} else {
				holder.txt_event.setText("消费 积分");
			}
		} else if (BillTypeEnum.Extract.toString().equalsIgnoreCase(one.getType())) {
			holder.img_head.setImageResource(R.drawable.input_smiling);
			// Both outcomes set the same label here, so the sign only matters for the amount
			// colour below.
			if (one.getProfit().intValue() > 0) {
				holder.txt_event.setText("推广提成");
			} else {
				holder.txt_event.setText("推广提成");
			}
		} else if (BillTypeEnum.LookWechat.toString().equalsIgnoreCase(one.getType())) {
			holder.img_head.setImageResource(R.drawable.icon_money);
			if (one.getProfit().intValue() > 0) {
				holder.txt_event.setText("微信被查看");
			} else {
				holder.txt_event.setText("查看微信号");
			}

		} else {
			holder.img_head.setImageResource(R.drawable.icon_qusetion);
			if (one.getProfit().intValue() > 0) {
				holder.txt_event.setText("收入 其他");
			} else {
				holder.txt_event.setText("消费 其他");
			}

		}

		// The pattern uses a 24-hour clock, so a record made at 2:05:09 pm shows its time part as
		// 14:05:09.
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		holder.txt_time.setText(dateFormater.format(one.getCreateTime().getTime()));

		// Credit records take the money_point suffix and every other type takes money_name. Both
		// paths share the same sign and colour rule.
		if (BillTypeEnum.CREDIT.toString().equalsIgnoreCase(one.getType())) {
			// A negative number already carries its minus, so only positive amounts get an
			// explicit plus. For example, 30 shows as +30 plus the suffix in the income colour,
			// and -30 shows as -30 in the cost colour.
			if (one.getProfit().intValue() > 0) {
				holder.txt_value.setTextColor(context.getResources().getColor(R.color.income));
				holder.txt_value.setText("+" + String.valueOf(one.getProfit().intValue() + context.getString(R.string.money_point)));
			} else {
				holder.txt_value.setTextColor(context.getResources().getColor(R.color.cost));
				// Zero also lands here and is shown as 0, with no sign, in the cost colour.
				holder.txt_value.setText(String.valueOf(one.getProfit().intValue()) + context.getString(R.string.money_point));
			}
		} else {
			if (one.getProfit().intValue() > 0) {
				holder.txt_value.setTextColor(context.getResources().getColor(R.color.income));
				holder.txt_value.setText("+" + String.valueOf(one.getProfit().intValue() + context.getString(R.string.money_name)));
			} else {
				holder.txt_value.setTextColor(context.getResources().getColor(R.color.cost));
				holder.txt_value.setText(String.valueOf(one.getProfit().intValue()) + context.getString(R.string.money_name));
			}

		}

		return convertView;
	}

	/**
	 * Caches the row's child views between getView calls; id records which trade record the row
	 * last showed.
	 */
	public class ViewHolder {
		private String id;
		ImageView img_head;
		TextView txt_event;
		TextView txt_time;
		TextView txt_value;
	}
}
