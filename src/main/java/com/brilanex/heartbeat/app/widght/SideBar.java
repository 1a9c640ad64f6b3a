/*
 * Draws a vertical A–Z plus # strip split into equal slots. A touch maps its y position to a slot,
 * shows that letter in the hint TextView and scrolls the ListView to the first user in that
 * section. Releasing or cancelling hides the hint. Both the list and the hint view are optional,
 * and each is skipped while it is null.
 */
package com.brilanex.heartbeat.app.widght;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilanex.heartbeat.app.jsonbean.IBaseUser;

/**
 * A-Z 索引条。按住或滑过一个字母时，在 setTextView 给的提示框里显示它，并把 setListView 给的列表
 * 跳到第一个昵称属于该字母的用户（列表项 getItem 为 IBaseUser）。昵称首字符不是英文字母的归入 "#"。
 */
public class SideBar extends View {

    /**
     * 27 slots; '#' is last, so the slot index equals the letter's position in this string.
     */
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private ListView mListView;
    private TextView mDialogText;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setTextView(TextView dialogText) {
        mDialogText = dialogText;
    }

    /**
     * 昵称所属的索引字母：首字符为英文字母时取其大写，否则为 '#'
     */
    static char sectionOf(String nickName) {
        if (nickName == null || nickName.isEmpty()) {
            return '#';
        }
        char c = Character.toUpperCase(nickName.charAt(0));
        // Only ASCII letters count: "bob" maps to 'B', while "ébc" upper-cases to 'É', which falls
        // outside A–Z and maps to '#'.
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    /**
     * 第一个属于 letter 的列表位置，没有时为 -1
     */
    private int positionOf(char letter) {
        // The adapter is read on every call, so a list whose adapter was swapped is searched with
        // its current items.
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null) {
            return -1;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // A linear scan that returns the first match; items that are not IBaseUser never
            // match.
            if (item instanceof IBaseUser && sectionOf(((IBaseUser) item).getNickName()) == letter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mDialogText != null) {
                mDialogText.setVisibility(View.INVISIBLE);
            }
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }
        // For example, with height 540 and y = 100, 100 × 27 / 540 = 5, which gives 'F'.
        int index = (int) (event.getY() * LETTERS.length() / getHeight());
        // Clamped because a finger dragged above or below the view gives an index outside 0–26.
        char letter = LETTERS.charAt(Math.max(0, Math.min(LETTERS.length() - 1, index)));
        if (mDialogText != null) {
            mDialogText.setVisibility(View.VISIBLE);
            mDialogText.setText(String.valueOf(letter));
        }
        if (mListView != null) {
            int position = positionOf(letter);
            // A letter with no users leaves the list where it is.
            if (position >= 0) {
                mListView.setSelection(position);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = (float) getHeight() / LETTERS.length();
        float maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        // Each letter takes 80% of its slot, but no more than 12sp.
        mPaint.setTextSize(Math.min(itemHeight * 0.8f, maxSize));
        // ascent is negative, so this baseline puts the glyph's vertical middle at the centre of
        // its slot.
        float baseline = (itemHeight - mPaint.ascent() - mPaint.descent()) / 2;
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, itemHeight * i + baseline, mPaint);
        }
    }
}
