/*
 * Lists gift send and receive records, one row per GiftSendRecord. Each row shows the sender's
 * avatar, name and time, a gift line, the total price and the gift's icon. The LinkedList passed
 * in is held directly, so changes made to it show once the adapter is refreshed. Child views are
 * fetched on each call through the shared ViewHolder.get helper on the recycled row.
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.BitmapUtil;
import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.common.ViewHolder;
import com.brilanex.heartbeat.app.jsonbean.GiftInfo;
import com.brilanex.heartbeat.app.jsonbean.GiftSendRecord;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;

import java.util.LinkedList;

public class GiftRecordAdpter extends BaseAdapter {
	LayoutInflater mInflater;
	LinkedList<GiftSendRecord> mList;
	protected Context context;

	public GiftRecordAdpter(Context ctx, LinkedList<GiftSendRecord> list) {
		this.context = ctx;
		mList = list;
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

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_gift, parent, false);
		}
		CustomHead img_head = ViewHolder.get(convertView,R.id.img_head);
		TextView txt_name = ViewHolder.get(convertView,R.id.txt_name);
		TextView txt_time = ViewHolder.get(convertView,R.id.txt_time);
		ImageView img_gift = ViewHolder.get(convertView,R.id.img_gift);
		TextView txt_figt = ViewHolder.get(convertView,R.id.txt_gift_name);
		TextView txt_price = ViewHolder.get(convertView,R.id.txt_gift_price);

		GiftSendRecord one = mList.get(position);
		img_head.setUserInfo(one.getSendUserBaseInfo());
		txt_name.setText(one.getSendUserBaseInfo().getNickName());
		txt_time.setText(DateUtils.getTimeFullString(one.getSendTime()));

		// Received and sent gifts use different format strings and text colors, and one of the two
		// branches always runs, so a recycled row always has its color reset.
		String pre = null;
		if(one.isReceived()){
			pre = String.format(context.getString(R.string.format_gift_rece), one.getPresentName());
			txt_figt.setTextColor(context.getResources().getColor(R.color.colorPrimary));
		}else{
			pre = String.format(context.getString(R.string.format_gift_send), one.getPresentName());
			txt_figt.setTextColor(context.getResources().getColor(R.color.pur));
		}

		// The count suffix is added only for multiples: three of one gift gives the formatted text
		// followed by x3.
		if(one.getPresentNum()>1){
			pre+="x"+one.getPresentNum();
		}
		txt_figt.setText(pre);

		// Shows the total for the record, which is the unit price times the count, so 3 gifts at
		// 20 each show 60.
		txt_price.setText(String.format(context.getString(R.string.gift_price),one.getPresentPrice()*one.getPresentNum()));

		// The icon is looked up by id in the gift catalogue held by DataConfig and loaded from the
		// server root plus its icon path. An id that the catalogue does not know loads no icon for
		// this row.
		GiftInfo giftInfo = DataConfig.getInstance().getGiftInfo(one.getPresentId());
		if(giftInfo !=null){
			BitmapUtil.autoPlaceImage(context,img_gift,AddrUtils.getRootURL_Domain()+giftInfo.getIconPath(), 100, 100);
		}
		return convertView;
	}

}
