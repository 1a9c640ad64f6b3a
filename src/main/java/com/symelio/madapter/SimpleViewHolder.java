package com.symelio.madapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用 ViewHolder：按 id 查找子 view 并缓存，同一个 id 只 findViewById 一次。<br>
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * inflate layoutId（带 parent 的布局参数，不加入 parent）并包成 ViewHolder
     */
    public static SimpleViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new SimpleViewHolder(itemView);
    }

    /**
     * 返回 itemView 中 id 对应的 view，没有时为 null
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
