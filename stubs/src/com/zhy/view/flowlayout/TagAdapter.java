// Replacement written for this app (com.zhy flowlayout is not served): supplies the tag views and the preselected tags.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final List<T> datas;
    final Set<Integer> preselected = new HashSet<Integer>();
    TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /** Marks these positions selected and redraws the attached layout. */
    public void setSelectedList(Set<Integer> set) {
        preselected.clear();
        if (set != null) preselected.addAll(set);
        if (layout != null) layout.reload();
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
