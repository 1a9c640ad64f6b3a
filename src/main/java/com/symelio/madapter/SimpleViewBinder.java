/*
 * Base binder whose holders are inflated from the single layout given by getLayoutId. Subclasses
 * bind data and can wire child views with addOnClick, which forwards the item, the clicked view's
 * id and the position to the listener from setItemClick. It also finds a view's hosting Activity
 * and can hide a row by collapsing its size.
 */
package com.symelio.madapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @param <T> your pojo data, the model type bound by this binder
 */
public abstract class SimpleViewBinder<T> extends ViewHolderProvider<T, SimpleViewHolder> {
    SimpleItemClick itemClick;

    @Override
    protected SimpleViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        SimpleViewHolder holder = SimpleViewHolder.createViewHolder(parent.getContext(), parent, getLayoutId());
        return holder;
    }

    /**
     * 创建 vh 时 inflate 的布局 id
     */
    protected abstract int getLayoutId();

    /**
     * Unwraps ContextWrapper layers until an Activity is found, and returns null once it reaches a
     * context that is not a wrapper.
     */
    public static Activity getContext(View view){
        Context context = view.getContext();
        while(context instanceof ContextWrapper){
            if     (context instanceof Activity){
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * Returns this for chaining; passing null makes addOnClick do nothing.
     */
    public SimpleViewBinder setItemClick(SimpleItemClick itemClick){
        this.itemClick = itemClick;
        return this;
    }


    /**
     * 给 view 设置点击监听，点击时以 view 的 id 回调 itemClick
     */
    protected void addOnClick(final T item, final View v, final int position) {
        // The listener keeps the item and position from bind time, so call this again on each
        // rebind so that a recycled view reports its new row.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOnClick(item, v.getId(), position);
            }
        });
    }

    protected void addOnClick(T item, int v, int position) {
        if (itemClick != null){
            itemClick.onItemClick(item, v, position);
        }
    }



    /**
     * 设置根 view 显示或隐藏，隐藏时宽高置 0
     */
    public void setVisibility(SimpleViewHolder mHolder, boolean visible) {
        // The cast requires the root view to already carry RecyclerView.LayoutParams.
        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) mHolder.itemView.getLayoutParams();
        if (visible) {
            param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            param.width = RecyclerView.LayoutParams.MATCH_PARENT;
            mHolder.itemView.setVisibility(View.VISIBLE);
        } else {
            mHolder.itemView.setVisibility(View.GONE);
            param.height = 0;
            param.width = 0;
        }
        // Setting the params again makes the view apply the changed size.
        mHolder.itemView.setLayoutParams(param);
    }

}
