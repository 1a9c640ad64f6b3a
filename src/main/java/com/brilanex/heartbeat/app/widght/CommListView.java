package com.brilanex.heartbeat.app.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView measured to the full height of its rows, for use as a row of another list. index holds
 * the position of the outer row it belongs to.
 */
public class CommListView extends ListView {

    public int index;

    public CommListView(Context context) {
        super(context);
    }

    public CommListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
