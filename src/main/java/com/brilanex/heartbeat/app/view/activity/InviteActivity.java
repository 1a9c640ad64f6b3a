/*
 * Shows the invite screen: this week's and last week's counts of invited men and women, the user's
 * reward rates, and a three-tab pager of InviteRankPage fragments. onCreate starts a short-link
 * lookup whose result reaches the handler as a what=1 message. The handler stores the link in
 * mShareUrl and reveals btn_invite; showChannelSelect later passes that link to a share dialog.
 * getWeekNum fills the four count fields from the server and then calls initView again to redraw
 * the labels. onActivityResult hands OK results with certain request codes to the QQ SDK listeners
 * held by ShareGridAdapter.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.ShareGridAdapter;
import com.brilanex.heartbeat.app.adpter.ViewpagerGeneralAdapter;
import com.brilanex.heartbeat.app.common.NetUtil;
import com.brilanex.heartbeat.app.common.StringUtil;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.User;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.page.InviteRankPage;
import com.brilanex.heartbeat.app.widght.ShareGridDialog;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	private TextView txt_invite_num,txt_invite_num_last,txt_invite_award;
	private Button btn_invite;

	private ViewPager mViewPager;
	private int currentPage =0 ;
	/**
	 * Weekly invite counts, split by men and women; they stay 0 until getWeekNum's response fills
	 * them, and initView formats them into the two count labels.
	 */
	private int manNum,womenNum,manNumLast,womenNumLast;

	/**
	 * Short share link delivered through handler; it is null until that message arrives, and
	 * showChannelSelect passes it to the share dialog as it is.
	 */
	String mShareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the content view is already in place when
		// the base class's creation code runs.
		setContentView(R.layout.activity_invite);
		super.onCreate(savedInstanceState);

		// Starts the short-link lookup; the result comes back asynchronously as a what=1 message
		// to handler.
		NetUtil.getShortLinkShareUrl(context,handler);

	}

	@Override
	protected void initControl() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setText(getString(R.string.invite));

		txt_right.setVisibility(View.GONE);
		txt_right.setText(getString(R.string.invite_award_rule));

		
		txt_invite_num = findViewById(R.id.tv_invite_num);
		txt_invite_num_last = findViewById(R.id.tv_invite_num_last);
		txt_invite_award = findViewById(R.id.tv_invite_award);
		
		btn_invite = findViewById(R.id.btn_invite);


		mViewPager = findViewById(R.id.view_pager);

		PagerSlidingTabStrip pstsIndicator = findViewById(R.id.tabs);

		List<String> titleName = new ArrayList<String>();
		titleName.add("本周奖励");
		titleName.add("本周人数");
		titleName.add("我邀请的人");

		List<Fragment> fragments = new ArrayList<Fragment>();

		// Builds one InviteRankPage per tab title and passes its tab index (0, 1, 2) as the
		// "InviteSort" argument, so fragments and titles stay in the same order.
		for (int i = 0; i < titleName.size(); i++) 
		{
			Bundle bundle = new Bundle();
			bundle.putInt("InviteSort", i);
			Fragment page =InviteRankPage.newInstance(bundle);
			fragments.add(page);
		}


		mViewPager.setAdapter(new ViewpagerGeneralAdapter(getSupportFragmentManager(), fragments,titleName));

		// Converts 4 dp to pixels for the gap between pages, for example 8 px on a screen with
		// density 2.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		mViewPager.setPageMargin(pageMargin);

		// 绑定 ViewPager 和 TabStrip 
		pstsIndicator.setViewPager(mViewPager);

	}

	@Override
	protected void initView() {
		User mUser = SystemConfig.getMainUser();

		// Runs once at setup and again after each successful getWeekNum response, so the labels
		// first show zeros and then the server counts.
		txt_invite_num.setText(String.format(getString(R.string.format_invite_week), manNum,womenNum));
		txt_invite_num_last.setText(String.format(getString(R.string.format_invite_week_last), manNumLast,womenNumLast));
		
		// Requires at least two rate rows and a non-empty first row before reading [0][0] and
		// [1][0]. Each rate is a fraction scaled to a whole percent and truncated, so 0.325 gives
		// 32.
		if(mUser != null && mUser.getExtensionPercent() != null && mUser.getExtensionPercent().length > 1 && mUser.getExtensionPercent()[0].length > 0)
		{
			int levelOne = (int) (mUser.getExtensionPercent()[0][0]*100);
			int levelTwo = (int) (mUser.getExtensionPercent()[1][0]*100);
			txt_invite_award.setText(String.format(getString(R.string.format_invite_info), levelOne,levelTwo));
		}
		else
		{
			// Without usable rates on the user, the fixed values 32 and 6 fill the format.
			txt_invite_award.setText(String.format(getString(R.string.format_invite_info), 32,6));
			
		}

	}

	@Override
	protected void initData() {

		getWeekNum();
	}

	@Override
	protected void setListener() {
		txt_back.setOnClickListener(this);
		txt_right.setOnClickListener(this);
		mViewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// 获取Button的ID  
		int id = v.getId();  
		switch (id) 
		{  
		case R.id.img_back:
		{
			Utils.finish(this);
		}
		break;

		case R.id.txt_right:
		{
			Utils.start_Activity(InviteActivity.this, WebViewActivity.class
					,new BasicNameValuePair("URL", Constants.StaticResUrl+"staticResource/rule/invite.html")
					,new BasicNameValuePair("Title","邀请规则说明"));
		}
		break;
			
		// The three tag cases move the pager to index 0, 1 or 2, matching the order of the tab
		// titles.
		case R.id.tv_tag1:  
		{
			mViewPager.setCurrentItem(0);
		}break; 

		case R.id.tv_tag2: 
		{
			mViewPager.setCurrentItem(1);
		}break;
		case R.id.tv_tag3:
		{
			mViewPager.setCurrentItem(2);
		}break;    
		}  
	}

	@Override
	protected void onActivityResult( int requestCode,int resultCode, Intent data) {
		// QQ 登录与分享的回调
		if (resultCode == RESULT_OK && (requestCode == 11101 || requestCode == 10102)) 
		{
			// Only OK results with request code 11101 or 10102 go to the adapter's login listener;
			// 10103 or 10104 go to its share listener.
			Tencent.onActivityResultData(requestCode, resultCode, data, ShareGridAdapter.mLoginListener);  
		} 
		else
		{
			if (resultCode == RESULT_OK && (requestCode == 10103 || requestCode == 10104))
			{
				Tencent.onActivityResultData(requestCode, resultCode, data, ShareGridAdapter.mShareListener);  
			}
		}

		// super is called for every result, including those already handed to Tencent.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/************************************************** 分享平台 Start ****************************************************/
	public void showChannelSelect(View view) 
	{	
		// Builds a new dialog on each call, using the current mShareUrl. The image is the user's
		// head icon path joined to the root domain, or the static icon when that path is empty.
		ShareGridDialog shareGridDialog = new ShareGridDialog(this, null);

		shareGridDialog.setUrl(mShareUrl);

		shareGridDialog.setTitle("通过视频认识TA");
		shareGridDialog.setContent("好无聊哦，要不要来一对一视频...");

		if(!StringUtil.isNull(SystemConfig.getMainUser().getHeadIconPath()))
		{
			String url = AddrUtils.getRootURL_Domain()+SystemConfig.getMainUser().getHeadIconPath();
			shareGridDialog.setImgUrl(url);
		}
		else
		{
			shareGridDialog.setImgUrl( Constants.StaticIconUrl);
		}

		shareGridDialog.showInviteWarning();
		shareGridDialog.show();

	}
	/************************************************** 分享平台 End ****************************************************/

	private Handler handler = new Handler()
	{
		// Created as a field while the activity is constructed, so the handler uses that thread's
		// Looper. A what=1 message carries the link under "short_link". Storing the link before
		// revealing btn_invite means the invite button only appears once a URL exists. Other what
		// values are ignored.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1: 
			{
				Bundle bundle = msg.getData();
				mShareUrl = bundle.getString("short_link");
				btn_invite.setVisibility(View.VISIBLE);
				Log.i("BaseActivity", "handleMessage: "+mShareUrl);

			}break;

			default:
				break;
			}

		}

	};

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public void getWeekNum()
	{
		RequestParams params = new RequestParams();

		// Posts with empty params. The response must hold thisWeek and lastWeek objects, each with
		// integer mNum and wNum fields.
		netClient.post(HttpAction.InvitedWeekNum, params,
				new HttpResponseCallback() {

					@Override
					public void onResponseSuccess(JSONObject response) {
						try {

							JSONObject thisJSONObject = response.getJSONObject("thisWeek");	
							manNum = thisJSONObject.getInt("mNum");
							womenNum = thisJSONObject.getInt("wNum");
							
							JSONObject lastJSONObject = response.getJSONObject("lastWeek");	
							manNumLast = lastJSONObject.getInt("mNum");
							womenNumLast = lastJSONObject.getInt("wNum");
							initView();

						} catch (JSONException e) 
						{
							// A missing key stops parsing. Counts already read keep their new
							// values, but initView is skipped, so the labels are not refreshed.
							// For example, without lastWeek, manNum and womenNum change while the
							// screen still shows the old text.
							e.printStackTrace();
						}
					}

					@Override
					public void onResponseFailure(String statusCode, String message) {
						// A failure only shows the server message; the counts and labels stay
						// unchanged.
						Utils.showShortToast(getBaseContext(), "提示："+ message);
					}
		});
	}
}
