/*
 * Registers a new account by phone number and SMS code, either with a password or bound to a QQ or
 * WX authorization whose profile JSON arrives in the launching Intent and prefills nickname, sex,
 * city, birthday and avatar. Text watchers and picker callbacks feed into testIsDoneEdit, which
 * enables the register button only when the shared fields sex, birthday and city are set and the
 * inputs pass their length checks. The register button picks a request by which openid field is
 * non-empty. On success the returned user is stored in SystemConfig, credentials are persisted,
 * OpenInstall is told of the registration and the app's WebSocket is started. The screen then
 * waits for a "com.vto.wsstate" broadcast with state 2 before moving on to MainActivity.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.AppContext;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.CityUtil;
import com.brilanex.heartbeat.app.common.DES;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.User;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.widght.SelectPicPopupWindow;
import com.brilanex.heartbeat.app.widght.SelectSexPopupWindow;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Starts disabled in initControl; afterwards only testIsDoneEdit, a failed registration
	 * response or a register click changes its enabled state.
	 */
	private Button btn_register;
	/**
	 * Enabled by TelTextChange only when the phone field holds 11 characters that pass
	 * Utils.isMobileNO; the 60-second countdown also disables it while it runs.
	 */
	private Button btn_sendCode;
	private EditText et_usertel;
	private EditText et_password;
	private EditText et_qq;
	private EditText et_nickname;
	private EditText et_code;	
	private TextView txt_brithday;
	private TextView txt_city;
	private TextView txt_sex;
	private TextView txt_tip_name;

    /**
     * Birthday last chosen in the picker or parsed from the QQ year; initCustomTimePicker opens on
     * it instead of its default date.
     */
    private Calendar lastSelectedDate;
    //时间选择器
    private TimePickerView pvCustomTime;
    //城市选择器
    private OptionsPickerView pvCustionCity;
    //主窗口：拍照，从手机上传。
    private SelectPicPopupWindow menuWindow;
    private SelectSexPopupWindow menuSelSex;
    
	/**
	 * Stored as "level1.level2" text from the city picker or the QQ profile; null until then, and
	 * testIsDoneEdit treats null as incomplete.
	 */
	private String city;
	/**
	 * Held as "yyyy-MM-dd"; null until picked or prefilled from a non-zero QQ year.
	 */
	private String birthday;
	/**
	 * Holds "M" or "W", set by the sex popup or by the QQ/WX gender mapping.
	 */
	private String sex;
	/**
	 * Row positions from the last city picker selection, reused to restore it the next time the
	 * picker opens.
	 */
	private int cityIndex1;
	private int cityIndex2;
	
	//参数传递
	private String QQopenid;
	/**
	 * A non-empty QQopenid also makes back navigation return to LoginActivity instead of
	 * PhoneLoginActivity.
	 */
	private String QQtoken;
	private String QQExpires;	
	
	//微信授权参数
	private String WXOpenid;
	private String WXToken;
	private String WXRefToken;
	
	//渠道编码
	private String installChannelCode;
	//安装ShortID
	private String installShortId;
	
	//头像文件路径
	private String headPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_register);
		
		super.onCreate(savedInstanceState);
		
		//注册WebSocket广播监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vto.wsstate");
		// The receiver must be live before registration finishes, because moving to MainActivity
		// happens only from its broadcast; onStop unregisters it.
		registerReceiver(mWSStateBroadcastReceiver, filter);
        Log.i("BaseActivity", "onCreate: registerReceiver mWSStateBroadcastReceiver");
	}
	
	/**
	 * Looks up the form views and locks the register button until testIsDoneEdit finds every
	 * required input filled.
	 */
	protected void initControl()
	{
		txt_title.setText("注册");
		btn_register = (Button) findViewById(R.id.btn_register);
		et_usertel = (EditText) findViewById(R.id.et_usertel);
		et_password = (EditText) findViewById(R.id.et_password);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_code = (EditText) findViewById(R.id.et_code);
		txt_brithday = (TextView) findViewById(R.id.tv_birthday);
		txt_city = (TextView) findViewById(R.id.tv_city);
		txt_sex = (TextView) findViewById(R.id.tv_sex);
		txt_tip_name = (TextView)findViewById(R.id.tv_tip_name);
		btn_sendCode = (Button)findViewById(R.id.btn_send_code);
        
        UIUtils.setButtonEnabled(context, btn_register, false);
	}
	
	/**
	 * Pushes the current city, birthday and sex values into their labels, then reads the Intent. A
	 * non-empty "QQauth" extra takes precedence over "WXauth". Either one stores its tokens,
	 * prefills the form from the profile JSON and hides the QQ-number and password rows, since
	 * testIsDoneEdit does not require a password in those flows.
	 */
	protected void initView()
	{		
		//展示用户的基本数据
    	UIUtils.setText(context, txt_city, city);
    	UIUtils.setText(context, txt_brithday, birthday);
    	UIUtils.setText(context, txt_sex, sex);
    	
		//读取传递数据
		Intent intent = getIntent();
		
		String qqJsonStr = intent.getStringExtra("QQauth");
		String wxJsonStr = intent.getStringExtra("WXauth");
		
		//发送验证码初始化
		btn_sendCode.setEnabled(false);
		
		if (!TextUtils.isEmpty(qqJsonStr))
		{
			QQopenid = intent.getStringExtra("QQOpenId");
			QQtoken = intent.getStringExtra("QQToken");
			QQExpires = intent.getStringExtra("QQExpires");
			
			parseQQAuth(qqJsonStr);
			
			//QQ授权填写信息隐藏部分控件
			findViewById(R.id.rl_qq).setVisibility(View.GONE);
			findViewById(R.id.rl_pw).setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(wxJsonStr))
		{
			WXOpenid = intent.getStringExtra("WXOpenId");
			WXToken = intent.getStringExtra("WXAccessToken");
			WXRefToken = intent.getStringExtra("WXRefreshToken");
			
			parseWxAuth(wxJsonStr);
			
			//微信授权填写信息隐藏部分控件
			findViewById(R.id.rl_qq).setVisibility(View.GONE);
			findViewById(R.id.rl_pw).setVisibility(View.GONE);
		}
	}

	/**
	 * OpenInstall reports install data through an asynchronous callback, so the channel and
	 * shortId fields can still be null when the user taps register.
	 */
	@Override
	protected void initData() {
		//获取app自动装后的渠道编号
		OpenInstall.getInstall(new AppInstallAdapter() {
			@Override
			public void onInstall(AppData appData) {
				//获取渠道编号
				installChannelCode = appData.getChannel();
				String bindData = appData.getData();

				Log.e("OpenInstall", "getInstall : installData = " + appData.toString());

				try {
					// A malformed JSON payload or a missing "shortId" key throws JSONException; it
					// is logged and installShortId stays unchanged.
					if (!TextUtils.isEmpty(bindData) && bindData.length() > 0) {
						JSONObject jsonObject = new JSONObject(bindData);
						installShortId = jsonObject.getString("shortId");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("OpenInstall", "Not find shortId！！");
				}
			}
		});
	}

	/**
	 * Password and code share TextChange, which only rechecks completeness. The phone field also
	 * gates the send-code button, and the nickname field also drives the length hint.
	 */
	@Override
	protected void setListener() {
		txt_back.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_sendCode.setOnClickListener(this);
		et_usertel.addTextChangedListener(new TelTextChange());
		et_password.addTextChangedListener(new TextChange());
		et_code.addTextChangedListener(new TextChange());
		et_nickname.addTextChangedListener(new NameTextChange());
		findViewById(R.id.rl_birthday).setOnClickListener(this);
		findViewById(R.id.rl_city).setOnClickListener(this);
		findViewById(R.id.rl_sex).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			// The QQ flow returns to LoginActivity; every other case, the WX flow included,
			// returns to PhoneLoginActivity.
			case R.id.img_back:
				if (!TextUtils.isEmpty(QQopenid))
				{
					start_Activity(context, LoginActivity.class);
				} else {
					start_Activity(context, PhoneLoginActivity.class);
				}
				Utils.finish(this);
				break;
			case R.id.btn_register:
				// Checked in order QQ, then WX, then plain, matching the branch initView took when
				// it parsed the Intent.
				if (!TextUtils.isEmpty(QQopenid))
				{
					getQQRegister();
				} else if (!TextUtils.isEmpty(WXOpenid))
				{
					getWXRegister();
				} else
				{
					getRegister();
				}
				break;
			case R.id.btn_send_code:
				 // Runs 60 s in 1 s ticks; with 42,500 ms left the label shows 42 through integer
				 // division. It starts before getPhoneCode runs its own number check, so the
				 // button stays locked for the full minute whether or not a request is sent.
				 CountDownTimer timer = new CountDownTimer(60000, 1000) {
			            @Override
			            public void onTick(long millisUntilFinished) {
			            	btn_sendCode.setEnabled(false);
			            	btn_sendCode.setText("已发送(" + millisUntilFinished / 1000 + ")");
			            }
			            @Override
			            public void onFinish() {
			            	btn_sendCode.setEnabled(true);
			            	btn_sendCode.setText("重新获取");
			            }
			        };
			        timer.start();
				getPhoneCode();
				break;
			case R.id.rl_birthday:
	            hideKeyboard();
	            //时间选择器
	            initCustomTimePicker();
				break;
			case R.id.rl_city:
	            hideKeyboard();
	            // A null CityUtil.getSP() means the city lists are unavailable. The user is sent
	            // to WelcomeActivity and this screen finishes; the unbraced else applies only to
	            // the initCityPicker call.
	            if (CityUtil.getSP() == null)
		        {
	            	Intent intent = new Intent(this, WelcomeActivity.class);
	                startActivity(intent);
	            	Utils.showShortToast(getApplicationContext(), "数据错误，请重试0");
	            	finish();
		        }else
	            //城市选择器
	            initCityPicker();
				break;
			case R.id.rl_sex:
	            hideKeyboard();
	            // A new popup is built on each tap; sexSelectedOnClick dismisses it through this
	            // field.
	            menuSelSex = new SelectSexPopupWindow(context, sexSelectedOnClick);
	    		menuSelSex.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Dismisses the sex popup, then maps the boy and girl rows to "M" and "W"; a click on any
	 * other view only dismisses.
	 */
	private View.OnClickListener sexSelectedOnClick = new View.OnClickListener(){
		public void onClick(View v) {
			menuSelSex.dismiss();
			switch (v.getId()) {
				case R.id.Layout_boy:
					sex = "M";
					UIUtils.setTextForSex(context, txt_sex, sex);
					break;
				case R.id.Layout_girl:
					sex = "W";
					UIUtils.setTextForSex(context, txt_sex, sex);
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the hardware back key the same way as the title-bar back button and consumes the
		// event; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (!TextUtils.isEmpty(QQopenid))
			{
				start_Activity(context, LoginActivity.class);
			} else
			{
				start_Activity(context, PhoneLoginActivity.class);
			}
			Utils.finish(this);
			return true;
		}
	return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		super.onStop();  
		// Unregistering only when finishing keeps the receiver live while the screen is merely
		// stopped, so a connection broadcast arriving in the background still moves the app on.
		if(this.isFinishing())
		{
			if(mWSStateBroadcastReceiver != null)
		    {
		    	unregisterReceiver(mWSStateBroadcastReceiver);
		    }
		}
	}
   
	/**
	 * Expects the keys nickname, gender, province, city, year and figureurl_qq_2. getString throws
	 * on a missing key, which jumps to the catch and leaves every later field unset. The gender
	 * "男" maps to "M"; any other value, including empty, maps to "W".
	 */
	private void parseQQAuth(String str)
	{
		Log.w("QQLogin", "传递进来的数据：" + str);
		try {
			JSONObject jsonObject = new JSONObject(str);
			
			String nickname=jsonObject.getString("nickname");  
	    	UIUtils.setText(context, et_nickname, nickname);
	    	
	        String sexData = jsonObject.getString("gender");
	        
	        if ("男".equalsIgnoreCase(sexData))
        	{
	        	sex = "M";
	        	UIUtils.setTextForSex(context, txt_sex, sex);
        	} else
        	{
        		sex = "W";
        		UIUtils.setTextForSex(context, txt_sex, sex);
        	}

	        String province = jsonObject.getString("province");
	        String cityData = jsonObject.getString("city");
	        // The literal "null" check matters because org.json's getString turns a JSON null
	        // value into the text "null".
	        if (province != null && !TextUtils.isEmpty(province) && !province.trim().equalsIgnoreCase("null") 
	        	&& cityData != null && !TextUtils.isEmpty(cityData) && !cityData.trim().equalsIgnoreCase("null"))
	        {
	        	// For a municipality both levels use the province, so "北京" becomes "北京市.北京市".
	        	// Otherwise "广东" with city "深圳" becomes "广东省.深圳市". The picker indices are not
	        	// updated, so the city picker still opens at its default row.
	        	if (CityUtil.isMunicipality(province))
	        	{
		        	city = province + "市." + province + "市";
	        	}else
	        	{
		        	city = province + "省." + cityData + "市";
	        	}
		        txt_city.setText(city);
	        }
	        //出生年份，"0"表示未设置
	        String birthdayData = jsonObject.getString("year");
	        // A year of "0" means unset. For "1990", birthday becomes "1990-01-01" and
	        // lastSelectedDate is set to that day. If parsing fails, birthday keeps the string but
	        // lastSelectedDate stays unset.
	        if (birthdayData != null && !TextUtils.isEmpty(birthdayData) && !birthdayData.equalsIgnoreCase("0"))
	        {
	        	birthday = birthdayData + "-01-01";
	        	
	            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	            Date date = df.parse(birthday);
	        	lastSelectedDate = Calendar.getInstance();
	        	lastSelectedDate.setTimeInMillis(date.getTime());
		        txt_brithday.setText(birthday);
	        }

    	    //头像
    	    headPath = jsonObject.getString("figureurl_qq_2");
			
		} catch (ParseException px) {
			px.getErrorOffset();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps sex "1" to "M" and every other value to "W". City and birthday are not prefilled, so
	 * the user must pick them before testIsDoneEdit enables registration.
	 */
	private void parseWxAuth(String str)
	{
		Log.w("QQLogin", "传递进来的数据：" + str);
		try {
			JSONObject jsonObject = new JSONObject(str);
			
			String nickname=jsonObject.getString("nickname");  
	    	UIUtils.setText(context, et_nickname, nickname);
	    	
	        String sexData = jsonObject.getString("sex");
	        
	        if ("1".equalsIgnoreCase(sexData))
        	{
	        	sex = "M";
	        	UIUtils.setTextForSex(context, txt_sex, sex);
        	} else
        	{
        		sex = "W";
        		UIUtils.setTextForSex(context, txt_sex, sex);
        	}

    	    //头像
    	    headPath = jsonObject.getString("headimgurl");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests an SMS code for the trimmed phone number; the callbacks only show a toast and
	 * change no activity state.
	 */
	private void getPhoneCode()
	{
        String phoneNub = et_usertel.getText().toString().trim();
        
        if (!Utils.isMobileNO(phoneNub)) {
            Utils.showLongToast(this, "请使用手机号码注册账户！ ");
            return;
        }
        
        RequestParams params = new RequestParams();
        params.put("phoneNumber", phoneNub);
        
        netClient.post(HttpAction.TakePhoneCode, params, new HttpResponseCallback() {
			
			@Override
			public void onResponseSuccess(JSONObject data) {
				
				Utils.showShortToast(getBaseContext(), "请求验证码成功，请注意手机短信，30分钟有效期");
			}
			
			@Override
			public void onResponseFailure(String errorCode, String info) {
				Utils.showShortToast(getBaseContext(), "提示：" + info);
			}
		});
	}
	
    /**
     * Password sign-up. It validates the phone number format and checks that phone, password and
     * code are non-empty. It then shows the loading dialog, disables the button and posts the form
     * to HttpAction.Regedit with the password passed through DES.md5Pwd.
     */
    private void getRegister()
    {
        final String phoneNub = et_usertel.getText().toString().trim();
        final String pwd = et_password.getText().toString().trim();
        final String nickname = et_nickname.getText().toString().trim();
        String code = et_code.getText().toString();

        if (!Utils.isMobileNO(phoneNub)) {
            Utils.showLongToast(this, "请使用手机号码注册账户！ ");
            return;
        }
        if (TextUtils.isEmpty(phoneNub) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(code)) {
            Utils.showLongToast(this, "请填写核心信息！");
            return;
        }
        this.getLoadingDialog("正在注册...  ").show();
        btn_register.setEnabled(false);

        RequestParams params = new RequestParams();
        params.put("phoneNumber", phoneNub);
        params.put("password", DES.md5Pwd(pwd));
        params.put("qq", et_qq.getText().toString().trim());
        params.put("nickName", nickname);
        params.put("city", city);
        params.put("birthday", birthday);
        params.put("sex", sex);
		params.put("inviterId", installShortId);
        
        String phoneCode = et_code.getText().toString().trim();
        
        if (TextUtils.isEmpty(phoneCode))
        {
            Utils.showLongToast(this, "验证码为空，请输入短信验证码！");
            return;
        } else
        {
        	params.put("code", phoneCode);
        }
        
        // On success, setMainUser must run before tokenId and sex are read back and before
        // getChatserive starts. The broadcast receiver also ignores connection events while the
        // main user is null.
        netClient.post(HttpAction.Regedit, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                Utils.putBooleanValue(context, "LoginState", true);
                Utils.putValue(RegisterActivity.this, "phoneNumber", phoneNub);
                // Stores the same DES.md5Pwd value that was sent to the server, not the raw
                // password.
                Utils.putValue(RegisterActivity.this, "PWD", DES.md5Pwd(pwd));

                //解析用户数据
                Gson gson = new GsonBuilder()
					.registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
					.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
					.create();
                // The Gson instance registers TimestampTypeAdapter for Timestamp fields and parses
                // other dates as "yyyy-MM-dd'T'HH:mm:ss.SSSZ".
                SystemConfig.setMainUser(gson.fromJson(data.toString(), User.class));
                
                Utils.putValue(RegisterActivity.this, "tokenId", SystemConfig.getMainUser().getTokenId());
                Utils.putValue(context, "sex", SystemConfig.getMainUser().getSex());

                //绑定邀请关系
				onInviteRelation();
                
               //注册成功后登陆到聊天服务器
                getChatserive(phoneNub, SystemConfig.getMainUser().getTokenId());
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                // Undoes the pre-request UI lock so the user can correct the input and retry.
                dismissLoadingDialog();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
                UIUtils.setButtonEnabled(context, btn_register, true);
            }
        });
    }

    /**
     * QQ-bound sign-up. Instead of a password it sends qqOpenid and the QQ access_token, plus the
     * avatar URL from the profile. After success it persists the QQ token, expiry and openid
     * alongside the login state before parsing the user.
     */
    private void getQQRegister()
    {
        final String phoneNub = et_usertel.getText().toString().trim();
        String nickname = et_nickname.getText().toString().trim();

        if (!Utils.isMobileNO(phoneNub)) {
            Utils.showLongToast(this, "请输入正确的手机号！ ");
            return;
        }
        if (TextUtils.isEmpty(phoneNub)) {
            Utils.showLongToast(this, "请填写核心信息！");
            return;
        }
        
        // Guards against the Intent having carried "QQauth" without the separate openid or token
        // extras.
        if (TextUtils.isEmpty(QQopenid) || TextUtils.isEmpty(QQtoken)) {
            Utils.showLongToast(this, "获取QQ授权信息错误，请稍后再试！");
            return;
        }
        
        this.getLoadingDialog("正在QQ注册...  ").show();
        btn_register.setEnabled(false);
        
        RequestParams params = new RequestParams();
        params.put("phoneNumber", phoneNub);
        params.put("qqOpenid", QQopenid);
        params.put("access_token", QQtoken);
        params.put("qq", et_qq.getText().toString().trim());
        params.put("nickName", nickname);
        params.put("city", city);
        params.put("birthday", birthday);
        params.put("sex", sex);
        params.put("inviterId", installShortId);
        //头像
        params.put("headIconPath", headPath);
        
        String code = et_code.getText().toString().trim();
        
        if (TextUtils.isEmpty(code))
        {
            Utils.showLongToast(this, "验证码为空，请输入短信验证码！");
            return;
        } else
        {
        	params.put("code", code);
        }
        
        netClient.post(HttpAction.Regedit, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                Utils.putBooleanValue(context, "LoginState", true);
                Utils.putValue(context, "phoneNumber", phoneNub);
                //持久化token
                Utils.putValue(context, "QQToken", QQtoken);
                Utils.putValue(context, "QQExpires", QQExpires);
                Utils.putValue(context, "QQOpenId", QQopenid);
                
                //解析用户数据
                Gson gson = new GsonBuilder()
						.registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
						.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
						.create();
                SystemConfig.setMainUser(gson.fromJson(data.toString(), User.class));
                Utils.putValue(context, "sex", SystemConfig.getMainUser().getSex());
                Utils.putValue(RegisterActivity.this, "tokenId", SystemConfig.getMainUser().getTokenId());

				//绑定邀请关系
				onInviteRelation();
                
                //注册成功后登陆到聊天服务器
                getChatserive(phoneNub, SystemConfig.getMainUser().getTokenId());
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                dismissLoadingDialog();
            	Utils.showShortToast(getBaseContext(), "提示：" + info);
                UIUtils.setButtonEnabled(context, btn_register, true);
            }
        });
    }
    
    /**
     * WX-bound sign-up, parallel to getQQRegister. It sends wxOpenid and the WX access token, and
     * after success persists the access token, refresh token and openid.
     */
    private void getWXRegister()
    {
        final String phoneNub = et_usertel.getText().toString().trim();
        String nickname = et_nickname.getText().toString().trim();

        if (!Utils.isMobileNO(phoneNub)) {
            Utils.showLongToast(this, "请输入正确的手机号！ ");
            return;
        }
        if (TextUtils.isEmpty(phoneNub)) {
            Utils.showLongToast(this, "请填写核心信息！");
            return;
        }
        
        // The refresh token is not checked here; a missing one is still persisted as whatever the
        // Intent held.
        if (TextUtils.isEmpty(WXOpenid) || TextUtils.isEmpty(WXToken)) {
            Utils.showLongToast(this, "获取微信授权信息错误，请稍后再试！");
            return;
        }
        
        this.getLoadingDialog("正在微信注册...  ").show();
        btn_register.setEnabled(false);
        
        RequestParams params = new RequestParams();
        params.put("phoneNumber", phoneNub);
        params.put("wxOpenid", WXOpenid);
        params.put("access_token", WXToken);
        params.put("qq", et_qq.getText().toString().trim());
        params.put("nickName", nickname);
        params.put("city", city);
        params.put("birthday", birthday);
        params.put("sex", sex);
        params.put("inviterId", installShortId);
        //头像
        params.put("headIconPath", headPath);
        
        String code = et_code.getText().toString().trim();
        
        if (TextUtils.isEmpty(code))
        {
            Utils.showLongToast(this, "验证码为空，请输入短信验证码！");
            return;
        } else
        {
        	params.put("code", code);
        }
        
        netClient.post(HttpAction.Regedit, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                Utils.putBooleanValue(context, "LoginState", true);
                Utils.putValue(context, "phoneNumber", phoneNub);
                //持久化token
                Utils.putValue(context, "WXAccessToken", WXToken);
                Utils.putValue(context, "WXRefreshToken", WXRefToken);
                Utils.putValue(context, "WXOpenId", WXOpenid);
                
                //解析用户数据
                Gson gson = new GsonBuilder()
						.registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
						.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
						.create();
                SystemConfig.setMainUser(gson.fromJson(data.toString(), User.class));
                Utils.putValue(RegisterActivity.this, "tokenId", SystemConfig.getMainUser().getTokenId());
                Utils.putValue(context, "sex", SystemConfig.getMainUser().getSex());

				//绑定邀请关系
				onInviteRelation();

                //注册成功后登陆到聊天服务器
                getChatserive(phoneNub, SystemConfig.getMainUser().getTokenId());
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                dismissLoadingDialog();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
                UIUtils.setButtonEnabled(context, btn_register, true);
            }
        });
    }
    
    /**
     * Starts the app-wide WebSocket with the phone number and server token; the result comes back
     * only as a "com.vto.wsstate" broadcast handled by mWSStateBroadcastReceiver.
     */
    private void getChatserive(String userName, String token)
    {
        this.getLoadingDialog("登录到聊天服务器...").show();
        ((AppContext)getApplication()).initWebSocket(userName, token);
    }

	//绑定邀请关系
    private void onInviteRelation() {
        //当被邀请的新用户在应用注册时调用，绑定邀请关系
        OpenInstall.reportRegister();
    }

    /**
     * Opens MainActivity with a push-up transition and finishes this screen.
     */
    private void initUserList() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        finish();
    }

    /**
     * Calendar months are zero-based, so set(2000, 1, 1) is 1 February 2000. The range runs from 1
     * February 1950 to 1 February 2000, and the picker opens at the upper bound unless
     * lastSelectedDate is set. The later fields of each Calendar keep the current time of day.
     */
    public void initCustomTimePicker() {
    	
    	
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        selectedDate.set(2000, 1, 1);
        
        if (lastSelectedDate != null)
        {
        	// Aliases the field rather than copying it; the picker receives the same Calendar
        	// object.
        	selectedDate = lastSelectedDate;
        }
        
        Calendar startDate = Calendar.getInstance();
        startDate.set(1950, 1, 1);
        
        Calendar endDate = Calendar.getInstance();
        endDate.set(2000, 1, 1);
        
        //时间选择器
        pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            // Formats the chosen day, replaces lastSelectedDate with a fresh Calendar and rechecks
            // completeness so the register button can be enabled.
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                birthday = sdf.format(date);
                lastSelectedDate = Calendar.getInstance();
                lastSelectedDate.setTimeInMillis(date.getTime());
		        txt_brithday.setText(birthday);
		        
		        testIsDoneEdit();
            }
        })
                .setDate(selectedDate)// 初始选中日期
                .setRangDate(startDate, endDate)// 起始终止年月日设定
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData makes the picker deliver its current date to
                                // onTimeSelect; dismiss alone, as on cancel, discards the choice.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setTitleText("选择生日")
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年","月","日","时","分","秒")
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false)                
                .setDividerColor(0xFF24AD9D)
                .build();
        pvCustomTime.show();
    }

    /**
     * Builds a two-level picker from CityUtil.getSP(). A selection stores both row indices and
     * sets city to the level-one text, a dot and the level-two entry, then rechecks completeness.
     */
    private void initCityPicker() {
        pvCustionCity = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
            	cityIndex1 = options1;
            	cityIndex2 = options2;
            	// The level-two list is indexed first by the level-one row, so options2 only has
            	// meaning within the province chosen by options1.
            	city = CityUtil.getSP().getItemLv1().get(options1).getPickerViewText() + "." + CityUtil.getSP().getItemLv2().get(options1).get(options2);
            	txt_city.setText(city);
                testIsDoneEdit();
            }
        })

                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        
        pvCustionCity.setPicker(CityUtil.getSP().getItemLv1(), CityUtil.getSP().getItemLv2());//二级选择器
        
        // The previous selection is restored only when both indices are non-zero; a pick in the
        // first row of either column reopens at the default position.
        if (cityIndex1 != 0 && cityIndex2 != 0)
        {
        	pvCustionCity.setSelectOptions(cityIndex1, cityIndex2);
        }
        pvCustionCity.show();
    }
    
    /**
     * Recomputes the register button state from scratch on every call. Requirements: sex, birthday
     * and city non-null; trimmed phone, nickname and password each longer than one character;
     * trimmed code exactly six characters. In a QQ or WX flow the password is skipped, so an
     * 11-digit phone, code "123456", nickname "ab" and all three picks enable the button with the
     * password row hidden and empty.
     */
    private void testIsDoneEdit()
    {
    	Log.w("testIsDoneEdit", "sex:" + sex + " birthday:" + birthday + " city:" + city);
    	
    	boolean isInfoDone = true;
    	
    	if (sex == null ||
    		birthday == null || 
    		city == null
    		)
    	{
    		isInfoDone = false;
    	}
    	
    	boolean isPhone = false;
    	
    	// Only length is tested here; the register methods check the number format again with
    	// Utils.isMobileNO.
    	if (et_usertel.getText().toString().trim().length() > 1)
        {
    		isPhone = true;
        }
    	
    	boolean isCode = false;
    	
    	if (et_code.getText().toString().trim().length() == 6)
        {
    		isCode = true;
        }
    	
    	boolean isInputName = false;
    	
    	if (et_nickname.getText().toString().trim().length() > 1)
        {
    		isInputName = true;
        }
    	
    	boolean isPassword = false;
    	
    	if (et_password.getText().toString().trim().length() > 1)
        {
    		isPassword = true;
        }
    	
    	Log.w("testIsDoneEdit", "isInfoDone:" + isInfoDone 
    			+ " isPhone:"+isPhone 
    			+ " isInputName:"+isInputName 
    			+ " isPassword:"+isPassword);
    	
    	boolean isOk = false;
    	
    	boolean isAuth = false;
    	
    	if (!TextUtils.isEmpty(QQopenid) || !TextUtils.isEmpty(WXOpenid))
        {
			//QQ或微信授权登录，无需密码
    		isAuth = true;
        }
    	
    	if (isAuth)
    	{
    		if (isInfoDone && isPhone && isInputName && isCode)
    		{
    			isOk = true;
    		}
    	} else
    	{
    		if (isInfoDone && isPhone && isInputName && isCode && isPassword)
    		{
    			isOk = true;
    		}
    	}
    	
    	UIUtils.setButtonEnabled(context, btn_register, isOk);
    }
    
    /**
     * Re-evaluates the phone field on every change, whichever field it is attached to, using the
     * same rules as TelTextChange.
     */
    class CodeTextChange implements  TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
        	String phone = et_usertel.getText().toString();
        	if (phone.length() == 11)
        	{
        		if (Utils.isMobileNO(phone))
        		{
        			testIsDoneEdit();
        			btn_sendCode.setEnabled(true);
        		} else
        		{
        			et_usertel.requestFocus();
	                Utils.showLongToast(context, "请输入正确的手机号码！");
	                btn_sendCode.setEnabled(false);
        		}
        	}else
			{
				testIsDoneEdit();
				btn_sendCode.setEnabled(false);
			}
        }


        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    
    /**
     * Rechecks completeness on each edit of the password or code field.
     */
    class TextChange implements  TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
        	testIsDoneEdit();
        }


        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    
    /**
     * Shows a counter against an 8-character limit: "abc" gives "3/8个字内" in black, while 1 or 9 or
     * more trimmed characters turn it red. It only colours the hint; testIsDoneEdit requires just
     * more than one character and sets no upper limit.
     */
    class NameTextChange implements  TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
        	testIsDoneEdit();
        	txt_tip_name.setVisibility(TextView.VISIBLE);
            int curLen = et_nickname.getText().toString().trim().length();
            String info = String.format("%d/%d个字内", curLen, 8);
            txt_tip_name.setText(info);
        	
        	if (curLen >= 2 && curLen <= 8) {
            	txt_tip_name.setTextColor(Color.BLACK);
            } else {
            	txt_tip_name.setTextColor(Color.RED);
            }
        }


        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    
    /**
     * At exactly 11 characters a valid number rechecks completeness and enables send-code. An
     * invalid one refocuses the field, shows a toast and disables the button without a recheck.
     * Any other length rechecks and disables send-code.
     */
    class TelTextChange implements  TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
        	String phone = et_usertel.getText().toString();
        	if (phone.length() == 11)
        	{
        		if (Utils.isMobileNO(phone))
        		{
        			testIsDoneEdit();
        			btn_sendCode.setEnabled(true);
        		} else
        		{
        			et_usertel.requestFocus();
	                Utils.showLongToast(context, "请输入正确的手机号码！");
	                btn_sendCode.setEnabled(false);
        		}
        	}else
			{
				testIsDoneEdit();
				btn_sendCode.setEnabled(false);
			}
        }


        @Override
        public void afterTextChanged(Editable s) {
        }
    }
 
    
    /*
     * 定义一个BroadcastReceiver监听WebSocket状态
     */
    private BroadcastReceiver mWSStateBroadcastReceiver = new BroadcastReceiver() {
 
        // Reacts only to the "com.vto.wsstate" action with state 2; a missing "state" extra reads
        // as -1 and is ignored. Nothing happens before a registration has stored the main user. A
        // white-listed user goes straight to MainActivity. A user for whom isGirl is true stays
        // here in an unsupported area, with the device code uploaded and the loading dialog
        // dismissed, and otherwise goes on. Everyone else goes to MainActivity.
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取Action
            String action = intent.getAction();
            int state = intent.getIntExtra("state",-1);
            if(SystemConfig.getMainUser() == null) return;
            //状态2：连接已建立
            if ("com.vto.wsstate".equalsIgnoreCase(action) 
            		&& state == 2)
            {
            	if (SystemConfig.getMainUser().inWhiteList())
            	{
            		//白名单，直接进入
        			//不管是不是大神、不管在不在限定区域都不用查看，直接进入主界面列表
        			Intent inten = new Intent(RegisterActivity.this, MainActivity.class);
        			startActivity(inten);
        			Utils.finish(RegisterActivity.this);
            	} else if (SystemConfig.getMainUser().isGirl())
                {
                	//大神身份
        			if (Utils.isUnsurportArea(context))
                	{
                		//限定区域
        				Utils.uploadDeviceCode(context, netClient);
                		dismissLoadingDialog();
                	} else
                	{
                		//不在限定区域内，直接进入主界面列表
            			Intent inten = new Intent(RegisterActivity.this, MainActivity.class);
            			startActivity(inten);
            			Utils.finish(RegisterActivity.this);
                	}
                } else
                {
        			//普通用户直接进入主界面列表
        			Intent inten = new Intent(RegisterActivity.this, MainActivity.class);
        			startActivity(inten);
        			Utils.finish(RegisterActivity.this);
                }
            }
        }
    };
}
