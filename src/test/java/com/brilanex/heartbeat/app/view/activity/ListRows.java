/*
 * Turns list screens into strings for assertions. pullList takes the inner ListView out of a
 * pull-to-refresh list, either from an activity's decor view or from any root view. of renders
 * each adapter row, and text joins the row's visible TextViews depth-first.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.brilanex.heartbeat.app.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.ArrayList;
import java.util.List;

/** Reads what a list screen shows: each row of its adapter as the text of the row's visible TextViews. */
final class ListRows {
    private ListRows() {
    }

    static ListView pullList(Activity screen) {
        return pullList(screen.getWindow().getDecorView());
    }

    static ListView pullList(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /**
     * Each row is built with a null convertView, so rows that are off screen are read too.
     * Unwrapping a HeaderViewListAdapter keeps header and footer views out of the result. Every
     * TextView adds a trailing space, and the trim then removes the last one, so texts "a" and "b"
     * give "a b".
     */
    static List<String> of(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(text(adapter.getView(i, null, list)).trim());
        }
        return rows;
    }

    /**
     * A view that is not VISIBLE gives the empty string, along with everything under it. A
     * TextView returns its own text without being searched further. Any other non-group view also
     * gives the empty string.
     */
    static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
