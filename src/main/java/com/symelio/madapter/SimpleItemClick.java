/*
 * Callback receiving the clicked item's model, the clicked view's id and the item's position.
 */
package com.symelio.madapter;

public interface SimpleItemClick<T> {

    void onItemClick(T itemModel, int clickViewId, int position);
}
