/*
 * Fills a list with one row per UserBaseInfo: avatar, name, an age badge coloured by sex,
 * signature, short city name, and a state label. The label reads blocked for a block list, new
 * friend for a pending request, and is blank otherwise. Once a delete listener is set, every row
 * can be swiped open. Each row's delete button carries that row's userId as its tag, so one shared
 * listener can tell which user to remove.
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;
import com.brilanex.heartbeat.app.widght.swipe.SwipeLayout;

import java.util.List;

/**
 * 好友/黑名单列表：头像、昵称、年龄、签名；好友申请标为"新朋友"。
 * 设置了删除监听时可左滑出删除按钮，按钮的tag为该行的userId
 */
public class ContactAdapter extends BaseAdapter {
    private Context context;
    private List<UserBaseInfo> list;
    private boolean isBlockList;
    private View.OnClickListener onDelClicked;

    public ContactAdapter(Context context, List<UserBaseInfo> list, boolean isBlockList) {
        this.context = context;
        this.list = list;
        this.isBlockList = isBlockList;
    }

    public void setOnDelClicked(View.OnClickListener listener) {
        onDelClicked = listener;
        // Redraws the rows so that views already on screen pick up the new listener and swipe
        // state.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled without a holder, so every child view is looked up again on each
            // bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_msg, parent, false);
        }
        UserBaseInfo user = list.get(position);
        CustomHead head = (CustomHead) convertView.findViewById(R.id.contactitem_avatar_iv);
        head.setUserInfo(user);
        UIUtils.setText(context, (TextView) convertView.findViewById(R.id.txt_name), user.getNickName());
        UIUtils.setTextAndColorForAge(context, (TextView) convertView.findViewById(R.id.tv_mark), user.getBirthday(), user.getSex());
        UIUtils.setText(context, (TextView) convertView.findViewById(R.id.txt_content), user.getGambit());
        ((TextView) convertView.findViewById(R.id.txt_time)).setText(user.getCityShort());

        TextView state = (TextView) convertView.findViewById(R.id.txt_state);
        if (isBlockList) {
            state.setText("已拉黑");
        } else if (user.getIsNewFriend()) {
            state.setText("新朋友");
        } else {
            // The blank text must be set explicitly; otherwise a recycled row would still show the
            // label of another user.
            state.setText("");
        }

        TextView del = (TextView) convertView.findViewById(R.id.txt_del);
        // The tag and listener are rewritten on every bind, so a recycled row never reports the
        // previous user's id.
        del.setTag(user.getUserId());
        del.setOnClickListener(onDelClicked);
        ((SwipeLayout) convertView.findViewById(R.id.swipe)).setSwipeEnabled(onDelClicked != null);
        return convertView;
    }
}
