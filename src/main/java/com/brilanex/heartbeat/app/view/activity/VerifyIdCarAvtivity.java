/*
 * Shows the verification submission layout after reading the image file and isSellWechatId extras
 * from the launching Intent; the other setup hooks do nothing.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.view.BaseActivity;

/**
 * 用户提交认证界面
 */
public class VerifyIdCarAvtivity extends BaseActivity {
	private TextView submit_now_tv;
	private ImageView head_img_iv,self_iv;
	private String IMG_FILE="IMG_FILE";
	private String ImageFile,IsCheck;
	@Override
	protected void initControl() {
		// Either extra is null if the launcher did not supply it; both values are only logged.
		Intent intent=getIntent();
		ImageFile=intent.getStringExtra(IMG_FILE);
		IsCheck=intent.getStringExtra("isSellWechatId");

		Log.d("VVVVVVV","//"+ImageFile+"//"+IsCheck+"//");
		setContentView(R.layout.activity_apply_verify_layout);
	}
	@Override
	protected void initView() {

	}
	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {

	}

}
