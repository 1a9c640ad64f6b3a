/*
 * Shows the signed-in user's VIP status and a panel of privacy toggles, and keeps those toggles in
 * step with the server. At setup, the gender-specific privilege layout is inflated into ll_root.
 * Recursive walks over that layout then make every ToggleButton visible, unchecked and routed to
 * onClick. When the screen becomes visible for a VIP user, readVipSetting fetches the hide
 * settings that check the toggles, plus the remaining days per VIP that fill the two paused-VIP
 * rows. A toggle click is mapped to an operation code and checked against the current VIP id; it
 * is then either posted to the server or undone, with an offer to pay.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.common.VipUtils;
import com.brilanex.heartbeat.app.jsonbean.VipHideSetting;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.dialog.JumpActivityDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * vip 首页
 */
public class VipActivity extends BaseActivity implements View.OnClickListener {

	private TextView txt_hello;
	private TextView txt_time1;
	private RelativeLayout rl_vip2;
	private TextView txt_vip2;
	private TextView txt_time2;
	private RelativeLayout rl_vip3;
	private TextView txt_vip3;
	private TextView txt_time3;

	private LinearLayout ll_root;// 权限设置按钮层

	/**
	 * Remaining days per VIP id, rebuilt from the server's effectTime object on each successful
	 * settings load; it is null until then, and ShowOtherVip only runs after it has been filled.
	 */
	private Map<Integer, Integer> dayMap ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vip_self);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void initControl() {
		txt_title.setText(R.string.vip_btn);
		txt_hello = (TextView) findViewById(R.id.tv_hello);
		txt_time1 = (TextView) findViewById(R.id.tv_deadline1);

		rl_vip2 = (RelativeLayout) findViewById(R.id.rl_vip2);
		txt_vip2 = (TextView) findViewById(R.id.tv_vip2);
		txt_time2 = (TextView) findViewById(R.id.tv_deadline2);
		
		rl_vip3 = (RelativeLayout) findViewById(R.id.rl_vip3);
		txt_vip3 = (TextView) findViewById(R.id.tv_vip3);
		txt_time3 = (TextView) findViewById(R.id.tv_deadline3);
		rl_vip2.setVisibility(View.GONE);
		rl_vip3.setVisibility(View.GONE);
		
		ll_root = (LinearLayout) findViewById(R.id.layout_info);

		// The privilege panel differs by gender; either way it is added under ll_root, so the
		// recursive helpers below reach its toggles.
		if (SystemConfig.getMainUser().isGirl()) {
			View view_privilege = LayoutInflater.from(context).inflate(R.layout.view_privilege_vip_girl, null);
			ll_root.addView(view_privilege);
		} else {
			View view_privilege = LayoutInflater.from(context).inflate(R.layout.view_privilege_vip, null);
			ll_root.addView(view_privilege);
		}
		// All toggles start visible and unchecked, and non-VIP users, for whom readVipSetting
		// never runs, keep them that way.
		setAllButtonState(ll_root, View.VISIBLE);
		setAllButtonDisenbe(ll_root);

	}

	@Override
	protected void initView() {
		int curVip = SystemConfig.getMainUser().getVipId();
		// A VIP id of zero means no VIP; any other id gets a highlighted greeting and an expiry
		// line.
		if (curVip != 0) {

			String vipName = VipUtils.getVipName(context, curVip);
			String info = String.format(getString(R.string.vip_is_vip), vipName);
			SpannableStringBuilder builder = new SpannableStringBuilder(info);
			ForegroundColorSpan yellowSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
			// The span assumes the VIP name starts at offset 3 of the formatted greeting; for a
			// 4-character name it colors characters 3 to 6 (end index 7, exclusive).
			builder.setSpan(yellowSpan, 3, vipName.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
			txt_hello.setText(builder);
			txt_time1.setVisibility(View.VISIBLE);

			// SimpleDateFormat uses the device's default time zone, so the expiry is shown in
			// local time.
			DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String deadlin = String.format(getString(R.string.format_deadline), sdf.format(SystemConfig.getMainUser().getVipEffectTime()));
			txt_time1.setText(deadlin);

		} else {
			txt_hello.setText(R.string.vip_no_vip);
			txt_time1.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-runs initView each time the screen returns, for example from PayActivity, so the VIP
		// name and expiry are re-read; it waits until the base class has set isCreateDone.
		if (isCreateDone) {
			initView();
		}
	}

	@Override
	protected void setListener() {
		txt_back.setOnClickListener(this);
		findViewById(R.id.btn_buy_money).setOnClickListener(this);
		findViewById(R.id.btn_buy_point).setOnClickListener(this);
		// The toggles sit inside the inflated privilege panel, so they are found by walking
		// ll_root rather than looked up by id.
		setAllButtonLinster(ll_root);
	}

	@Override
	public void onClick(View v) {
		int curVip = SystemConfig.getMainUser().getVipId();
		// -1 marks a click that is not on a privacy toggle; only the toggle cases below replace it
		// with an operation code.
		int oprId = -1;
		switch (v.getId()) {
		case R.id.img_back:
			Utils.finish(this);
			break;
		case R.id.btn_buy_money:
			Utils.start_Activity(context, PayActivity.class);
			break;
		case R.id.btn_buy_point: {
			Utils.start_Activity(context, PointShopActivity.class);
		}
			break;

		case R.id.tb_hide_money: {
			oprId = 1;
		}
			break;
		case R.id.tb_hide_visitor: {
			oprId = 2;
		}
			break;
		case R.id.tb_hide_city: {
			oprId = 3;
		}
			break;
		case R.id.tb_hide_watch: {
			oprId = 101;
		}
			break;
		case R.id.tb_hide_rank: {
			oprId = 1001;
		}
			break;
		case R.id.tb_hide_send_gift: {
			oprId = 1002;
		}
			break;
		case R.id.tb_hide_rece_gift: {
			oprId = 1003;
		}
			break;
		}
		// A ToggleButton has already flipped its checked state when onClick runs, so sendVipOff
		// posts the new value; the cast relies on oprId being set only in the toggle cases. When
		// testPermission rejects the code, the toggle is forced off and the pay dialog is shown.
		if (oprId != -1) {
			// 有权限
			if (VipUtils.testPermission(curVip, oprId)) {
				sendVipOff((ToggleButton) v, oprId);
			} else {
				((ToggleButton) v).setChecked(false);
				askJumpToPay();
			}
		}

	}

	@Override
	protected void loadDataOnVisible() {
		// Non-VIP users skip the server read, so their toggles stay as initControl left them.
		if (SystemConfig.getMainUser().getVipId() != 0) {
			readVipSetting();
		}
	}

	private void updataSetting(VipHideSetting setting) {
		((ToggleButton) findViewById(R.id.tb_hide_city)).setChecked(setting.isHideCity());
		((ToggleButton) findViewById(R.id.tb_hide_watch)).setChecked(setting.isHideProtect());
		((ToggleButton) findViewById(R.id.tb_hide_money)).setChecked(setting.isHideCoin());
		((ToggleButton) findViewById(R.id.tb_hide_send_gift)).setChecked(setting.isHideSendPresent());
		((ToggleButton) findViewById(R.id.tb_hide_rece_gift)).setChecked(setting.isHideReceivePresent());
		((ToggleButton) findViewById(R.id.tb_hide_visitor)).setChecked(setting.isHideWhoLookMe());
		((ToggleButton) findViewById(R.id.tb_hide_rank)).setChecked(setting.isHideRank());
	}

	// 显示其他已暂停VIP
	private void ShowOtherVip() {
		rl_vip2.setVisibility(View.GONE);
		rl_vip3.setVisibility(View.GONE);
		int count = 0;
		// Hashtable has no fixed order, so when more than two other VIPs have days left, iteration
		// order decides which two are shown.
		for (int vipId : dayMap.keySet()){
			int day = dayMap.get(vipId);
			// Example: current VIP 1 and dayMap {1=20, 2=0, 3=15}; VIP 1 is skipped, VIP 2 is
			// ignored for having zero days, VIP 3 fills row 2, and row 3 stays hidden.
			if(vipId == SystemConfig.getMainUser().getVipId()){
				continue;
			}
			if(day>0){
				if(count == 0){
					rl_vip2.setVisibility(View.VISIBLE);
					txt_vip2.setText( VipUtils.getVipName(context, vipId)+"(已暂停)");
					txt_time2.setText(String.format(getString(R.string.format_day), day));
				}else if(count == 1){
					rl_vip3.setVisibility(View.VISIBLE);
					txt_vip3.setText( VipUtils.getVipName(context, vipId)+"(已暂停)");
					txt_time3.setText(String.format(getString(R.string.format_day), day));
				}else{
					// There is no row for a third paused VIP, so the loop stops.
					break;
				}
				count++;
			}
		}
	}
	
	// 读取VIP隐私设置
	private void readVipSetting() {
		RequestParams params = new RequestParams();
		getLoadingDialog(getString(R.string.tip_load_refresh)).show();
		netClient.post(HttpAction.VipLoadSetting, params, new HttpResponseCallback() {

			@Override
			public void onResponseSuccess(JSONObject data) {
				dismissLoadingDialog();
				Gson gson = new Gson();
				try {
					// hideSetting arrives as a JSON string that Gson parses into VipHideSetting
					// before the toggles are set from it.
					VipHideSetting setting = gson.fromJson(data.getString("hideSetting"), VipHideSetting.class);
					updataSetting(setting);
					
					JSONObject allVipData = data.getJSONObject("effectTime");
					
					// Each effectTime key and value is read as a string and parsed as an integer,
					// giving a map from VIP id to remaining days.
					dayMap = new Hashtable<Integer, Integer>();
					Iterator<String> iterator = allVipData.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						String value = allVipData.getString(key);
						dayMap.put(Integer.parseInt(key), Integer.parseInt(value));
					}
					ShowOtherVip();
				} catch (JSONException e) {
					// A JSON error only logs here; toggles set before the failure stay set, and
					// the paused rows keep their earlier visibility.
					e.printStackTrace();
				}

			}

			@Override
			public void onResponseFailure(String errorCode, String info) {
				dismissLoadingDialog();
				Utils.showShortToast(context, "提示：" + info);
			}

			protected void onTimeOut() {
				dismissLoadingDialog();
				Utils.showShortToast(context, getString(R.string.tip_setting_time_out));
			};
		});

	}

	// 更新Vip隐私设置
	private void sendVipOff(final ToggleButton button, final int opr) {

		// An empty permission name means there is no server field for this code, so no request is
		// sent.
		String keyName = VipUtils.getPermissionName(opr);
		if (TextUtils.isEmpty(keyName)) {// privilegeValue不正常
			return;
		}
		RequestParams params = new RequestParams();
		// The request carries 1 when the toggle is now checked and 0 when it is unchecked.
		params.put(keyName, button.isChecked() ? 1 : 0);

		getLoadingDialog(getString(R.string.tip_onsetting)).show();

		netClient.post(HttpAction.VipSetOff, params, new HttpResponseCallback() {

			@Override
			public void onResponseSuccess(JSONObject data) {
				dismissLoadingDialog();
				Utils.showShortToast(context, getString(R.string.tip_setting_done));
			}

			@Override
			public void onResponseFailure(String errorCode, String info) {
				dismissLoadingDialog();
				Utils.showShortToast(context, "提示：" + info);
				// Flipping the toggle back undoes the click, so it again shows the value last
				// accepted.
				button.setChecked(!button.isChecked());
			}

			protected void onTimeOut() {
				dismissLoadingDialog();
				Utils.showShortToast(context, getString(R.string.tip_setting_time_out));
				button.setChecked(!button.isChecked());
			};
		});
	}

	/**
	 * Depth-first walk: a ToggleButton is not a ViewGroup, so it reaches the else branch at any
	 * nesting depth; a null root is ignored.
	 */
	private void setAllButtonState(ViewGroup root, int showCode) {
		if (root == null) {
			return;
		}
		int child = root.getChildCount();
		for (int i = 0; i < child; i++) {
			View item = root.getChildAt(i);
			if (item instanceof ViewGroup) {
				setAllButtonState((ViewGroup) item, showCode);
			} else {
				if (item instanceof ToggleButton) {
					item.setVisibility(showCode);
				}
			}
		}
	}

	/**
	 * Same walk as setAllButtonState, registering this activity as each toggle's click listener so
	 * that onClick receives them.
	 */
	private void setAllButtonLinster(ViewGroup root) {
		if (root == null) {
			return;
		}
		int child = root.getChildCount();
		for (int i = 0; i < child; i++) {
			View item = root.getChildAt(i);
			if (item instanceof ViewGroup) {
				setAllButtonLinster((ViewGroup) item);
			} else {
				if (item instanceof ToggleButton) {
					item.setOnClickListener(this);
				}
			}
		}
	}

	/**
	 * Same walk, unchecking every toggle; setChecked does not fire a click listener, so onClick is
	 * not triggered.
	 */
	private void setAllButtonDisenbe(ViewGroup root) {
		if (root == null) {
			return;
		}
		int child = root.getChildCount();
		for (int i = 0; i < child; i++) {
			View item = root.getChildAt(i);
			if (item instanceof ViewGroup) {
				setAllButtonDisenbe((ViewGroup) item);
			} else {
				if (item instanceof ToggleButton) {
					((ToggleButton) item).setChecked(false);
				}
			}
		}
	}
	
	private void askJumpToPay(){
		// Opens a dialog that leads to PayActivity, shown when testPermission rejects a toggle for
		// the current VIP id.
		JumpActivityDialog dialog = new JumpActivityDialog(context, getString(R.string.album_del_comment_ask_novip), getString(R.string.opr_bug), PayActivity.class);
		dialog.show();
	}

}
