/*
 * Shows a pull-to-refresh list of chat records through MessageAdapter, with a back button that
 * closes the screen. initData loads the record for user id "3" from ChatRecordsMgr, and
 * initControl builds the adapter from mData. The pull-down and pull-up refresh callbacks have
 * empty bodies.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.MessageAdapter;
import com.brilanex.heartbeat.app.chat.ChatRecordUser;
import com.brilanex.heartbeat.app.chat.ChatRecordsMgr;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.view.BaseActivity;

import java.util.Random;

public class NotificationActivity extends BaseActivity implements View.OnClickListener{
	private PullToRefreshListView mPullListView;
	 
    private MessageAdapter mAdapter;
    private ChatRecordUser mData;
    
    protected void onCreate(Bundle savedInstanceState) 
    {
    	setContentView(R.layout.activity_list_pull);
        super.onCreate(savedInstanceState);
    }
    
    protected void initControl() 
	{
		txt_back.setVisibility(View.VISIBLE);

		txt_title.setText(getString(R.string.cash_record_title));
		mPullListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        // The adapter gets mData as it is when this line runs. mData is assigned only in initData,
        // so the adapter sees the record only if initData has already run.
        mAdapter = new MessageAdapter(context,mData);
        mPullListView.setAdapter(mAdapter);
	}

	protected void initView() {

	}
	protected void initData() 
	{
		// Looks up the stored chat record for the fixed user id "3" from the shared records
		// manager.
		mData = ChatRecordsMgr.getSP().findRecordForUserId("3");

		 int initNum = new Random().nextInt(5);
		 	for (int i = 0; i < initNum; i++) 
			{
			}
	}

	protected void setListener() 
	{
		txt_back.setOnClickListener(this);
		img_right.setOnClickListener(this);
		
        // Set a listener to be invoked when the list should be refreshed.
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() 
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
            {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
            {
            }

        });
	}
	
	
	public void onClick(View v) 
	{
		// Only img_back is handled; clicks from other views, such as img_right, fall through and
		// do nothing.
		switch (v.getId())
		{
			case R.id.img_back:
			{
				Utils.finish(this);
				break;
			}
		}
	}
}
