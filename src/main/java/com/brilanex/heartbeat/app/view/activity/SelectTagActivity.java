/*
 * Lets the user pick tags from a fixed list in one of two modes chosen by the selectMarkType
 * extra: chat topics (gambit) or personality (nature). initData loads the candidate strings into
 * mVals, and initView marks the ones already stored on the main user. Each tag click updates the
 * count in the title and enables saving only for one to five picks. Saving joins the chosen
 * strings with a full-width comma, posts them under the mode's field, writes the same string back
 * to the main user and closes.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.dialog.WarnTipDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class SelectTagActivity extends BaseActivity implements View.OnClickListener{
	// 返回界面类型
	public static final int SELECT_TYPE_CHAT_TAG = 0;
	public static final int SELECT_TYPE_NATURE = 1;
	
	
	/**
	 * One of the SELECT_TYPE_ constants. It picks the strings, the candidate list, and which user
	 * field is read and saved.
	 */
	private int showType;
	private List<String> mVals;
	private TagFlowLayout tag_selected;
	private TextView txt_right;
	/**
	 * Joined tag string kept in a field so the success callback stores on the main user exactly
	 * what was posted.
	 */
	private String selectedTags;
	private WarnTipDialog Tipdialog;
	/**
	 * Set by any tag click; with no clicks, back and save both close without posting.
	 */
	private boolean isOpre = false;
	private TagAdapter mAdapter;

	// resource
	private String strTitle;
	private String strNoSelect;
	private String strSelectNo;
	private String strSelectMax;
	private String strNoSaveTip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read first in onCreate, before the layout is set and super.onCreate runs. Any value
		// other than SELECT_TYPE_NATURE is treated as chat tags.
		showType = getIntent().getIntExtra("selectMarkType", SELECT_TYPE_CHAT_TAG);
		setContentView(R.layout.activity_select_tag);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initControl() {

		if(showType == SELECT_TYPE_NATURE){
			strTitle = getString(R.string.info_nature);
			strNoSelect = getString(R.string.info_nature_no);
			strSelectNo = getString(R.string.select_nature_no);
			strSelectMax = getString(R.string.select_nature_max);
			strNoSaveTip = getString(R.string.select_nature_save);
		}else{
			strTitle = getString(R.string.info_tag);
			strNoSelect = getString(R.string.info_tag_no);
			strSelectNo =getString(R.string.select_tag_no);
			strSelectMax = getString(R.string.select_tag_max);
			strNoSaveTip = getString(R.string.select_tag_save);
		}
		
		txt_right = (TextView) findViewById(R.id.txt_right);
		txt_right.setText(getString(R.string.opr_save));
		txt_right.setVisibility(View.VISIBLE);

		tag_selected = (TagFlowLayout) findViewById(R.id.id_flowlayout);

		
	    mAdapter = new TagAdapter<String>(mVals) {
			@Override
			public View getView(FlowLayout parent, int position, String s) {
				TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tv, parent, false);
				tv.setText(s);
				return tv;
			}
		};
		tag_selected.setAdapter(mAdapter);
	}

	@Override
	protected void initView() {
        
        // Without a main user the method returns before preselecting any tag or setting the title.
        if(SystemConfig.getMainUser() == null){
        	showLongToast(R.string.tip_no_login);
        	return;
        }
        Set<Integer> list = new HashSet<Integer>();
        // 处理服务器标签ID，并显示已经选择的而标签
        if(showType == SELECT_TYPE_NATURE){
            if(SystemConfig.getMainUser().getNature() != null){
            	// Stored tags are split on the same full-width comma that getTags joins with. Each
            	// is mapped to its position in mVals, and names not in the list are dropped: with
            	// mVals [A, B, C] and a stored "A，D，C", the selection becomes {0, 2}.
            	String[] strArray = SystemConfig.getMainUser().getNature().split("，");
            	for(String str : strArray){
            		int idx = mVals.indexOf(str);
            		if(idx != -1){
            			list.add(idx);
            		}
            	}
            }
            
        }else{
        	if(SystemConfig.getMainUser().getGambit() != null){
        		String[] strArray = SystemConfig.getMainUser().getGambit().split("，");
        		for(String str : strArray){
        			int idx = mVals.indexOf(str);
        			if(idx != -1){
        				list.add(idx);
        			}
        		}
        	}
        }
        
		mAdapter.setSelectedList(list);
		// strTitle is filled with the count and the limit 5; the example above passes 2 and 5.
		txt_title.setText(String.format(strTitle, list.size(), 5));
		
	}

	@Override
	protected void initData() {
		mVals = new ArrayList<String>();
		if(showType == SELECT_TYPE_NATURE){
			mVals.addAll(DataConfig.getInstance().getNatureList());
		}else{
			mVals.addAll(DataConfig.getInstance().getChatTagList());
		}
	}

	@Override
	protected void setListener() {
		txt_back.setOnClickListener(this);
		txt_right.setOnClickListener(this);

		tag_selected.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				// Zero picks or more than five disable and gray the save button with a toast; one
				// to five enable it in white. A sixth pick gives count 6 and disables saving until
				// a tag is removed.
				int count = tag_selected.getSelectedList().size();
				txt_title.setText(String.format(strTitle, count, 5));
				if (count == 0) {
					Toast.makeText(context, strSelectNo, Toast.LENGTH_SHORT).show();
					txt_right.setEnabled(false);
					txt_right.setTextColor(getResources().getColor(R.color.gray));
				}else if(count > 5){
					Toast.makeText(context, strSelectMax, Toast.LENGTH_SHORT).show();
					txt_right.setEnabled(false);
					txt_right.setTextColor(getResources().getColor(R.color.gray));
				}else {
					txt_right.setEnabled(true);
					txt_right.setTextColor(getResources().getColor(R.color.white));
				}
				isOpre = true;
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// After any tag click, back opens a warning dialog offering 保存 and 不保存, with onclick
			// registered as its OK listener. With no changes it just closes.
			if(isOpre){
				Tipdialog = new WarnTipDialog(context, strNoSaveTip);
				Tipdialog.setOkButtonText("保存");
				Tipdialog.setCancelButtonText("不保存");
				Tipdialog.setBtnOkLinstener(onclick);
				Tipdialog.show();
			}else{
				ExitNoSave();
			}
			break;

		case R.id.txt_right: // 保存按钮
			// Saving with no tag clicks skips the request and only closes.
			if(isOpre){
				ExitAndSave();
			}else{
				ExitNoSave();
			}
			break;
		}
	}
	
	private DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			// A which of 0 closes without saving and 1 saves. The dialog is dismissed in every
			// case, and any other value only dismisses it.
			if(which == 0){
				ExitNoSave();
			}else if(which == 1){
				ExitAndSave();
			}
			Tipdialog.dismiss();
		}
	};
	
	private String getTags(){
		// Indices in the selected set are mapped back through mVals and joined with '，' in the
		// set's iteration order. {0, 2} over [A, B, C], iterated as 0 then 2, gives "A，C", and an
		// empty set gives an empty string.
		Set<Integer> set = tag_selected.getSelectedList();
		StringBuilder sb = new StringBuilder();
		boolean isOne = true;
		for(Integer id:set){
			if(isOne){
				isOne = false;
			}else{
				sb.append('，');
			}
			sb.append(mVals.get(id));
		}
		return sb.toString();
	}

	private void ExitAndSave() {
		if(showType == SELECT_TYPE_NATURE){
			updataNature();
		}else{
			updataGambit();
		}
	}
	
	private void ExitNoSave(){
		Utils.finish(SelectTagActivity.this);
	}

	// 更新标签
	private void updataGambit() {

		selectedTags = getTags();
		RequestParams params = new RequestParams();
		// On success the local gambit is updated, the loading dialog dismissed, a done toast shown
		// and the screen closed. On failure the dialog is dismissed and the server's info toasted
		// while the screen stays open.
		params.put("gambit", selectedTags);
		getLoadingDialog().show();
		netClient.post(HttpAction.UpataBaseInfo, params, new HttpResponseCallback() {
			@Override
			public void onResponseSuccess(JSONObject data) {
				// 服务器保存成功，本地数据做同步
				SystemConfig.getMainUser().setGambit(selectedTags);
				getLoadingDialog().dismiss();
				showLongToast(R.string.tip_load_done);
				Utils.finish(SelectTagActivity.this); // 结束界面
			}

			@Override
			public void onResponseFailure(String errorCode, String info) {
				dismissLoadingDialog();
				Utils.showShortToast(getBaseContext(), "提示：" + info);
			}
		});
	}
	
	// 更新性格标签
	private void updataNature(){
		selectedTags = getTags();
		RequestParams params = new RequestParams();
		// Same flow as updataGambit, but posted as nature and stored with setNature.
		params.put("nature", selectedTags);
		getLoadingDialog().show();
		netClient.post(HttpAction.UpataBaseInfo, params, new HttpResponseCallback() {
			@Override
			public void onResponseSuccess(JSONObject data) {
				// 服务器保存成功，本地数据做同步
				SystemConfig.getMainUser().setNature(selectedTags);
				getLoadingDialog().dismiss();
				showLongToast(R.string.tip_load_done);
				Utils.finish(SelectTagActivity.this); // 结束界面
			}

			@Override
			public void onResponseFailure(String errorCode, String info) {
				dismissLoadingDialog();
				Utils.showShortToast(getBaseContext(), "提示：" + info);
			}
		});
	}
}
