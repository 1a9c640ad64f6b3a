/*
 * Callback for footer clicks, receiving an int v and an Object position.
 */
package com.symelio.madapter;

public interface OnFooterClickListener {

    void onFooterClick(int v, Object position);

}
