/*
 * Fills room cards from a list of RoomInfo, inflating one card layout and reusing it through a
 * ViewHolder stored as its tag. The photo URL is built from the domain root returned by AddrUtils
 * plus the room's photo path plus a "_mini.jpg" suffix. When there is no path, a placeholder image
 * and gray background are shown instead. The card also shows the nickname unless sortType is 2, an
 * online mark for the IDLE state, a whole-number connect percentage, and a formatted video price.
 * ViewHolder exposes the bound user id so click handlers can tell which room a card is.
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
import com.brilanex.heartbeat.app.jsonbean.RoomInfo;
import com.brilanex.heartbeat.app.net.AddrUtils;

import java.util.LinkedList;

public class RoomAdpter extends BaseAdapter {
    protected Context context;
    LayoutInflater mInflater;
    private LinkedList<RoomInfo> mListItems;
    private int nColNum; // 展示列数
    /**
     * Fixed at construction; a value of 2 blanks the name text in every card.
     */
    private int sortType;
    public RoomAdpter(final Context ctx, LinkedList<RoomInfo> list, int sortType) {
        context = ctx;
        mListItems = list;
        this.sortType = sortType;
    }

    @Override
    public int getCount() {
        return mListItems.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_room_big, parent, false);
            viewHolder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
            viewHolder.img_is_online = (ImageView) convertView.findViewById(R.id.tv_online);
            viewHolder.txt_price = (TextView)convertView.findViewById(R.id.txt_price);
            viewHolder.txt_age = (TextView)convertView.findViewById(R.id.tv_age);
            viewHolder.txt_quality = (TextView)convertView.findViewById(R.id.tv_quality);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        RoomInfo one = mListItems.get(position);
        viewHolder.userId = one.getUserId();
        if(one.getRoomPhotoPath() != null) {
            // For a photo path "/p/x", the URL becomes the domain root followed by
            // "/p/x_mini.jpg".
            String path = AddrUtils.getRootURL_Domain() + one.getRoomPhotoPath() + "_mini.jpg";
            BitmapUtil.autoPlaceImageRound(viewHolder.img_head, path, context, 0, 0);
        }
        else
        {
            viewHolder.img_head.setImageResource(R.drawable.no_pic);
            viewHolder.img_head.setBackgroundResource(R.color.gray1);
        }

        if(sortType == 2) {
            viewHolder.txt_age.setText("");
        }else
            viewHolder.txt_age.setText(one.getNickName());

        // The comparison is called on the literal, so a null online state simply counts as not
        // IDLE.
        if ("IDLE".equalsIgnoreCase(one.getOnlineState())) {
            viewHolder.img_is_online.setVisibility(View.VISIBLE);
        } else {
            viewHolder.img_is_online.setVisibility(View.GONE);
        }

        if (one.getConnectRate() != null) {
            // The rate is a fraction scaled to a percentage and cut toward zero by the cast, so
            // 0.856 gives 85. A null rate clears the text so a reused card shows no old value.
            viewHolder.txt_quality.setText(String.format(context.getString(R.string.format_contact_odds), (int)(one.getConnectRate().floatValue()*100f)));
        }else {
            viewHolder.txt_quality.setText("");
        }

        viewHolder.txt_price.setText(String.format(context.getString(R.string.format_price_float_unit), one.getVideoPrice()));
        return convertView;
    }

    /**
     * Holds the cached child views, plus the user id refreshed on each bind and read back through
     * getUserId.
     */
    public class ViewHolder {
        String userId;
        ImageView img_head;
        ImageView img_is_online;
        TextView txt_price;
        TextView txt_age;
        TextView txt_quality;

        public String getUserId(){
            return userId;
        }
    }
}
