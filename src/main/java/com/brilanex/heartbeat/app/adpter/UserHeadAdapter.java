/*
 * Shows at most maxShow avatars from a list of IBaseUser. Each avatar gets a frame picked by VIP
 * level. getCount caps the rows: with a maximum of 5, a list of 8 gives 5 rows and a list of 3
 * gives 3. An empty head path shows a default drawable; otherwise BitmapUtil loads the image,
 * taking the user's sex into account. Each row's tag is set to its user id.
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.BitmapUtil;
import com.brilanex.heartbeat.app.jsonbean.IBaseUser;

import java.util.List;

public class UserHeadAdapter extends BaseAdapter {
    protected Context context;
    LayoutInflater mInflater;
    List<IBaseUser> mList;
    /**
     * A maximum of zero gives no rows, whatever the list holds.
     */
    int maxShow; //最大显示个数

    public UserHeadAdapter(Context ctx, List<IBaseUser> list, int max) {
        context = ctx;
        mList = list;

        maxShow = max;
    }

    @Override
    public int getCount() {
        return Math.min(maxShow,mList.size());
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_user_head, parent, false);
        }

        // Starts false on every bind, so a reused row hides its frame unless this user's VIP id is
        // 1 to 4.
        boolean isShow = false;

        ImageView img_head = (ImageView) convertView.findViewById(R.id.iv_head);
        ImageView img_frame = (ImageView) convertView.findViewById(R.id.iv_frame);
        IBaseUser one = mList.get(position);

        if(TextUtils.isEmpty(one.getHeadIconPath())) {
            img_head.setImageResource(R.drawable.head_w_r);
        } else {
                BitmapUtil.autoPlaceHead(context, img_head, one.getHeadIconPath(),one.getSex());
            }
        // The row view carries the user id as its tag, so a handler given the view can tell which
        // user was tapped without getItem.
        convertView.setTag(one.getUserId());
        if(one.getVipId() == 1) {
            img_frame.setImageResource(R.drawable.frame_vip);
            isShow = true;
        }
        else if(one.getVipId() == 2) {
            img_frame.setImageResource(R.drawable.frame_v1);
            isShow = true;
        }
        else if(one.getVipId() == 3) {
            img_frame.setImageResource(R.drawable.frame_v2);
            isShow = true;
        }
        else if(one.getVipId() == 4) {
            img_frame.setImageResource(R.drawable.frame_v3);
            isShow = true;
        }

        // INVISIBLE keeps the frame's space, so every avatar stays the same size with or without a
        // frame.
        img_frame.setVisibility(isShow ? View.VISIBLE: View.INVISIBLE);

        return convertView;
    }
}
