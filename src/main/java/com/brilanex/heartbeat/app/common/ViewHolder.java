/*
 * Caches a list item's child views in a SparseArray stored as the item view's tag, so findViewById
 * runs once per id for each item view.
 */
package com.brilanex.heartbeat.app.common;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项控件缓存：查到的子控件存在convertView的tag里，复用时不再findViewById
 */
public class ViewHolder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The tag must be empty or this cache; any other tag object fails this cast.
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
