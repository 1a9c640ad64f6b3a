/*
 * Shows the main user's point balance and a list of goods that can be exchanged for points, then
 * performs one exchange per confirmation. initData filters the catalogue into mListItems, which
 * the adapter built in initControl displays. setListener preselects the first item and tracks
 * later taps in goodId, selectGoods and lastSelect. Buying opens CustomAlertDialog for a result,
 * and only an OK result with REQUEST_CODE_SEND posts the exchange; the returned balance then
 * replaces the user's points and the label.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.PayItemAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.GoodInfo;
import com.brilanex.heartbeat.app.jsonbean.User;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城
 */
public class PointShopActivity extends BaseActivity implements View.OnClickListener {
    private PayItemAdapter mAdapter;
    private TextView txt_money, txt_right;
    private String goodId;
    private PullToRefreshListView mPullListView;
    /**
     * Backing list shared with mAdapter. It is filled in initData after the adapter is created,
     * and cleared in onDestroy.
     */
    private LinkedList<GoodInfo> mListItems = new LinkedList<GoodInfo>();
    private static final int REQUEST_CODE_SEND = 1;

    /**
     * The good that the buy button exchanges; null means nothing is selected, and a buy click then
     * stops with a toast.
     */
    private GoodInfo selectGoods;
    private View lastSelectView;
    /**
     * The select button currently highlighted, kept so that a new tap can clear it and only one
     * button shows as selected.
     */
    private Button lastSelect = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_point_shop);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        selectGoods = null;
        mListItems.clear();
        super.onDestroy();
    }

    @Override
    protected void initControl() {
        txt_right = (TextView) findViewById(R.id.txt_right);
        txt_right.setText(R.string.gift_look_record);
        txt_right.setVisibility(View.GONE);
        txt_title.setText(R.string.shop_point_title);

        txt_money = (TextView) findViewById(R.id.tv_money);
        ((TextView) findViewById(R.id.tv_money_title)).setText(R.string.money_point);
        ((Button) findViewById(R.id.btn_money_bug)).setText(R.string.opr_get_point);
        mAdapter = new PayItemAdapter(context, mListItems);
        mPullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullListView.setAdapter(mAdapter);
    }

    @Override
    protected void initView() {
        User user = SystemConfig.getMainUser();
        if (user == null)
            return;
        // Shows the cached point count; doExchange refreshes it from the server reply.
        txt_money.setText(String.valueOf(user.getPoint()));
    }

    @Override
    protected void initData() {
        // Goods from getGoodInfoList(6) are split by the user's sex: girls see vipId 2, 3 or 4,
        // and everyone else sees vipId 1. For example, a good with vipId 3 is listed for a girl
        // and skipped for anyone else.
        List<GoodInfo> list = DataConfig.getInstance().getGoodInfoList(6);
        for (GoodInfo info : list) {// 过滤积分分类的
            if (SystemConfig.getMainUser().isGirl()) {
                if (info.getVipId() == 2 || info.getVipId() == 3 ||
                        info.getVipId() == 4) {
                    mListItems.add(info);
                }
            } else {
                if (info.getVipId() == 1) {
                    mListItems.add(info);
                }
            }
        }
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        txt_right.setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);
        findViewById(R.id.btn_money_bug).setOnClickListener(this);
        mAdapter.setItemSelectListener(new PayItemAdapter.ItemSelectedCallback() {
            @Override
            public void onItemClicked(View v, int position) {
                // The tapped view is the item's select button and its tag carries the good id;
                // position indexes mListItems.
                goodId = (String) v.getTag();
                if (lastSelect != null)
                    lastSelect.setSelected(false);
                lastSelect = (Button) v;
                lastSelect.setSelected(true);
                selectGoods = mListItems.get(position);
            }
        });

        // With at least one good, the first is selected by default, so buying works without a tap.
        if (mListItems.size() > 0) {
            goodId = mListItems.get(0).getId();
            selectGoods = mListItems.get(0);
            // Posted so it runs after the list has laid out its rows; before that, getChildAt
            // would return null.
            mPullListView.post(new Runnable() {

                @Override
                public void run() {
                    ListView lv = mPullListView.getRefreshableView();
                    // child 0 is the pull-to-refresh header, so the first item is child 1
                    View first = lv.getChildAt(1);
                    PayItemAdapter.ViewHolder holder = (PayItemAdapter.ViewHolder) first.getTag();
                    lastSelect = holder.getBtn_select();
                    lastSelect.setSelected(true);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.txt_right:
                Utils.showShortToast(context, "暂未实现");
                break;
            case R.id.img_back:
                Utils.finish(context);
                break;
            case R.id.btn_money_bug:
                Utils.start_Activity(this, TaskActivity.class);
                break;
            case R.id.btn_buy:
                if (selectGoods == null) {
                    Utils.showShortToast(context, "未选择要兑换的商品");
                    return;
                }
                // The confirmation text fills the price and then the subject into the
                // shop_point_exchange_ask format string.
                String msg = String.format(getString(R.string.shop_point_exchange_ask), selectGoods.getPrice(), selectGoods.getSubject());
                intent = new Intent(getBaseContext(), CustomAlertDialog.class)
                        .putExtra("titleIsCancel", true)
                        .putExtra("msg", msg).putExtra("cancel", true);
                // The result arrives in onActivityResult; the exchange itself is not sent from
                // here.
                startActivityForResult(intent, REQUEST_CODE_SEND);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the dialog, or any other request code, leaves the points untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SEND) {
            doExchange();
        }
    }

    /**
     * Exchanges one unit of the selected good. Requires selectGoods to be set, which holds once
     * the buy click has passed its null check.
     */
    public void doExchange() {
        RequestParams params = new RequestParams();
        params.put("goodsId", selectGoods.getId());
        params.put("num", 1);
        getLoadingDialog().show();
        netClient.post(HttpAction.PointExchange, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                try {
                    // The server reply carries the new balance under point. If that key is
                    // missing, the JSONException is only printed and the label below shows the old
                    // balance.
                    SystemConfig.getMainUser().setPoint(data.getInt("point"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getLoadingDialog().dismiss();
                txt_money.setText(String.valueOf(SystemConfig.getMainUser().getPoint()));
                showShortToast("兑换成功");
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                dismissLoadingDialog();
                Utils.showShortToast(PointShopActivity.this.getBaseContext(), "提示：" + info);
            }
        });
    }
}
