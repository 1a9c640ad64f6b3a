/*
 * Lets the signed-in user edit their nickname and save it to the server. TextChange enables the
 * confirm button only while the field holds 1 to 15 characters. The confirm click and the
 * keyboard's DONE action both lead to saveNickName, which posts the trimmed text and, on success,
 * copies it into the main user held by SystemConfig before closing. initView seeds the field from
 * that same user object.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.User;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;

import org.json.JSONObject;

/**
 * 重命名
 */
public class RenameActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_name;
    private TextView txt_right;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rename);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        txt_right = (TextView) findViewById(R.id.txt_right);
        txt_right.setText(getString(R.string.opr_confirm));
        txt_right.setVisibility(View.VISIBLE);
        
    	et_name = (EditText) findViewById(R.id.et_name);
    }

    @Override
    protected void initView() {
    	User user = SystemConfig.getMainUser();
    	// With no stored nickname the field is left empty and the setting_none hint is shown in
    	// its place.
    	if(user.getNickName() != null){
    		et_name.setText(user.getNickName());
    	}else{
    		et_name.setText("");
    		et_name.setHint(getString(R.string.setting_none));
    	}
    	
    	
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        txt_right.setOnClickListener(this);
        findViewById(R.id.iv_clear).setOnClickListener(this);
        
        et_name.addTextChangedListener(new TextChange());
        et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Every action returns true, so the editor's default handling never runs. Only DONE
            // saves, and only while confirm is enabled; UNSPECIFIED only warns.
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_UNSPECIFIED:
                        showLongToast("不能输入为空");
                        break;
                    case EditorInfo.IME_ACTION_SEARCH:
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                    	if (txt_right.isEnabled())
                    		saveNickName();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_back:
        	Utils.finish(this);
            break;
        	
        case R.id.txt_right:
            saveNickName();
            break;

        case R.id.iv_clear:
        	// Clearing the field fires TextChange, which disables confirm for the now-empty text.
        	et_name.setText("");
		break;
        }
    }
   
    
	/**
     * 保存用户昵称
     */
	private void saveNickName(){
		// The keyboard is hidden and the loading dialog shown before the post. Success closes the
		// screen without dismissing the dialog here, while failure dismisses it and shows the
		// server's info message.
		hideKeyboard();
		RequestParams params = new RequestParams();
		// The text is trimmed before sending, while TextChange measures the untrimmed length: " ab
		// " (4 characters) enables confirm and sends "ab".
		params.put("nickName", et_name.getText().toString().trim());
		getLoadingDialog().show();
		netClient.post(HttpAction.UpataBaseInfo, params, new HttpResponseCallback() {
			@Override
			public void onResponseSuccess(JSONObject data) {
				// 服务器保存成功，本地数据做同步
				SystemConfig.getMainUser().setNickName(et_name.getText().toString().trim());
				Utils.finish(RenameActivity.this);
			}

			@Override
			public void onResponseFailure(String errorCode, String info) {
				dismissLoadingDialog();
				Utils.showShortToast(getBaseContext(), "提示：" + info);
			}
		});
	}

	// 监听文本框中输入的内容
    class TextChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Confirm is allowed for 1 to 15 characters. An empty field or a 16th character
			// disables it, and deleting back to 15 enables it again; UIUtils.setViewEnabled
			// applies the state.
			boolean disable = et_name.getText().length() < 1
			|| et_name.getText().length() > 15;	
			
			UIUtils.setViewEnabled(context ,txt_right, disable ? false : true);
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			
		}
    }
}
