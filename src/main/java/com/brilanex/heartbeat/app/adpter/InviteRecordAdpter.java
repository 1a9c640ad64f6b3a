/*
 * Shows invite records as numbered list rows, with type, fixed at construction, deciding how each
 * row looks. getView reuses rows through the ViewHolder kept in each row's tag, numbers the rows
 * from 1 and passes the record itself to the avatar. Then, depending on type, it sets the avatar's
 * silent flag, whether the nickname is masked, and whether the value line shows the profit award
 * or the invite count.
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.jsonbean.InviteInfo;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;

import java.util.LinkedList;

public class InviteRecordAdpter extends BaseAdapter {
	LayoutInflater mInflater;
	LinkedList<InviteInfo> mList;
	protected Context context;
	/**
	 * Display mode 0, 1 or 2, as handled in getView.
	 */
	private int type;

	public InviteRecordAdpter(Context ctx, LinkedList<InviteInfo> list, int type) {
		this.context = ctx;
		mList = list;
		this.type = type;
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
			view = LayoutInflater.from(context).inflate(R.layout.layout_item_invite, parent, false);
			holder = new ViewHolder();
			holder.tex_index = (TextView) view.findViewById(R.id.tv_index);
			holder.img_head = (CustomHead) view.findViewById(R.id.iv_head);
			holder.tex_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tex_value = (TextView) view.findViewById(R.id.tv_value);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		InviteInfo one = mList.get(position);
		// The rank starts at 1, so the row at position 0 shows 1.
		holder.tex_index.setText(String.valueOf(position + 1));
		holder.img_head.setUserInfo(one);

		// Types 0 and 1 mask the nickname as password dots and differ only in the value shown.
		// Type 2 shows the name as it is, together with the award. Any other type leaves these
		// views as a recycled row had them.
		if (type == 0) {
			holder.img_head.setSilent(true);
			holder.tex_name.setTransformationMethod(PasswordTransformationMethod.getInstance());
			holder.tex_name.setText(one.getNickName());
			holder.tex_value.setText(String.format(context.getString(R.string.format_invite_award), one.getProfit()));

		} else if (type == 1) {
			holder.img_head.setSilent(true);
			holder.tex_name.setTransformationMethod(PasswordTransformationMethod.getInstance());
			holder.tex_name.setText(one.getNickName());
			holder.tex_value.setText(String.format(context.getString(R.string.format_invite_sumnum), one.getInviteNum()));
		} else if (type == 2) {
			holder.img_head.setSilent(false);
			holder.tex_name.setTransformationMethod(null);
			holder.tex_name.setText(one.getNickName());
			holder.tex_value.setText(String.format(context.getString(R.string.format_invite_award), one.getProfit()));
		}

		return view;
	}

	public class ViewHolder {
		TextView tex_index;
		CustomHead img_head;
		TextView tex_name;
		TextView tex_value;
	}
}
