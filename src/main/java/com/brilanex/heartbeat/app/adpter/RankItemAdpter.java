/*
 * Fills ranking rows from a list of RankInfo, reusing rows through an inner ViewHolder stored as
 * the view's tag. Each row shows a rank label, a CustomHead avatar, age, nickname, and a value
 * line whose masked text depends on rankClass and is kept invisible. The main user's own entry
 * gets a red name and every other entry a black one, found by comparing user ids without regard to
 * case. setRankClass changes which value text later binds use. onDestroy clears the context and
 * list, so the adapter must not be bound again after it.
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.jsonbean.RankInfo;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;

import java.util.LinkedList;

public class RankItemAdpter extends BaseAdapter {
    protected Context context;
    LayoutInflater mInflater;
    private LinkedList<RankInfo> mList;

    /**
     * Values 0 to 3 have a branch in getView; any other value leaves the value line as the reused
     * row last had it.
     */
    private int rankClass = 0;
    public RankItemAdpter(final Context ctx, LinkedList<RankInfo> list,int rankClass) {
        context = ctx;
        mList = list;
        this.rankClass = rankClass;
    }
    /**
     * Clears the references so the adapter no longer holds the context or list; getCount would
     * then fail on the null list.
     */
    public void onDestroy(){
        context = null;
        mInflater =null;
        mList = null;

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
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_rank, parent, false);
            viewHolder.img_head = (CustomHead)convertView.findViewById(R.id.img_head);
            viewHolder.txt_index = (TextView) convertView.findViewById(R.id.txt_index);

            viewHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            viewHolder.txt_age = (TextView) convertView.findViewById(R.id.tv_age);
            viewHolder.txt_value = (TextView) convertView.findViewById(R.id.txt_value);

            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        RankInfo one = mList.get(position);
        // A positive server rank is shown as given; otherwise the rank falls back to the position
        // plus one, so row 0 reads as rank 1.
        if (one.getRankNum() > 0) {
            viewHolder.txt_index.setText(String.format(context.getString(R.string.format_rank), one.getRankNum()));
        } else {
            viewHolder.txt_index.setText(String.format(context.getString(R.string.format_rank), position + 1));
        }

        viewHolder.img_head.setUserInfo(one);
        viewHolder.img_head.setSilent(true);

        UIUtils.setTextAndColorForAge(context, viewHolder.txt_age, one.getBirthday(), one.getSex());

        viewHolder.txt_name.setText(one.getNickName());
        // Every branch makes the value line INVISIBLE, so it keeps its layout space while the
        // masked text sits in it.
        if(rankClass == 0){
            viewHolder.txt_value.setVisibility(View.INVISIBLE);
            viewHolder.txt_value.setText(String.format(context.getString(R.string.format_wealth_mask),"*"));
        }
        else if(rankClass == 1){
            viewHolder.txt_value.setVisibility(View.INVISIBLE);
            viewHolder.txt_value.setText(String.format(context.getString(R.string.format_wealth_mask),"*"));
        }
        else if(rankClass == 2){
            viewHolder.txt_value.setVisibility(View.INVISIBLE);
            viewHolder.txt_value.setText(String.format(context.getString(R.string.rank_money_2_mask),"*"));
        }
        else if(rankClass == 3){
            viewHolder.txt_value.setVisibility(View.INVISIBLE);
            viewHolder.txt_value.setText(String.format(context.getString(R.string.rank_format_man_mask),"*"));
        }

        // Both the row's user id and the main user from SystemConfig must be non-null here. Each
        // branch sets a colour, so a recycled row never keeps the previous entry's highlight.
        if (one.getUserId().equalsIgnoreCase(SystemConfig.getMainUser().getUserId())) {
            viewHolder.txt_name.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            viewHolder.txt_name.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    /**
     * Only changes the field; rows already drawn keep their text until getView runs again.
     */
    public void setRankClass(int bntPosion){
        rankClass = bntPosion;
    }

    public class ViewHolder {
        CustomHead img_head;
        TextView txt_index;
        TextView txt_name;
        TextView txt_value;
        TextView txt_age;

    }
}
