/*
 * Builds a ListView over five users whose names mix case, a Chinese name and a digit, attaches a
 * SideBar with a bubble TextView, and plays touches down the bar to check which position the list
 * is sent to and what the bubble shows.
 */
package com.brilanex.heartbeat.app.widght;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.brilanex.heartbeat.app.jsonbean.IBaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Touching a letter of the index bar shows it and jumps the friend list to that letter's first user. */
@RunWith(RobolectricTestRunner.class)
public class SideBarTest {
    /**
     * Last position given to the list's setSelection, -1 until the bar calls it.
     */
    private int selected = -1;

    @Test
    public void letterJumpsToFirstUserOfItsSection() {
        Context context = RuntimeEnvironment.getApplication();
        List<IBaseUser> users = new ArrayList<>();
        // Positions: 张三 0, bob 1, Alice 2, ann 3, 9号 4.
        for (String name : new String[]{"张三", "bob", "Alice", "ann", "9号"}) {
            users.add(user(name));
        }
        // setSelection records the position instead of scrolling, so the jump can be asserted.
        ListView list = new ListView(context) {
            @Override
            public void setSelection(int position) {
                selected = position;
            }
        };
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, users));
        TextView bubble = new TextView(context);
        SideBar bar = new SideBar(context, null);
        bar.setListView(list);
        bar.setTextView(bubble);
        bar.layout(0, 0, 20, 270); // 27 letters, 10px each: A..Z then #

        touch(bar, MotionEvent.ACTION_DOWN, 0);   // A: case is ignored, first match wins
        assertEquals(2, selected);
        assertEquals("A", bubble.getText().toString());
        touch(bar, MotionEvent.ACTION_MOVE, 1);   // B
        assertEquals(1, selected);
        // Only 张三 and 9号 don't start with a Latin letter; 张三 at 0 comes first.
        touch(bar, MotionEvent.ACTION_MOVE, 26);  // #: names not starting with a Latin letter
        assertEquals(0, selected);
        touch(bar, MotionEvent.ACTION_MOVE, 25);  // Z: nobody, the list stays where it was
        assertEquals(0, selected);
        assertEquals("Z", bubble.getText().toString());
        touch(bar, MotionEvent.ACTION_UP, 25);
        assertEquals(android.view.View.INVISIBLE, bubble.getVisibility());
    }

    private static void touch(SideBar bar, int action, int letter) {
        long now = SystemClock.uptimeMillis();
        // y is the middle of the letter's 10 px slot, e.g. letter 26 (#) at y 265.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, letter * 10 + 5, 0);
        bar.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Only the nick name matters to the bar here; it doubles as the userId.
     */
    private static IBaseUser user(final String nickName) {
        return new IBaseUser() {
            public String getUserId() { return nickName; }
            public String getHeadIconPath() { return null; }
            public String getNickName() { return nickName; }
            public String getSex() { return "M"; }
            public int getVipId() { return 0; }
        };
    }
}
