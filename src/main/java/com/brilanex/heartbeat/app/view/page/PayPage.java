/*
 * Shows a purchase page inside a fragment: it lists goods for one shop type, lets the user pick
 * one, and pays for it through one of several channels. Bundle arguments choose the shop type and,
 * for some types, the channel or a string of channel flags; onCreateView uses these to decide
 * which buy buttons and tips are visible. initData fills the list and preselects the first item,
 * which sets goodId. Each buy method reads goodId and then either asks the server for an order and
 * hands it to the Alipay or WeChat SDK, or loads a payment page in the embedded WebView. Alipay
 * SDK results come back from a worker thread through PayHandler.
 */
package com.brilanex.heartbeat.app.view.page;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.AppContext;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.PayItemAdapter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.GoodInfo;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;
import com.brilanex.heartbeat.app.pay.AliPayResult;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.activity.WelcomeActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inflated layout is cached in a field, so later onCreateView calls reuse the same view tree
 * and keep the current selection and visibility state.
 */
public class PayPage extends Fragment implements View.OnClickListener {
    private static final String TAG = "PayPage";

    /**
     * Channel codes. They are compared with payChannel and with GoodInfo.getCoinType() in
     * initData, and the same numbers are the character positions read from the PayTypes string.
     */
    private static final int ALIPAY = 0;
    private static final int WECHAT_PAY = 2;
    private static final int WECHAT_PAY_PUB = 3;

    private static final int ALIPAY_QIANGUI = 6;
    private static final int ALIPAY_ZHIFUPAI = 7;
    /**
     * Set only from the PayTypes flag string for FOR_BOY_SVIP and FOR_GIRL_ZHIZUN_VIP; for every
     * other shop type they stay false.
     */
    boolean isShowAlipay;
    boolean isShowWechat;
    boolean isShowWechat_public;
    boolean isShowAlipay_web;
    boolean isShowWechat_public_zhiFuPai;
    /**
     * The what value of the message that carries an Alipay SDK result to PayHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Shop types read from the "PayType" argument. FOR_VIP and FOR_SVIP add a privilege panel,
     * FOR_STAR reads a single channel, and FOR_BOY_SVIP and FOR_GIRL_ZHIZUN_VIP read the channel
     * flag string.
     */
    private static final int FOR_BUY = 0;
    private static final int FOR_VIP = 1;
    private static final int FOR_SVIP = 2;
    private static final int FOR_STAR = 3;
    private static final int FOR_BOY_SVIP = 4;
    private static final int FOR_GIRL_ZHIZUN_VIP = 5;

    /**
     * Set to INVISIBLE when a web payment starts, so the WebView page is shown; the zhiFuPai
     * failure path makes it visible again.
     */
    private LinearLayout ll_root;

    private Activity ctx;

    private Bundle arg;

    private View layout;
    private ListView mListView;

    // 设置appId,给ViewPage中使用到微信时使用
    private IWXAPI api;

    private int shopType;
    private Button btn_wechat;
    private Button btn_alipay;
    private Button btn_buy_wechat_pub;
    private Button btn_alipay_web_zhiFuPai;

