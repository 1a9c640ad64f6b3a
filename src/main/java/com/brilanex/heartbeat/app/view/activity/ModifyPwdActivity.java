/*
 * Lets the user set a first password or change an existing one. isFirst comes from the main user's
 * initPwd flag and decides whether the old-password row shows and whether an old password is
 * required. One TextWatcher on all three fields reruns testCanLogin on every edit, which updates
 * the tip text and enables the done button only when every check passes. sendNewPassword repeats
 * the checks and posts DES.md5Pwd hashes of the old and new passwords. On success it clears
 * initPwd, stores the new hash locally under "PWD" and closes the screen. The watchers are removed
 * again in onDestroy.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.DES;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;

import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener{

	/**
	 * True when the main user's initPwd is 1. It hides the old-password row and removes the
	 * old-password requirement from both validation paths.
	 */
	private boolean isFirst ;

	private EditText et_password_cur,et_password_new,et_password_re;

	private Button btn_done;
	private TextChange inputWatch;
	private TextView txt_tip;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// 由窗口绘制系统栏背景
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		isBindeServer = false;
		setContentView(R.layout.activity_set_password);
		super.onCreate(savedInstanceState);	
	}

	@Override
	protected void onDestroy() {
		Log.e("BaseActivity", "onDestroy");
		// Detaches the shared watcher that setListener attached to all three fields.
		et_password_cur.removeTextChangedListener(inputWatch);
		et_password_new.removeTextChangedListener(inputWatch);
		et_password_re.removeTextChangedListener(inputWatch);
		super.onDestroy();
	}

	protected void initControl()
	{
		txt_title =  findViewById(R.id.txt_title);
		txt_title.setText(R.string.passwrod_title);

		txt_tip = 	findViewById(R.id.tv_tip);

		btn_done =  findViewById(R.id.btn_done);

		et_password_cur = findViewById(R.id.et_password_old);
		et_password_new = findViewById(R.id.et_password_new);
		et_password_re = findViewById(R.id.et_password_re);

		// Done starts disabled; testCanLogin enables it only once every check passes.
		UIUtils.setButtonEnabled(context, btn_done, false);
	}

	protected void initView()
	{
		if(isFirst)
		{
			findViewById(R.id.rl_old_password).setVisibility(View.GONE);	
		}
		else
		{
			findViewById(R.id.rl_old_password).setVisibility(View.VISIBLE);	
		}

	}
	protected void initData()
	{
		// SystemConfig.getMainUser() is used directly, so a main user must already be set when
		// this runs.
		isFirst = SystemConfig.getMainUser().getInitPwd() == 1;
	}

	@Override
	protected void setListener() 
	{
		findViewById(R.id.img_back).setOnClickListener(this);
		btn_done.setOnClickListener(this);

		// One watcher instance serves all three fields, so an edit in any of them reruns the whole
		// validation.
		inputWatch = new TextChange();
		et_password_cur.addTextChangedListener(inputWatch);
		et_password_new.addTextChangedListener(inputWatch);
		et_password_re.addTextChangedListener(inputWatch);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_done: 
		{
			sendNewPassword();
			break;
		}
		case R.id.img_back: 
		{
			Utils.finish(this);
			break;
		}

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 回退键
		{
			// A back key-down closes the screen through Utils.finish and consumes the event; a
			// back key-up and all other keys go to super.
			if (event.getAction() == KeyEvent.ACTION_DOWN) 
			{
				Utils.finish(this);
				return true;
			} 
		}
		break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		// Only IME_ACTION_SEND submits; IME_NULL shows a toast, and GO and SEARCH do nothing.
		// Returning true consumes every action, including unhandled ones.
		switch (actionId)
		{
		case EditorInfo.IME_NULL:
		{
			showLongToast("需要输入用户ID或用户名");
		}
		break;
		case EditorInfo.IME_ACTION_GO:
		{
		}
		break;
		case EditorInfo.IME_ACTION_SEARCH:
		{
		}
		break;
		case EditorInfo.IME_ACTION_SEND:
		{
			sendNewPassword();
		}
		break;
		default:
			break;
		}

		return true;
	}

	class TextChange implements TextWatcher{  

		@Override  
		public void afterTextChanged(Editable s) {  
		}  

		@Override  
		public void beforeTextChanged(CharSequence s, int start, int count,  
				int after) {  
		}  

		@Override  
		public void onTextChanged(CharSequence cs, int start, int before, int count) {   

			// Rechecks all three fields on each change, not just the field that was edited.
			testCanLogin();
		}  
	}  

	private void sendNewPassword()
	{
		final String oldPassword = et_password_cur.getText().toString().trim();
		final String password = et_password_new.getText().toString().trim();
		final String passwordRe = et_password_re.getText().toString().trim();

		// Checks run in a fixed order and stop at the first failure: mismatch, empty, length
		// outside 6 to 16, then a missing old password. Values are trimmed, so " abc " and "abc"
		// match, and "abc" entered twice then fails the length check.
		if(!password.equals(passwordRe))
		{
			super.showShortToast(super.getString(R.string.passwrod_tip_no_equals));	    		
			return;
		}

		if(TextUtils.isEmpty(password))
		{
			super.showShortToast(super.getString(R.string.passwrod_tip_is_null));
			return;
		}

		if(password.length() < 6  || password.length() > 16)
		{
			super.showShortToast(super.getString(R.string.passwrod_tip_len_out));
			return;
		}

		if(!isFirst && TextUtils.isEmpty(oldPassword))
		{

			super.showShortToast(super.getString(R.string.passwrod_tip_old_is_null));
			return;
		}
		// When isFirst is true, the old password may be empty and is still hashed and sent as
		// oldPwd.
		RequestParams params = new RequestParams();
		params.put("oldPwd", DES.md5Pwd(oldPassword));
		params.put("newPwd",  DES.md5Pwd(password));

		// The loading dialog is dismissed in all three callbacks: success, failure and timeout.
		super.getLoadingDialog().show();

		netClient.post(HttpAction.ModifyPassword ,params,new HttpResponseCallback() {

			@Override
			public void onResponseSuccess(JSONObject response) {
				// Clearing initPwd makes the next visit treat the user as already having a
				// password, so the old-password row shows. The stored PWD value is the same hash
				// sent as newPwd.
				SystemConfig.getMainUser().setInitPwd(0);

				Utils.putValue(context, "PWD", DES.md5Pwd(password));

				ModifyPwdActivity.super.dismissLoadingDialog( );      			
				Utils.showShortToast(context, "修改成功");
				Utils.finish(ModifyPwdActivity.this);

			}

			@Override
			public void onResponseFailure(String statusCode, String message) {

				ModifyPwdActivity.super.dismissLoadingDialog( );      			

				Utils.showShortToast(getBaseContext(), "提示："+ message);
			}

			@Override
			public void onTimeOut() {
				ModifyPwdActivity.super.dismissLoadingDialog( );      			
				Utils.showShortToast(context, getString(R.string.tip_setting_time_out));

			} 
		});

	}

	/**
	 * Drives the tip and the done button while the user types. Unlike sendNewPassword, it reports
	 * a missing old password first and treats an empty repeat field apart from a mismatch. New
	 * "abcdef" with an empty repeat shows the re-enter hint; with "abcdeg" it shows the mismatch
	 * tip.
	 */
	private   void testCanLogin()
	{
		final String oldPassword = et_password_cur.getText().toString().trim();
		final String password = et_password_new.getText().toString().trim();
		final String passwordRe = et_password_re.getText().toString().trim();

		boolean isTestPass =false;

		if(!isFirst && TextUtils.isEmpty(oldPassword))
		{
			txt_tip.setText(R.string.passwrod_tip_old_is_null);
		}
		else if(TextUtils.isEmpty(password))
		{
			txt_tip.setText(R.string.passwrod_tip_is_null);
		}
		else if(password.length() < 6  || password.length() > 16)
		{
			txt_tip.setText(R.string.passwrod_tip_len_out);
		}
		else if(!password.equals(passwordRe) && passwordRe.length() == 0)
		{
			txt_tip.setText(R.string.passwrod_re_hint);
		}
		else if(!password.equals(passwordRe))
		{
			txt_tip.setText(R.string.passwrod_tip_no_equals);
		}
		else
		{
			isTestPass =true;
		}

		if(isTestPass)
		{
			// INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift as
			// checks pass or fail.
			txt_tip.setVisibility(View.INVISIBLE);
		}
		else
		{
			txt_tip.setVisibility(View.VISIBLE);
		}
		UIUtils.setButtonEnabled(context, btn_done, isTestPass);
	}
}
