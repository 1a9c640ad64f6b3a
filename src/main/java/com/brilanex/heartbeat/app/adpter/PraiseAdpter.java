/*
 * Shows FriendCircleliked entries as rows, one for each element of the array given to the
 * constructor. The constructor copies that array into its own ArrayList, so later changes to the
 * array never reach the adapter. getView inflates a row only when none is recycled and looks up
 * its child views through the shared ViewHolder.get helper. Each row shows the liker's nickname
 * through a format string, a timestamp string built from the creation time, and age text and
 * colour derived from birthday and sex.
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
import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.ViewHolder;
import com.brilanex.heartbeat.app.jsonbean.FriendCircleliked;

import java.util.ArrayList;
import java.util.List;

public class PraiseAdpter extends BaseAdapter {
    protected Context context;
    LayoutInflater mInflater;
    List<FriendCircleliked> mList;

    /**
     * The array must not be null, because the for-each loop dereferences it; an empty array gives
     * zero rows.
     */
    public PraiseAdpter(Context ctx, FriendCircleliked[] list) {
        context = ctx;

        mList = new ArrayList<FriendCircleliked>();
        for (FriendCircleliked one : list) {
            mList.add(one);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_praise, parent, false);
        }

        ImageView img_head = ViewHolder.get(convertView, R.id.img_head);
        TextView txt_name = ViewHolder.get(convertView, R.id.txt_name);
        TextView txt_age = ViewHolder.get(convertView, R.id.txt_age);
        TextView txt_time = ViewHolder.get(convertView, R.id.txt_time);

        // Each entry needs a non-null user info and creation time, since both are dereferenced
        // while binding.
        FriendCircleliked one = mList.get(position);
        txt_name.setText(String.format(context.getString(R.string.format_praise_opr), one.getUserBaseInfo().getNickName()));
        txt_time.setText(DateUtils.getTimestampString(one.getCreateTime().getTime()));

        UIUtils.setTextAndColorForAge(context, txt_age, one.getUserBaseInfo().getBirthday(), one.getUserBaseInfo().getSex());

        return convertView;
    }
}
