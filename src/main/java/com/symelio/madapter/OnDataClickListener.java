/*
 * Callback for data clicks, receiving an int v and an Object position.
 */
package com.symelio.madapter;

public interface OnDataClickListener {

    void onDataClick(int v, Object position);
}
