/*
 * Turns a list of GoodInfo purchase items into list rows, reusing inflated rows through a
 * ViewHolder kept as each row view's tag. getView picks one of four labelling branches by
 * comparing the item's numeric type with GoodType ordinals: money, VIP, SVIP and point goods. Each
 * branch sets the name text, the button label and the visibility of two tip lines. The select
 * button in every row forwards clicks to the ItemSelectedCallback given to setItemSelectListener,
 * passing the clicked view and the row position. The button's tag also carries the item id. The
 * list is held by reference, so the caller's later edits show on the next bind.
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.jsonbean.GoodInfo;

import java.util.LinkedList;

public class PayItemAdapter extends BaseAdapter {
    protected Context context;
    LayoutInflater mInflater;
    LinkedList<GoodInfo> mList;

    private ItemSelectedCallback mCallback;
    /**
     * The position is the one captured when the row was last bound, so it indexes the adapter's
     * list as it was at that bind.
     */
    public interface ItemSelectedCallback {
        void onItemClicked(View view, int position);
    }

    /**
     * Replaces any earlier listener. Passing null turns click forwarding off, because onClick
     * checks for null before calling.
     */
    public void setItemSelectListener(ItemSelectedCallback callbcak) {
        mCallback = callbcak;
    }

    /**
     * The list is stored without copying, and getCount and getView read it on every call, so it
     * must not be null.
     */
    public PayItemAdapter(final Context ctx, LinkedList<GoodInfo> list) {
        context = ctx;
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
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // A fresh holder is made only when no recycled view is offered; otherwise the holder
        // stored in the tag is reused and its views are rebound below.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_buy_money, parent, false);
            viewHolder.img_icon = (ImageView) convertView.findViewById(R.id.iv_type);
            viewHolder.txt_good_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.txt_tip1 = (TextView) convertView.findViewById(R.id.tv_tip1);
            viewHolder.txt_tip2 = (TextView) convertView.findViewById(R.id.tv_tip2);
            viewHolder.btn_select = (Button) convertView.findViewById(R.id.btn_select);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // The position indexes a LinkedList, so each lookup walks the list and costs time linear
        // in the position.
        GoodInfo one = mList.get(position);
        viewHolder.goodId = one.getId();
        // The type is matched against enum ordinals, so reordering the GoodType constants changes
        // which branch a stored type falls into. A type that matches no branch leaves the reused
        // row's texts and visibilities as the previous item set them.
        if (one.getType() == GoodInfo.GoodType.Money.ordinal() || one.getType() ==GoodInfo.GoodType.MoneyChannel.ordinal()) {
            viewHolder.txt_good_name.setText(String.format(context.getString(R.string.format_wealth), one.getQuota()));
            viewHolder.btn_select.setText(String.format(context.getString(R.string.format_rmb), one.getPrice()));
            viewHolder.txt_tip1.setVisibility(View.VISIBLE);
            // The first tip stays visible in money rows: a positive discount fills in the format
            // string, while zero or below shows the fixed no-gift text instead.
            if (one.getDiscounts() > 0) {
                viewHolder.txt_tip1.setText(String.format(context.getString(R.string.pay_give_msg), one.getDiscounts()));
            } else {
                viewHolder.txt_tip1.setText(context.getString(R.string.pay_give_msg_no));
            }
            if (one.getAward() > 0) {
                viewHolder.txt_tip2.setVisibility(View.VISIBLE);
                viewHolder.txt_tip2.setText(String.format(context.getString(R.string.pay_give_msg_ex), one.getAward()));
            } else {
                viewHolder.txt_tip2.setVisibility(View.GONE);
            }
        } else if (one.getType() == GoodInfo.GoodType.Vip.ordinal() || one.getType() == GoodInfo.GoodType.VipChannel.ordinal()) {
            viewHolder.txt_good_name.setText(String.format(context.getString(R.string.date_format_month), one.getQuota()));
            viewHolder.btn_select.setText(String.format(context.getString(R.string.format_rmb), one.getPrice()));
            // VIP rows hide the first tip, and show the second only when the extra award is
            // positive.
            viewHolder.txt_tip1.setVisibility(View.GONE);
            if (one.getSuperExAward() > 0) {
                viewHolder.txt_tip2.setVisibility(View.VISIBLE);
                viewHolder.txt_tip2.setText(String.format(context.getString(R.string.pay_discount), one.getSuperExAward()));
            } else {
                viewHolder.txt_tip2.setVisibility(View.GONE);
            }
        }
        else if (one.getType() == GoodInfo.GoodType.SVip.ordinal() || one.getType() == GoodInfo.GoodType.SVipChannel.ordinal()) {
            // The name is the subject followed by the body in parentheses; subject "A" with body
            // "B" gives "A(B)".
            String desc = String.format("%s(%s)",one.getSubject(),one.getBody());
            viewHolder.txt_good_name.setText(desc);
            viewHolder.btn_select.setText(String.format(context.getString(R.string.format_rmb), one.getPrice()));
            viewHolder.txt_tip1.setVisibility(View.GONE);
            viewHolder.txt_tip2.setVisibility(View.GONE);
        }
        else if (one.getType() == GoodInfo.GoodType.PointGoods.ordinal()) {
            String titleDesc = String.format("%s(%s)",one.getSubject(),one.getBody());
            viewHolder.txt_good_name.setText(titleDesc);
            // Point goods label their price with format_point rather than the currency format used
            // by the other branches.
            viewHolder.btn_select.setText(String.format(context.getString(R.string.format_point), one.getPrice()));
            viewHolder.txt_tip1.setVisibility(View.GONE);
            viewHolder.txt_tip2.setVisibility(View.GONE);
        }
        // The id goes on the button itself, so a click handler can read it from the view it
        // receives.
        viewHolder.btn_select.setTag(one.getId());
        // A new listener is attached on every bind and replaces the old one, so a recycled button
        // reports the position of the item it now shows.
        viewHolder.btn_select.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                                if (mCallback != null) {
                                        mCallback.onItemClicked(v, position);
                                    }
                            }
                });

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated; goodId
     * is refreshed on each bind.
     */
    public static class ViewHolder {
        ImageView img_icon;
        TextView txt_good_name;
        TextView txt_tip1;
        TextView txt_tip2;

        String goodId;
        Button btn_select;

        public Button getBtn_select() {
            return btn_select;
        }
    }
}
