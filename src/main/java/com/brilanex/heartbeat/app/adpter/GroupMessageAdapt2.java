/*
 * RecyclerView adapter for a list of group messages in which the row at thisPosition is
 * highlighted. onBindViewHolder fills each row's text and gives the highlighted row the black5
 * background and every other row white. It also forwards taps on the text to the registered
 * OnItemClickListener with the row's position. thisPosition starts at 0, so the first row stays
 * highlighted until it is changed.
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.jsonbean.GroupMessageInfo;

import java.util.List;

public class GroupMessageAdapt2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    private List<GroupMessageInfo> list;
    private OnItemClickListener onRecyclerViewItemClickListener;

    public GroupMessageAdapt2(Context context, List<GroupMessageInfo> list){
        this.context = context;
        this.list = list;
    }

    /**
     * Changing this does not refresh the list, so callers must notify the adapter for the old and
     * new rows to be rebound with the right background.
     */
    private int thisPosition;
    public int getthisPosition() {
        return thisPosition;
    }
    public void setThisPosition(int thisPosition) {
        this.thisPosition = thisPosition;
    }

    public void setOnRecyclerViewItemClickListener(OnItemClickListener onItemClickListener){
        this.onRecyclerViewItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view;
        RecViewViewHolder viewViewHolder = null;
        view = LayoutInflater.from(context).inflate(R.layout.layout_group_message,null,false);
        viewViewHolder = new RecViewViewHolder(view);
        return viewViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecViewViewHolder viewViewHolder = (RecViewViewHolder) holder;
        if (viewViewHolder != null){
            viewViewHolder.tv_group_message.setText("" + list.get(position).getMessage());
            // Both branches set a color because holders are reused across positions; without the
            // else branch, a recycled row would keep the highlight.
            if (position==getthisPosition()){
                viewViewHolder.tv_group_message.setBackgroundColor(context.getResources().getColor(R.color.black5));
            } else {
                viewViewHolder.tv_group_message.setBackgroundColor(Color.WHITE);
            }

            // A listener is attached only if one was registered before this row was bound, and the
            // position it reports is captured at bind time.
            if (onRecyclerViewItemClickListener != null){
                viewViewHolder.tv_group_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRecyclerViewItemClickListener.onClick(position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return list != null ? list.size() : 0;
    }

    class RecViewViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_group_message;
        public RecViewViewHolder(View itemView) {
            super(itemView);
            tv_group_message = (TextView) itemView.findViewById(R.id.tv_group_message);
        }
    }

    public interface OnItemClickListener{
        public void onClick(int position);
    }
}
