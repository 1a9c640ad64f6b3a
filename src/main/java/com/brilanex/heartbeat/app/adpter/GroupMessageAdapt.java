/*
 * Binds each GroupMessageInfo into layout_group_message for the SimpleViewBinder base. getLayoutId
 * names the layout, and onBindViewHolder fills the message text, then passes the item, the text
 * view and the position to addOnClick.
 */
package com.brilanex.heartbeat.app.adpter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symelio.madapter.SimpleViewBinder;
import com.symelio.madapter.SimpleViewHolder;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.jsonbean.GroupMessageInfo;

public class GroupMessageAdapt extends SimpleViewBinder<GroupMessageInfo>{

    /**
     * These hold the views of the most recently bound row and are overwritten on every bind.
     */
    private TextView tv_group_message;
    private RelativeLayout rl_group_message;

    @Override
    protected void onBindViewHolder(SimpleViewHolder holder, GroupMessageInfo itemBean, int position) {
         tv_group_message = holder.getView(R.id.tv_group_message);
         rl_group_message = holder.getView(R.id.rl_group_message);
         tv_group_message.setText(itemBean.getMessage());
         addOnClick(itemBean,tv_group_message,position);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.layout_group_message;
    }

}
