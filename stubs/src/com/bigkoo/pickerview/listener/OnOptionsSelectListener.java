// Replacement written for this app (com.bigkoo.pickerview is not served): the options picker's result callback.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
