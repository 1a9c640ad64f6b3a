/*
 * A FrameLayout whose top child (the surface) is dragged left with ViewDragHelper to reveal the
 * first child (the bottom view). mOffset records the surface's position so that a relayout,
 * disabling the swipe, or a tap can restore or close it. computeScroll drives the settle
 * animation. Touches that did not move past the slop are treated as taps: they close an open row
 * or forward an item click to the enclosing AdapterView.
 */
package com.brilanex.heartbeat.app.widght.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * 左滑露出操作按钮的布局。第一个子 view 是底层（如删除按钮，贴右边放），最后一个子 view 是表层，
 * 表层可左拖最多底层的宽度，松手时过半或向左甩则停在打开，否则合上。底层只在露出时可见，
 * 所以合上时点不到它。在 AdapterView 里时，表层上的一次轻点当作列表项点击交给 AdapterView。
 */
public class SwipeLayout extends FrameLayout {

    private final ViewDragHelper mDragHelper;
    /**
     * The distance in pixels a finger must move before a touch counts as a move rather than a tap.
     */
    private final int mTouchSlop;
    private boolean mSwipeEnabled = true;
    //表层当前的左偏移（0 为合上，负数为打开）
    private int mOffset;
    private float mDownX, mDownY;
    /**
     * Set once the touch has passed mTouchSlop in either direction; it decides whether ACTION_UP
     * is a tap.
     */
    private boolean mMoved;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the surface can be captured, and only while swiping is enabled.
                return mSwipeEnabled && child == getSurface();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range lets the helper treat horizontal motion as a drag of the
                // surface.
                return getBottomView().getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps left between −bottomWidth and 0; for example, with width 120, left −150
                // becomes −120 and left 30 becomes 0.
                return Math.max(-getBottomView().getWidth(), Math.min(0, left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mOffset = left;
                // The bottom view is hidden only when the surface is fully closed, so taps cannot
                // reach its buttons then.
                getBottomView().setVisibility(left == 0 ? INVISIBLE : VISIBLE);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int width = getBottomView().getWidth();
                // Any leftward fling opens the row; with no fling it opens past half width. For
                // example, with width 120, an offset of −70 is below −60 and opens, while −50
                // closes. Any rightward fling closes the row.
                boolean open = xvel < 0 || (xvel == 0 && mOffset < -width / 2);
                mDragHelper.settleCapturedViewAt(open ? -width : 0, 0);
                // Starts the redraw loop that computeScroll keeps going until the settle is done.
                invalidate();
            }
        });
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    private View getSurface() {
        return getChildAt(getChildCount() - 1);
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
        // Snaps an open surface straight back to 0 without animation before swiping is turned off.
        if (!enabled && mOffset != 0) {
            getSurface().offsetLeftAndRight(-mOffset);
            mOffset = 0;
            getBottomView().setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Keeps the bottom view hidden from the start, while the surface is closed.
        getBottomView().setVisibility(INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View under = getBottomView();
        // Pins the bottom view to the right edge, in coordinates relative to this layout.
        under.layout(right - left - under.getMeasuredWidth(), under.getTop(), right - left, under.getBottom());
        // A relayout puts the surface back at 0; keep it where it was dragged to.
        getSurface().offsetLeftAndRight(mOffset);
    }

    @Override
    public void computeScroll() {
        // Steps the settle animation and asks for another frame until it finishes.
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While swiping is disabled, children get every touch untouched.
        return mSwipeEnabled && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            // With swiping off, touch handling falls back to FrameLayout's default.
            return super.onTouchEvent(ev);
        }
        // The helper must see every event, including DOWN, so it can track and capture drags.
        mDragHelper.processTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
                if (dx > mTouchSlop || dy > mTouchSlop) {
                    mMoved = true;
                }
                // A sideways drag keeps the list from taking the gesture as a scroll.
                if (dx > mTouchSlop && dx > dy) {
                    // A sideways drag keeps the parent list from treating the gesture as a
                    // vertical scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    // A tap on an open row only closes it; a tap on a closed row counts as an item
                    // click.
                    if (mOffset != 0) {
                        mDragHelper.smoothSlideViewTo(getSurface(), 0, 0);
                        invalidate();
                    } else {
                        performItemClick();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 这里吃掉了按下事件，AdapterView 收不到点击，所以代它调用 performItemClick
     */
    private void performItemClick() {
        View row = this;
        ViewParent parent = getParent();
        // Climbs to the AdapterView's direct child, since getPositionForView expects the row
        // itself.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) parent;
            int position = adapterView.getPositionForView(row);
            // Rows the AdapterView no longer tracks give INVALID_POSITION, and no click is sent
            // for them.
            if (position != AdapterView.INVALID_POSITION) {
                adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
            }
        }
    }
}
