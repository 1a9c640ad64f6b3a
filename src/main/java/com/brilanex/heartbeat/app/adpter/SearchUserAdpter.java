/*
 * Lists UserBaseInfo search results with avatar, nickname, age, short city and an add-friend
 * button. Rows are reused through a ViewHolder stored as the view's tag. The button is hidden for
 * users who are already friends. The button's tag carries the user id, and its clicks are passed
 * on to the listener set through setOnAddFriendClickListener, which can read that id from the
 * view. The list is held by reference, not copied.
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;

import java.util.LinkedList;

public class SearchUserAdpter extends BaseAdapter {
    protected Context context;
    LayoutInflater mInflater;
    LinkedList<UserBaseInfo> mList;
    private View.OnClickListener onClickListener;
    public SearchUserAdpter(Context ctx, LinkedList<UserBaseInfo> list) {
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_find, parent, false);
            viewHolder.img_head = (CustomHead) convertView.findViewById(R.id.iv_head);
            viewHolder.txt_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.txt_age = (TextView) convertView.findViewById(R.id.tv_age);
            viewHolder.txt_city = (TextView) convertView.findViewById(R.id.tv_city);
            viewHolder.btn_addFriend = (Button) convertView.findViewById(R.id.btn_add_friend);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        UserBaseInfo one = mList.get(position);
        viewHolder.userId = one.getUserId();
        viewHolder.img_head.setUserInfo(one);

        viewHolder.txt_name.setText(one.getNickName());

        UIUtils.setTextAndColorForAge(context, viewHolder.txt_age, one.getBirthday(), one.getSex());
        viewHolder.txt_city.setText(one.getCityShort());

        // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not the
        // button is shown.
        if (one.getIsFriend() == true) {
            viewHolder.btn_addFriend.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.btn_addFriend.setVisibility(View.VISIBLE);
        }

        viewHolder.btn_addFriend.setTag(one.getUserId());
        // The listener field is read at click time, not at bind time, so a listener set after rows
        // are drawn still receives their clicks.
        viewHolder.btn_addFriend.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if (onClickListener != null)
                    onClickListener.onClick(v);
            }
        });

        return convertView;
    }

    /**
     * Null is allowed and makes add-friend clicks do nothing.
     */
    public void setOnAddFriendClickListener(View.OnClickListener listener){
        this.onClickListener = listener;
    }

    /**
     * Holds the cached child views, plus the user id that getUserId returns for the row's current
     * user.
     */
    public class ViewHolder {
        String userId;

        CustomHead img_head;
        Button btn_addFriend;
        TextView txt_name;
        TextView txt_age;
        TextView txt_city;

        public String getUserId(){
            return userId;
        }
    }
}
