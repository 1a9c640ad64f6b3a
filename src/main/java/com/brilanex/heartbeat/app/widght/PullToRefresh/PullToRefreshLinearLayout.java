/*
 * Implements pull-to-refresh for a LinearLayout whose ScrollView child holds the content. The
 * constructor measures the header once to learn its height and hides it by that amount.
 * onInterceptTouchEvent records each touch-down, then the ScrollView's touch listener onTouch
 * keeps only downward vertical drags and feeds them to calShow, which moves the header and
 * switches mShowType between pull-down and need-release. showRefresh renders each state; the
 * refreshing state calls the listener after one second, and finishRefresh collapses the header
 * again.
 */
package com.brilanex.heartbeat.app.widght.PullToRefresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;

/**
 * Adds a header above the children, kept off screen by negative top padding. Dragging a child
 * ScrollView down from its top reveals the header, and releasing past the threshold starts a
 * refresh.
 */
public class PullToRefreshLinearLayout extends LinearLayout implements OnTouchListener {

    private static final String TAG = "RefreshLinearLayout";

    /**
     * The TYPE_ fields below hold these same values 0 to 3; starting at 3 means the header starts
     * collapsed.
     */
    private int mShowType = 3;// 0.松手刷新,1.滑动中,2.刷新中,3.刷新完成

    /**
     * Counts calShow calls since the last reset, and each touch down resets it. mBeginPos is taken
     * only on the first call.
     */
    private int mPosReset = 0;
    /**
     * Position of the current gesture's touch-down, set in onInterceptTouchEvent; onTouch measures
     * drag distance from it.
     */
    private float mOriginX = 0;
    private float mOriginY = 0;
    /**
     * ScrollView scroll offset at touch-down; a drag counts as a pull only once its downward
     * distance exceeds this, so at scrollY 0 any downward drag counts.
     */
    private float mCurrentHeight = 0;
    private final Handler mHandler = new Handler();

    private int TYPE_NEED_RELEASE = 0;
    private int TYPE_PULL_DOWN = 1;
    private int TYPE_GO_REFRESH = 2;
    private int TYPE_REFRESH_COMPLETE = 3;

    private PullToRefreshListener mListener;

    /**
     * Posted one second after entering the refreshing state; it only notifies the listener, and
     * the header stays open until finishRefresh is called.
     */
    private Runnable mStopRefresh = new Runnable() {
        @Override
        public void run() {
            mListener.PullToRefresh();
        }
    };

    private LayoutInflater mInflater;
    private LinearLayout mLinearLayout;
    private ProgressBar mProgressBar;
    private ImageView mImageView;
    private TextView mTextView;
    private RotateAnimation mRotateOne;
    private RotateAnimation mRotateTwo;
    private ScrollView mScrollView;

    /**
     * Header height measured once in the constructor; it sets both the hidden position and the
     * release threshold.
     */
    private int mLayoutHeight;
    /**
     * Header top padding: -mLayoutHeight hides the header fully, 0 shows it fully.
     */
    private int mDragOffset;
    /**
     * Touch Y that counts as zero pull distance in calShow, fixed on the first calShow call of a
     * gesture.
     */
    private int mBeginPos;
    /**
     * True while the arrow is flipped to the release position, so each rotation runs only when the
     * pull crosses the threshold.
     */
    private boolean bRotate;

    public PullToRefreshLinearLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the XML root's layout params may be missing, hence the
        // fallback below.
        mLinearLayout = (LinearLayout) mInflater.inflate(R.layout.drag_drop_header, null);