    private BaseActivity curActivity;
    protected NetClient netClient;
    private WebView mWebView;
    private TextView tv_tip2;
    /**
     * Replaced from the "PayTypes" argument only for the two shop types that read channel flags.
     */
    private String payChannels = "1111";
    /**
     * -1 means no single channel was given; initData then loads the full goods list for the shop
     * type and the channel branches in onCreateView do nothing.
     */
    private int payChannel = -1;
    private TextView tv_tip_nocheck_alipay;
    private Button btn_buy_alipay_web;
    /**
     * Id of the selected goods item. initData sets it to the first list item and the item callback
     * updates it; every buy method sends it as "goodsId".
     */
    private String goodId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        arg = getArguments(); // 获得bundle对象
    }

    /**
     * Builds and wires the view tree only on the first call; later calls return the cached view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        if (layout == null) {
            ctx = getActivity();
            if (ctx instanceof BaseActivity) {
                curActivity = (BaseActivity) ctx;
            }
            netClient = new NetClient(ctx);
            // A missing "PayType" reads as 0, which is FOR_BUY.
            shopType = arg.getInt("PayType");
            Log.d(TAG, "onCreateView: shopType:"+shopType);
            // Only FOR_STAR reads a single channel; for the other types payChannel keeps -1.
            if (shopType == FOR_STAR) {
                payChannel = arg.getInt("PayChannelType");
            }
            // Each flag reads the character at its channel code. For example, "10000001" sets
            // isShowAlipay from index 0 and isShowWechat_public_zhiFuPai from index 7, so the
            // string needs at least eight characters.
            if (shopType == FOR_GIRL_ZHIZUN_VIP || shopType == FOR_BOY_SVIP) {
                payChannels = arg.getString("PayTypes");
                isShowAlipay = payChannels.charAt(0) == '1';
                isShowWechat = payChannels.charAt(2) == '1';
                isShowWechat_public = payChannels.charAt(3) == '1';
                isShowAlipay_web = payChannels.charAt(6) == '1';
                isShowWechat_public_zhiFuPai = payChannels.charAt(7) == '1';
            }


            LayoutInflater layoutInflater = ctx.getLayoutInflater();
            layout = layoutInflater.inflate(R.layout.view_pay, null);
            TextView txt_tip1 = (TextView) layout.findViewById(R.id.tv_tip1);
            ll_root = (LinearLayout) layout.findViewById(R.id.layout_info);
            tv_tip2 = (TextView) layout.findViewById(R.id.tv_tip2);
            tv_tip_nocheck_alipay = layout.findViewById(R.id.alipay_no_check_tip);

            btn_buy_alipay_web = (Button) layout.findViewById(R.id.btn_buy_alipay_web);
            btn_buy_alipay_web.setOnClickListener(this);
            mWebView = layout.findViewById(R.id.alipay_webview);

            // Shop types other than these three add no privilege panel and leave tv_tip1 as the
            // layout defines it.
            if (shopType == FOR_BUY) {
                txt_tip1.setVisibility(View.VISIBLE);
            } else if (shopType == FOR_VIP) {
                txt_tip1.setVisibility(View.GONE);
                View view_privilege = LayoutInflater.from(ctx).inflate(R.layout.view_privilege_vip, null);
                ll_root.addView(view_privilege);
            } else if (shopType == FOR_SVIP) {
                txt_tip1.setVisibility(View.GONE);
                View view_privilege = LayoutInflater.from(ctx).inflate(R.layout.view_privilege_vip_girl, null);
                ll_root.addView(view_privilege);
            }
            mListView = (ListView) layout.findViewById(R.id.list_view);

            btn_wechat = (Button) layout.findViewById(R.id.btn_buy_wechat);
            btn_wechat.setText(R.string.pay_channel_wechat);
            btn_alipay = (Button) layout.findViewById(R.id.btn_buy_channel);
            btn_buy_wechat_pub = (Button) layout.findViewById(R.id.btn_buy_wechat_pub);
            btn_alipay_web_zhiFuPai = (Button) layout.findViewById(R.id.btn_alipay_web_zhiFuPai);

            // 微信（公众号版）
            btn_buy_wechat_pub.setText(R.string.pay_channel_wechat_pub);

            // 支付宝
            btn_alipay.setText(R.string.pay_channel_alipay);

            Log.d(TAG, "onCreateView: payChannel:"+payChannel);
            // Each branch shows exactly one buy button and hides the others. tv_tip2 is shown only
            // for the public-account WeChat channel, and the no-check tip only for the two web
            // Alipay channels.
            if (payChannel == ALIPAY) {
                btn_wechat.setVisibility(View.GONE);
                btn_alipay.setVisibility(View.VISIBLE);
                btn_buy_wechat_pub.setVisibility(View.GONE);
                btn_alipay_web_zhiFuPai.setVisibility(View.GONE);
                btn_buy_alipay_web.setVisibility(View.GONE);
                tv_tip_nocheck_alipay.setVisibility(View.GONE);
                tv_tip2.setVisibility(View.GONE);

            } else if (payChannel == WECHAT_PAY) {
                btn_alipay.setVisibility(View.GONE);
                btn_wechat.setVisibility(View.VISIBLE);
                btn_buy_wechat_pub.setVisibility(View.GONE);
                btn_alipay_web_zhiFuPai.setVisibility(View.GONE);
                btn_buy_alipay_web.setVisibility(View.GONE);
                tv_tip_nocheck_alipay.setVisibility(View.GONE);
                tv_tip2.setVisibility(View.GONE);
            } else if (payChannel == WECHAT_PAY_PUB) {
                btn_buy_wechat_pub.setVisibility(View.VISIBLE);

                btn_alipay_web_zhiFuPai.setVisibility(View.GONE);
                btn_alipay.setVisibility(View.GONE);
                btn_wechat.setVisibility(View.GONE);
                btn_buy_alipay_web.setVisibility(View.GONE);
                tv_tip_nocheck_alipay.setVisibility(View.GONE);
                tv_tip2.setVisibility(View.VISIBLE);
            } else if (payChannel == ALIPAY_QIANGUI) {
                btn_wechat.setVisibility(View.GONE);
                btn_alipay.setVisibility(View.GONE);
                btn_buy_wechat_pub.setVisibility(View.GONE);
                btn_alipay_web_zhiFuPai.setVisibility(View.GONE);

                btn_buy_alipay_web.setVisibility(View.VISIBLE);
                tv_tip_nocheck_alipay.setVisibility(View.VISIBLE);
                tv_tip2.setVisibility(View.GONE);

            } else if (payChannel == ALIPAY_ZHIFUPAI) {
                btn_buy_wechat_pub.setVisibility(View.GONE);
                btn_alipay_web_zhiFuPai.setVisibility(View.VISIBLE);

                btn_alipay.setVisibility(View.GONE);
                btn_wechat.setVisibility(View.GONE);
                btn_buy_alipay_web.setVisibility(View.GONE);
                tv_tip_nocheck_alipay.setVisibility(View.VISIBLE);

                tv_tip2.setVisibility(View.GONE);
            }
            // The flag blocks run after the channel branches and after one another, so when
            // several flags are set the last one decides. With "10010001", the zhiFuPai block runs
            // last and leaves only btn_alipay_web_zhiFuPai visible.
            if (isShowAlipay) {
                btn_wechat.setVisibility(View.GONE);
                btn_alipay.setVisibility(View.VISIBLE);
                btn_buy_wechat_pub.setVisibility(View.GONE);
                btn_alipay_web_zhiFuPai.setVisibility(View.GONE);
                btn_buy_alipay_web.setVisibility(View.GONE);
                tv_tip_nocheck_alipay.setVisibility(View.GONE);
                tv_tip2.setVisibility(View.GONE);

            }
            if (isShowWechat) {
                btn_wechat.setVisibility(View.VISIBLE);
                btn_alipay.setVisibility(View.GONE);
                btn_buy_wechat_pub.setVisibility(View.GONE);
                btn_alipay_web_zhiFuPai.setVisibility(View.GONE);
                btn_buy_alipay_web.setVisibility(View.GONE);
                tv_tip_nocheck_alipay.setVisibility(View.GONE);
                tv_tip2.setVisibility(View.GONE);

            }
            if (isShowWechat_public) {
                btn_wechat.setVisibility(View.GONE);
                btn_alipay.setVisibility(View.GONE);
                btn_buy_wechat_pub.setVisibility(View.VISIBLE);
                btn_alipay_web_zhiFuPai.setVisibility(View.GONE);
                btn_buy_alipay_web.setVisibility(View.GONE);
                tv_tip_nocheck_alipay.setVisibility(View.GONE);
                tv_tip2.setVisibility(View.VISIBLE);


            }
            if (isShowAlipay_web) {
                btn_wechat.setVisibility(View.GONE);
                btn_alipay.setVisibility(View.GONE);
                btn_buy_wechat_pub.setVisibility(View.GONE);
                btn_alipay_web_zhiFuPai.setVisibility(View.GONE);
                btn_buy_alipay_web.setVisibility(View.VISIBLE);
                tv_tip_nocheck_alipay.setVisibility(View.VISIBLE);
                tv_tip2.setVisibility(View.GONE);
            }
            if (isShowWechat_public_zhiFuPai) {
                btn_wechat.setVisibility(View.GONE);
                btn_alipay.setVisibility(View.GONE);
                btn_buy_wechat_pub.setVisibility(View.GONE);
                btn_alipay_web_zhiFuPai.setVisibility(View.VISIBLE);
                btn_buy_alipay_web.setVisibility(View.GONE);
                tv_tip_nocheck_alipay.setVisibility(View.VISIBLE);

                tv_tip2.setVisibility(View.GONE);
            }
            // Created before initData and before any buy click, so a payment thread started later
            // has a handler to post its result to.
            mHandler = new PayHandler(this);

            // initData must run first because setOnListener registers on the adapter that initData
            // creates.
            initData();
            setOnListener();


        } else {
            // 缓存的view需要判断是否已经被加载过parent,如果有则需要从parent删除
            ViewGroup parent = (ViewGroup) layout.getParent();
            // A view can have only one parent, so the cached layout is detached from its old
            // container before the fragment manager adds it again.
            if (parent != null) {
                parent.removeView(layout);
            }
        }

        return layout;
    }

    /**
     * Drops the context and view references, cancels pending HTTP requests and removes queued
     * handler messages. mHandler is set to null so that a late Alipay result from the worker
     * thread is dropped.
     */
    @Override
    public void onDestroy() {
        ctx = null;
        layout = null;
        curActivity = null;
        netClient.cancelAllRequests();
        mAdapter = null;
        mList.clear();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }


    /**
     * Creates the fragment with the arguments onCreate reads: "PayType", and depending on it
     * "PayChannelType" or "PayTypes".
     */
    public static PayPage newInstance(Bundle args) {
        PayPage instance = new PayPage();
        instance.setArguments(args);
        return instance;
    }


    /**
     * Fills mList and binds it to the list view. With a known channel it keeps only those items of
     * DataConfig.goodList for this shop type whose coin type equals payChannel. For example,
     * payChannel 2 keeps only coin-type-2 items, and a missing list leaves the page empty.
     * Otherwise it copies every goods item for the shop type.
     */
    private void initData() {


        mList = new LinkedList<GoodInfo>();
        if (payChannel == ALIPAY || payChannel == WECHAT_PAY || payChannel == WECHAT_PAY_PUB
                || payChannel == ALIPAY_QIANGUI || payChannel == ALIPAY_ZHIFUPAI) {
            // 只显示当前支付通道的商品
            List<GoodInfo> list = DataConfig.goodList.get(shopType);
            if (list != null) {
                for (GoodInfo info : list) {
                    if (info.getCoinType() == payChannel) {
                        mList.add(info);
                        Log.i(TAG, "initData: info:" + info.getBody() + " " + shopType + " " + payChannel);
                    }
                }
            }
        } else {
            mList.addAll(DataConfig.getInstance().getGoodInfoList(shopType));
        }


        mAdapter = new PayItemAdapter(ctx, mList);
        mListView.setAdapter(mAdapter);
        // With an empty list goodId stays null, and every buy method except wxPay stops with a
        // toast. The first row is selected in a posted runnable because list rows exist only after
        // the list view's layout pass, so getChildAt(0) would return null if called directly.
        if (mList.size() > 0) {
            goodId = mList.get(0).getId();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    lastSelect = ((PayItemAdapter.ViewHolder) mListView.getChildAt(0).getTag()).getBtn_select();
                    lastSelect.setSelected(true);
                }
            };
            mListView.post(task);
        }
    }

    /**
     * Owned by the adapter. onDestroy clears it after dropping the adapter reference.
     */
    LinkedList<GoodInfo> mList;
    private PayItemAdapter mAdapter;

    /**
     * The item callback gets the select button of the tapped row; its tag holds the goods id. The
     * previously selected button is cleared, so only one row looks selected.
     */
    private void setOnListener() {
        mAdapter.setItemSelectListener(new PayItemAdapter.ItemSelectedCallback() {
            @Override
            public void onItemClicked(View v, int position) {

                goodId = (String) v.getTag();
                if (lastSelect != null)
                    lastSelect.setSelected(false);
                lastSelect = (Button) v;
                lastSelect.setSelected(true);
            }
        });
        btn_wechat.setOnClickListener(this);
        btn_alipay.setOnClickListener(this);
        btn_buy_wechat_pub.setOnClickListener(this);
        btn_alipay_web_zhiFuPai.setOnClickListener(this);
    }

    Handler mHandler;

    /**
     * Dispatches buy clicks by view id. The two web channels hide ll_root before loading, so the
     * WebView page takes its place.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy_wechat: {
                wxPay();
            }
            break;
            case R.id.btn_buy_channel: {
                payV2(v);
            }
            break;
            case R.id.btn_buy_wechat_pub: {
                wxPubPay();
            }
            break;
            case R.id.btn_alipay_web_zhiFuPai: {
                ll_root.setVisibility(View.INVISIBLE);
                aliPayWeb_zhiFuPai();
            }
            break;
            case R.id.btn_buy_alipay_web: {
                ll_root.setVisibility(View.INVISIBLE);
                alipayWeb_qianGui();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Asks the server for a public-account order for goodId, reads "share_url" from the reply and
     * shares that link to WeChat.
     */
    public void wxPubPay() {
        if (goodId == null || TextUtils.isEmpty(goodId)) {
            Toast.makeText(ctx, "未选择有效的商品", Toast.LENGTH_LONG).show();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("goodsId", goodId);
        params.put("payVer", "1.0");

        netClient.post(HttpAction.PayOrderWxPub, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject response) {

                try {
                    // A missing key or a non-string value ends the success path here: the
                    // exception is printed and no share happens.
                    String share_url = (String) response.get("share_url");

                    // 开启微信,打开分享
                    OpenWechat(share_url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFailure(String code, String msg) {
                curActivity.dismissLoadingDialog();
                Utils.showShortToast(ctx, "提示：" + msg);
            }
        });

    }

    /**
     * 开启微信，打开分享链接
     */
    private void OpenWechat(String mUrl) {
        // Uses the application-wide WeChat API held by AppContext, not the fragment's lazily
        // created api field.
        AppContext application = (AppContext) ctx.getApplicationContext();

        if (!application.api.isWXAppInstalled()) {
            Utils.showShortToast(ctx, "您还未安装微信客户端");
            return;
        }

        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mUrl;

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getString(R.string.app_name);
        msg.description = getString(R.string.pay_wechat);
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon);
        msg.setThumbImage(bitmap);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());//生成唯一字符串
        req.message = msg;
        // WXSceneSession sends the link to a chat session.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        application.api.sendReq(req);


    }

    /**
     * 支付宝
     */
    public void payV2(View v) {
        // Gets a signed order string from the server, then calls PayTask.payV2 on a new thread.
        // payV2 returns its result synchronously, so calling it on the UI thread would freeze the
        // UI. The result reaches PayHandler through mHandler.
        if (goodId == null || TextUtils.isEmpty(goodId)) {
            Toast.makeText(ctx, "未选择有效的商品", Toast.LENGTH_LONG).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("goodsId", goodId);
        params.put("payVer", "1.0");

        netClient.post(HttpAction.PayOrder, params,
                new HttpResponseCallback() {
                    @Override
                    public void onResponseSuccess(JSONObject arg0) {
                        // If "order" is missing, the catch leaves this empty, and the empty check
                        // below ends the flow with a toast.
                        String orderInfo = "";
                        try {
                            orderInfo = arg0.getString("order");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        curActivity.dismissLoadingDialog();
                        if (TextUtils.isEmpty(orderInfo)) {
                            curActivity.showShortToast("订单获取失败");
                            return;
                        }

                        final String finalOrderInfo = orderInfo;
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(ctx);
                                Map<String, String> result = alipay.payV2(finalOrderInfo, true);
                                Log.i("msp", result.toString());

                                // The result map travels as msg.obj; PayHandler casts it back to
                                // Map<String, String>.
                                Message msg = new Message();
                                msg.what = PayPage.SDK_PAY_FLAG;
                                msg.obj = result;
                                // onDestroy nulls mHandler; a result after that is dropped.
                                Handler handler = mHandler;
                                if (handler != null) {
                                    handler.sendMessage(msg);
                                }
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                    @Override
                    public void onResponseFailure(String code, String msg) {
                        curActivity.dismissLoadingDialog();
                        Utils.showShortToast(ctx, "提示：" + msg);
                    }
                });
    }

    /**
     * 支付宝 乾圭
     */
    public void alipayWeb_qianGui() {
        // Makes no server call: it loads a payment page directly, with the goods id, phone number
        // and token id as query parameters.
        String tokenId = SystemConfig.getMainUser().getTokenId();
        String phoneNumber = SystemConfig.getMainUser().getPhoneNumber();
        if (goodId == null || TextUtils.isEmpty(goodId)) {
            Toast.makeText(ctx, "未选择有效的商品", Toast.LENGTH_LONG).show();
            return;
        }
        // For goodId "g1" this yields the root address followed by
        // "/qianpay/apply?goodsId=g1&phoneNumber=...&tokenId=...", with the two user values
        // inserted as they are.
        String url = AddrUtils.getRootURL_IP() + "/qianpay/apply?goodsId=" + goodId + "&phoneNumber=" + phoneNumber + "&tokenId=" + tokenId;
        loadUrl(url);
    }


    /**
     * 支付宝 支付派 web
     */
    public void aliPayWeb_zhiFuPai() {
        // Asks the server for a payment page address for goodId and opens the "url" field of the
        // reply in the WebView.
        if (goodId == null || TextUtils.isEmpty(goodId)) {
            Toast.makeText(ctx, "未选择有效的商品", Toast.LENGTH_LONG).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("goodsId", goodId);

        netClient.post(HttpAction.PayOrder_ZhiFuPai, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                Log.i(TAG, "onResponseSuccess: ZhiFuPai");
                try {
                    String url = response.getString("url");
                    loadUrl(url);
                } catch (JSONException e) {
                    Log.e(TAG, "onResponseSuccess: ZhiFuPai JSONException");
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFailure(String code, String msg) {
                Log.d(TAG, "onResponseFailure: ");
                // Brings back the goods panel that onClick hid before starting this request.
                ll_root.setVisibility(View.VISIBLE);
                curActivity.dismissLoadingDialog();
                Utils.showShortToast(ctx, "提示：" + msg);
            }
        });


    }

    /**
     * 微信公众号 支付派 web
     */
    public void wxPub_zhiFuPai() {
        SystemConfig.getMainUser().getTokenId();
        SystemConfig.getMainUser().getPhoneNumber();
        if (goodId == null || TextUtils.isEmpty(goodId)) {
            Toast.makeText(ctx, "未选择有效的商品", Toast.LENGTH_LONG).show();
            return;
        }

    }

    /**
     * Shows the WebView, turns on JavaScript, disables the cache and loads the address. The
     * WebViewClient it installs keeps later navigations inside this WebView and handles the Alipay
     * app scheme separately.
     */
    private void loadUrl(String url) {
        mWebView.setVisibility(View.VISIBLE);
        WebSettings webSettings = mWebView.getSettings();
        //设置js可用
        webSettings.setJavaScriptEnabled(true);
        //设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //加载地址
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("alipays://")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Utils.showLongToast(getContext(), getString(R.string.pay_tip_install_alipay));
                            return true;
                        }
                    }
                } catch (Exception e) {
                    // Returning false lets the WebView load the address itself when anything
                    // inside the check throws.
                    return false;
                }
                // Other addresses load in the same WebView and stay inside the page.
                view.loadUrl(url);

                return true;
            }
        });
    }

    /**
     * Creates the WeChat API on first use, checks that WeChat is installed, then requests a signed
     * order for goodId. The SDK PayReq is filled from the fields of the returned "order" object.
     */
    private void wxPay() {
        if (api == null) {
            // 通过WXAPIFactory类得到对应的IWXAPI实例
            api = WXAPIFactory.createWXAPI(ctx, Constants.WxAppID, true);
        }

        if (!api.isWXAppInstalled()) {
            Utils.showShortToast(ctx, "您还未安装微信客户端");
            return;
        }

        // 通过网络请求得服务端签过名的订单信息
        RequestParams params = new RequestParams();
        params.put("goodsId", goodId);
        netClient.post(HttpAction.PayOrderWx, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject arg0) {
                curActivity.dismissLoadingDialog();
                try {
                    // A missing "order" object or any missing field throws JSONException, which is
                    // printed; no payment request is sent.
                    JSONObject jsonObject = arg0.getJSONObject("order");
                    PayReq request = new PayReq();
                    request.appId = jsonObject.getString("appid");
                    request.partnerId = jsonObject.getString("partnerid");
                    request.prepayId = jsonObject.getString("prepayid");
                    request.nonceStr = jsonObject.getString("noncestr");
                    request.timeStamp = jsonObject.getString("timestamp");
                    request.packageValue = jsonObject.getString("package");
                    request.sign = jsonObject.getString("sign");
                    request.extData = "app data";

                    api.sendReq(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFailure(String code, String msg) {
                curActivity.dismissLoadingDialog();
                Utils.showShortToast(ctx, "提示：" + msg);
            }
        });
    }

    private Button lastSelect = null;

    /**
     * Static, and holding the fragment only through a WeakReference, so a queued payment message
     * does not keep a destroyed fragment in memory.
     */
    static class PayHandler extends Handler {
        WeakReference<PayPage> mPage;

        PayHandler(PayPage page) {
            mPage = new WeakReference<PayPage>(page);
        }

        void destoryMe(WelcomeActivity page) {
            mPage = null;
        }

        @Override
        public void handleMessage(android.os.Message msg) {

            // The fragment has been garbage-collected, so the result is dropped.
            PayPage home = mPage.get();
            if (home == null) {
                return;
            }


            switch (msg.what) {
                // Any status other than "9000" shows a failure toast. A "9000" status leaves the
                // page unchanged, and resultInfo is read but not used here.
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为非9000则代表可能支付失败
                    if (!TextUtils.equals(resultStatus, "9000")) {
                        // 支付失败
                        Toast.makeText(home.getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }


        }
    }
}
