/*
 * Callback for header clicks, receiving an int v and an Object position.
 */
package com.symelio.madapter;

public interface OnHeaderClickListener {

    void onHeaderClick(int v, Object position);

}