        ViewGroup.LayoutParams originParams = mLinearLayout.getLayoutParams();
        if (originParams == null) {
            originParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        Log.d(TAG, "originWidth=" + originParams.width
                + ",originHeight=" + originParams.height);

        int widthSpec = getChildMeasureSpec(0, 0, originParams.width);
        int heightSpec;
        // Heights of zero or less cover MATCH_PARENT and WRAP_CONTENT, which are measured
        // unspecified so the header reports its natural height.
        if (originParams.height <= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(originParams.height,
                    MeasureSpec.EXACTLY);
        }

        mLinearLayout.measure(widthSpec, heightSpec);

        mLayoutHeight = mLinearLayout.getMeasuredHeight();
        // For example a header measuring 120 px gives an offset of -120, and that top padding
        // pushes the whole header above this layout's top edge.
        mDragOffset = -1 * mLayoutHeight;

        Log.d(TAG, "widthSpec=" + widthSpec + ",heightSpec=" + heightSpec);
        Log.d(TAG, "realWidth=" + mLinearLayout.getMeasuredWidth()
                + ",realHeight=" + mLinearLayout.getMeasuredHeight());
        Log.d(TAG, "mLayoutHeight=" + mLayoutHeight + ",mDragOffset="
                + mDragOffset);

        mLinearLayout.setPadding(0, mDragOffset, 0, 0);
        mLinearLayout.invalidate();

        // Index 0 places the header above any children declared in XML.
        addView(mLinearLayout, 0);

        // These lookups find the header's views because the header is now a child of this layout.
        mProgressBar = (ProgressBar) findViewById(R.id.head_progressBar);
        mImageView = (ImageView) findViewById(R.id.head_arrowImageView);
        mTextView = (TextView) findViewById(R.id.head_tipsTextView);

        // mRotateOne flips the arrow from 0 to -180 degrees about its centre and mRotateTwo turns
        // it back; fillAfter keeps the final angle after each 200 ms run.
        mRotateOne = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateOne.setInterpolator(new LinearInterpolator());
        mRotateOne.setDuration(200);
        mRotateOne.setFillAfter(true);

        mRotateTwo = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateTwo.setInterpolator(new LinearInterpolator());
        mRotateTwo.setDuration(200);
        mRotateTwo.setFillAfter(true);
    }

