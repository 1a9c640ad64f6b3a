/*
 * A fragment page shows either the comments or the likes of one friend-circle entry in a
 * pull-to-refresh list, choosing which from the "pager_num" argument. newInstance stores the
 * arguments, onCreate reads them, and onCreateView inflates the layout once and reuses it
 * afterwards. SetData builds the adapter for the chosen list, so it needs the views bound by
 * onCreateView. Clicks and long clicks are forwarded to the registered Callback only on the
 * comment page.
 */
package com.brilanex.heartbeat.app.view.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.CommentAdpter;
import com.brilanex.heartbeat.app.adpter.PraiseAdpter;
import com.brilanex.heartbeat.app.jsonbean.FriendCircleOne;

public class ListViewPage extends Fragment implements AdapterView.OnItemClickListener {
	// 页的类型，评论、礼物、赞
	public static final int PAGE_COMMENT = 1;
	public static final int PAGE_GIFT = 2;
	public static final int PAGE_PRAISE = 3;

	private Activity ctx;
	private View layout;
	private BaseAdapter mAdapter;
	private int curPage;
	private Callback mCallback;
	private Bundle arg;
	/**
	 * Becomes true once the views are bound, so SetData calls initViews only after txt_NoConent
	 * exists.
	 */
	private boolean isCreateDone = false;
	
	private TextView txt_NoConent;
	private PullToRefreshListView mPullToRefresh;

	private FriendCircleOne mData;

	public void SetItemClickedListener(Callback backFun) {
		this.mCallback = backFun;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		arg = getArguments();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept across view recreation. On reuse it is detached from its old
		// parent, because a view can have only one parent and adding it again would throw.
		if (layout == null) {
			ctx = getActivity();
			// Bundle.getInt returns 0 when the key is missing, and 0 matches no page type.
			curPage = arg.getInt("pager_num");
			layout = ctx.getLayoutInflater().inflate(R.layout.view_listview_pull, null);

			txt_NoConent = (TextView) layout.findViewById(R.id.tv_nocontent);
			mPullToRefresh = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh_list);

	        initViews();
	        setOnListener();
			isCreateDone = true;
		} else {
			// 缓存的view需要判断是否已经被加载过，如果有则需要移除，
			ViewGroup parent = (ViewGroup) layout.getParent();
			if (parent != null) {
				parent.removeView(layout);
			}
		}
		return layout;
	}

	@Override
	public void onDestroy() {
		layout = null;
		ctx = null;
		mAdapter = null;
		mData = null;
		mCallback = null;
		super.onDestroy();
	}

	protected void initViews() {
		// The praise page checks the liked list and every other page checks the comment list. The
		// empty-content text shows when there is no data or the list is empty.
		if ( mData != null && (curPage == PAGE_PRAISE ? mData.getLikedList() : mData.getCommentList()).length > 0 ) {
			txt_NoConent.setVisibility(View.GONE);
		} else {
			txt_NoConent.setVisibility(View.VISIBLE);
		}
	}

	public static ListViewPage newInstance(Bundle args) {
		ListViewPage view = new ListViewPage();
		view.setArguments(args);
		return view;
	}

	private void setOnListener() {
		this.mPullToRefresh.setOnItemClickListener(this);
		this.mPullToRefresh
				.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					// 仅评论页处理长按
					@Override
					public boolean onItemLongClick(AdapterView<?> adapter,
							final View view, final int position, long arg3) {
						// Returning false lets the long press go on to other handlers, while true
						// consumes it.
						if (curPage != PAGE_COMMENT) {
							return false;
						}

						if (mCallback != null) {
							mCallback.longClick(view, position);
						}
						return true;
					}
				});
	}

	public void onItemClick(AdapterView<?> adapter, final View view,
			final int position, long arg3) {
		if (curPage == PAGE_COMMENT && mCallback != null) {
			// curPage is passed as posTab.
			mCallback.click(view, curPage, position);
		}
	}

	public void SetData(final FriendCircleOne data) {
		mData = data;
		if (curPage == PAGE_COMMENT) {
			// Only the comment and praise pages get an adapter.
			mAdapter = new CommentAdpter(ctx, mData, mData.getCommentList(), 0, 0);
			mPullToRefresh.setAdapter(mAdapter);
		} else if (curPage == PAGE_PRAISE) {
			mAdapter = new PraiseAdpter(ctx, mData.getLikedList());
			mPullToRefresh.setAdapter(mAdapter);
		}
		
		if (isCreateDone) {
			initViews();
		}
	}
	
	
	/**
	 * 刷新数据列表
	 */
	public void refreshList(){
		// Does nothing until SetData has created an adapter.
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	public interface Callback {
		void longClick(View v, int position);

		void click(View v, int posTab, int position);
	}
}
