/*
 * Fills a grid with one cell per GiftInfo: an icon loaded at 100×100 from the server root plus the
 * gift's icon path, the name, and the price through the gift_price format. A ViewHolder is created
 * once for each inflated cell and stored as the view's tag. Each bind writes the current gift id
 * into that holder, so a click handler can read getGiftID() from the clicked view.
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
import com.brilanex.heartbeat.app.common.BitmapUtil;
import com.brilanex.heartbeat.app.jsonbean.GiftInfo;
import com.brilanex.heartbeat.app.net.AddrUtils;

import java.util.List;

/**
 * 礼物格子：图标、名称、单价。每格的 tag 是 ViewHolder，getGiftID() 为该格礼物的 id。
 */
public class GiftAdpter extends BaseAdapter {
    private Context context;
    private List<GiftInfo> mList;

    public GiftAdpter(Context context, List<GiftInfo> list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_gift_grid, parent, false);
            holder = new ViewHolder();
            holder.img_gift = (ImageView) convertView.findViewById(R.id.img_gift);
            holder.txt_name = (TextView) convertView.findViewById(R.id.tv_gift_name);
            holder.txt_price = (TextView) convertView.findViewById(R.id.tv_gift_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GiftInfo info = mList.get(position);
        // The id must be refreshed on every bind, because a recycled cell keeps its holder but now
        // shows a different gift.
        holder.giftId = info.getId();
        holder.txt_name.setText(info.getName());
        // The price is cast to int, which drops the fraction: a price of 9.9 is shown as 9.
        holder.txt_price.setText(String.format(context.getString(R.string.gift_price), (int) info.getPrice()));
        BitmapUtil.autoPlaceImage(context, holder.img_gift, AddrUtils.getRootURL_Domain() + info.getIconPath(), 100, 100);
        return convertView;
    }

    public class ViewHolder {
        ImageView img_gift;
        TextView txt_name;
        TextView txt_price;
        String giftId;

        public String getGiftID() {
            return giftId;
        }
    }
}