    public void setOnRefreshListener(PullToRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Called when the refresh work is done, to collapse the header and restore the pull prompt.
     */
    public void finishRefresh() {
        mShowType = TYPE_REFRESH_COMPLETE;
        showRefresh();
    }

    private void showRefresh() {
        Log.d(TAG, "mShowType=" + mShowType);
        if (mShowType == TYPE_REFRESH_COMPLETE) {
            mDragOffset = -1 * mLayoutHeight;
            mLinearLayout.setPadding(0, mDragOffset, 0, 0);
            mLinearLayout.invalidate();
            mProgressBar.setVisibility(View.GONE);
            mImageView.clearAnimation();
            mImageView.setVisibility(View.VISIBLE);
            mTextView.setText("轻轻下拉，刷新精彩...");

        } else if (mShowType == TYPE_PULL_DOWN) {

            // The arrow turns back only once, when a pull drops below the threshold after having
            // crossed it.
            if (bRotate) {
                bRotate = false;
                mImageView.startAnimation(mRotateTwo);
                mTextView.setText("轻轻下拉，刷新精彩...");
            }
            mTextView.setText("轻轻下拉，刷新精彩...");
        } else if (mShowType == TYPE_NEED_RELEASE) {
            mImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);
            mImageView.clearAnimation();
            mImageView.startAnimation(mRotateOne);
            mTextView.setText("该放手啦，我要刷新啦...");
        } else if (mShowType == TYPE_GO_REFRESH) {
            // Padding 0 shows the whole header, and the progress bar takes the arrow's place while
            // the refresh runs.
            mDragOffset = 0;
            mLinearLayout.setPadding(0, mDragOffset, 0, 0);
            mLinearLayout.invalidate();
            mProgressBar.setVisibility(View.VISIBLE);
            mImageView.clearAnimation();
            mImageView.setVisibility(View.INVISIBLE);
            mTextView.setText("努力刷新中...");

            mHandler.postDelayed(mStopRefresh, 1000);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only ScrollView children get the touch listener; the touch code reads mScrollView
        // without null checks, so this layout needs a ScrollView child.
        if (child instanceof ScrollView) {
            mScrollView = (ScrollView) child;
            mScrollView.setOnTouchListener(this);
        }
        super.addView(child, index, params);
    }

    private void calShow(float touchY) {
        if (mPosReset <= 0) {
            // The baseline is the touch Y plus 1.5 times the scroll offset; for example touchY 300
            // at scrollY 0 gives mBeginPos 300.
            mBeginPos = (int) (touchY + mScrollView.getScrollY() * 1.5);
        }
        mPosReset++;
        Log.d(TAG, "getScrollY()=" + mScrollView.getScrollY()
                + ",mDragOffset=" + mDragOffset + ",mLayoutHeight="
                + mLayoutHeight);
        // If the content is scrolled while the header is hidden, or a refresh is running, the drag
        // is not a pull: the baseline is dropped so the next call takes a new one, and a pending
        // state is settled.
        if ((mScrollView.getScrollY() != 0 && mDragOffset <= -1 * mLayoutHeight)
                || mShowType == TYPE_GO_REFRESH) {
            mPosReset = 0;
            if (mShowType == TYPE_NEED_RELEASE) {
                bRotate = false;
                mShowType = TYPE_GO_REFRESH;
                showRefresh();
            } else if (mShowType == TYPE_PULL_DOWN) {
                mShowType = TYPE_REFRESH_COMPLETE;
                mDragOffset = -1 * mLayoutHeight;
                mLinearLayout.setPadding(0, mDragOffset, 0, 0);
                showRefresh();
            }

        } else {
            // The header follows half the drag: with a 120 px header the threshold is -80, so a 60
            // px drag gives -90 and stays pull-down, while a 100 px drag gives -70 and needs
            // release.
            int distanceY = (int) ((touchY - mBeginPos));
            Log.d(TAG, "distanceY=" + distanceY + ",getY=" + touchY
                    + ",mBeginPos=" + mBeginPos);
            if (distanceY > 0) {
                mDragOffset = -1 * mLayoutHeight + distanceY / 2;
                Log.d(TAG, "mDragOffset=" + mDragOffset + ",2/3 height="
                        + (-2 * mLayoutHeight / 3));
                mLinearLayout.setPadding(0, mDragOffset, 0, 0);
                if (mDragOffset > -2 * mLayoutHeight / 3) {
                    mShowType = TYPE_NEED_RELEASE;
                    // The arrow flip and release text run only on the first move past the
                    // threshold.
                    if (!bRotate) {
                        bRotate = true;
                        showRefresh();
                    }
                } else {
                    mShowType = TYPE_PULL_DOWN;
                    showRefresh();
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Touch-down is seen here before the ScrollView gets it; origin, baseline counter and
        // scroll snapshot are reset for onTouch and calShow, and super's result is returned, so
        // nothing extra is intercepted.
        if (action == MotionEvent.ACTION_DOWN) {
            mOriginX = ev.getX();
            mOriginY = ev.getY();
            mPosReset = 0;
            mCurrentHeight = mScrollView.getScrollY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        Log.d(TAG, "getAction=" + event.getAction() + ",getScrollY="
                + mScrollView.getScrollY());
        Log.d(TAG, "getX()=" + event.getX() + ",mOriginX=" + mOriginX
                + ",getY()=" + event.getY() + ",mOriginY=" + mOriginY);
        // A mostly horizontal drag is not consumed and goes to the ScrollView.
        if (Math.abs(event.getX() - mOriginX) > Math.abs(event.getY()
                - mOriginY)) {
            return false;
        }
        // Upward or no movement is left to the ScrollView so it scrolls normally.
        if (event.getY() <= mOriginY) {
            return false;
        }
        float currentY = event.getY();
        mDragOffset = (int) (currentY - mOriginY);
        Log.d(TAG, "mOriginY=" + mOriginY + ",currentY=" + currentY + ",mDragOffset="
                + mDragOffset);
        float offsetY = event.getY() - mOriginY;
        Log.d(TAG, "mCurrentHeight=" + mCurrentHeight + ",offsetY=" + offsetY);
        if (action == MotionEvent.ACTION_DOWN) {
            mOriginY = event.getY();
        } else if (mOriginY > 0 && action == MotionEvent.ACTION_MOVE) {
            if (currentY > mOriginY) {
                if (mCurrentHeight < offsetY) {
                    calShow(event.getY());
                    return true;
                }
                // Returning false lets the ScrollView scroll back toward its top before any pull
                // starts.
                return false;
            }
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            // A release after such a pull past the threshold starts a refresh, and a partial pull
            // collapses. A refresh already running is left alone.
            if (mCurrentHeight < offsetY) {
                if (mShowType == TYPE_NEED_RELEASE) {
                    bRotate = false;
                    mShowType = TYPE_GO_REFRESH;
                    showRefresh();
                } else if (mShowType == TYPE_PULL_DOWN) {
                    mShowType = TYPE_REFRESH_COMPLETE;
                    showRefresh();
                }
                return true;
            }
            return false;
        }
        // Other actions, such as cancel, are consumed.
        return true;
    }

}
