/*
 * Shows the profile tab: it fills labels from the cached main user, sends taps to other screens,
 * and lets the user switch video calls on or off or choose a video or voice price. onCreateView
 * inflates and sets up the view once, then returns the same view on later calls. initViews reads
 * SystemConfig.getMainUser() again on first creation, on resume, when the tab is shown again and
 * from refreshPage. Each setting change posts UpdateAccountInfo while a loading dialog shows, and
 * writes the new value into the cached user on success. The network callbacks treat a null
 * mainActivity, cleared in onDestroy, as a sign that the screen is gone and stop before touching
 * views.
 */
package com.brilanex.heartbeat.app.view.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.GlideImageLoader;
import com.brilanex.heartbeat.app.common.TipUtils;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.common.VipUtils;
import com.brilanex.heartbeat.app.jsonbean.AdsInfo;
import com.brilanex.heartbeat.app.jsonbean.User;
import com.brilanex.heartbeat.app.jsonbean.define.StateEnum;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;
import com.brilanex.heartbeat.app.view.activity.AlbumActivity;
import com.brilanex.heartbeat.app.view.activity.BillActivity;
import com.brilanex.heartbeat.app.view.activity.EditInfoActivity;
import com.brilanex.heartbeat.app.view.activity.FeedbackActivity;
import com.brilanex.heartbeat.app.view.activity.InviteActivity;
import com.brilanex.heartbeat.app.view.activity.LoginActivity;
import com.brilanex.heartbeat.app.view.activity.PayActivity;
import com.brilanex.heartbeat.app.view.activity.PointShopActivity;
import com.brilanex.heartbeat.app.view.activity.RankActivity;
import com.brilanex.heartbeat.app.view.activity.SettingActivity;
import com.brilanex.heartbeat.app.view.activity.TaskActivity;
import com.brilanex.heartbeat.app.view.activity.UserInfoActivity;
import com.brilanex.heartbeat.app.view.activity.VerifyActivity;
import com.brilanex.heartbeat.app.view.activity.VipActivity;
import com.brilanex.heartbeat.app.view.activity.VisitorActivity;
import com.brilanex.heartbeat.app.view.activity.WatchActivity;
import com.brilanex.heartbeat.app.view.activity.WebViewActivity;
import com.brilanex.heartbeat.app.view.activity.WithdrawCashActivity;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Serves as the click listener for every row and button, told apart by view id in onClick, and as
 * the banner listener, told apart by ad position in OnBannerClick.
 */
public class Fragment_Me extends Fragment implements View.OnClickListener, OnBannerListener {
    private static final String TAG = "Fragment_Me";
    /**
     * Once this is non-null, setup has already run and later onCreateView calls hand back this
     * same view.
     */
    private View layout;
    /**
     * Host activity captured on first creation and cleared in onDestroy.
     */
    private Activity ctx;
    private TextView tv_name, tv_accout, txt_vip, txt_totalCoin, txt_profitCoin, txt_point, txt_msg_nub, txt_switch_info,
            txt_video_price, txt_voice_price, tip_audit, tipnum_visitor;
    private ImageView iv_sex;
    private CustomHead img_head;

    private ToggleButton tb_accpet_video;
    /**
     * Copied from the user in initViews and read by setSwitchState.
     */
    private boolean isGirl;
    /**
     * Set only when the host is a MainActivity; it supplies the loading dialog, and callbacks read
     * null here as the fragment having been destroyed.
     */
    private MainActivity mainActivity;
    private NetClient netClient;
    /**
     * Shared by both price pickers, so each picker call replaces whichever picker was built last.
     */
    private OptionsPickerView pvCustionPrice;
    /**
     * Video price choices; the picker's selected index is used directly as an index into this
     * list, so order matters.
     */
    private List<Integer> priceList;
    private List<Integer> voicePriceList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call runs setup in this order: views are found before initViews fills them,
        // and price lists are built before any picker can open.
        if (layout == null) {
            ctx = getActivity();
            if (ctx instanceof MainActivity) {
                mainActivity = (MainActivity) ctx;
            }
            netClient = new NetClient(ctx);
            layout = ctx.getLayoutInflater().inflate(R.layout.fragment_profile, null);
            initControl();
            initViews();
            initData();
            setOnListener();
        } else {
            // A view can have only one parent, so the kept view is detached from its old container
            // before it is returned for reattachment.
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        // Clearing these makes any pending network callback return early instead of updating a
        // dead screen.
        ctx = null;
        mainActivity = null;
        // These keys match the AttachView calls, so TipUtils drops both badges registered by this
        // fragment.
        TipUtils.getInstance().DeattachView("Identity", tip_audit);
        TipUtils.getInstance().DeattachView("Visitor", tipnum_visitor);
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        tv_name = (TextView) layout.findViewById(R.id.tvname);
        tv_accout = (TextView) layout.findViewById(R.id.tvmsg);
        iv_sex = (ImageView) layout.findViewById(R.id.iv_sex);

        img_head = (CustomHead) layout.findViewById(R.id.head);
        txt_vip = (TextView) layout.findViewById(R.id.tv_vip);
        txt_totalCoin = (TextView) layout.findViewById(R.id.tv_money_bug);
        txt_profitCoin = (TextView) layout.findViewById(R.id.tv_money_get);
        txt_point = (TextView) layout.findViewById(R.id.tv_point);
        txt_msg_nub = (TextView) layout.findViewById(R.id.tv_msg_nub);
        tb_accpet_video = (ToggleButton) layout.findViewById(R.id.tb_accpet_hold);
        txt_switch_info = (TextView) layout.findViewById(R.id.tv_switch_infp);
        txt_video_price = (TextView) layout.findViewById(R.id.tv_video_price);
        txt_voice_price = (TextView) layout.findViewById(R.id.tv_voice_price);
        tip_audit = (TextView) layout.findViewById(R.id.tv_tip_audit);
        tipnum_visitor = (TextView) layout.findViewById(R.id.tv_tip_num_visitors);
        // Registers the visitor badge under the same key that onDestroy detaches.
        TipUtils.getInstance().AttachView("Visitor", tipnum_visitor);
        // Titles and image URLs are built in step from one ad list, so banner position n matches
        // the nth AdsInfo that OnBannerClick looks up. Each URL is the root domain joined with the
        // ad's photo path.
        if (DataConfig.getInstance() != null && DataConfig.getInstance().getAdsConfigList() != null) {
            List<String> titles = new ArrayList<>();
            List<String> urls = new ArrayList<>();
            for (AdsInfo info : DataConfig.getInstance().getAdsConfigList()) {
                titles.add(info.getDescript());
                urls.add(AddrUtils.getRootURL_Domain() + info.getPhotoPath());
            }
            ((Banner) layout.findViewById(R.id.banner)).setImages(urls).setBannerTitles(titles)
                    .setImageLoader(new GlideImageLoader()).setOnBannerListener(this).start();
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // When logged in, this returns before touching any view if the cached user or DataConfig
        // is missing. When logged out, only the name, account and sex icon are set.
        if (NetClient.IsLogined()) {
            User user = SystemConfig.getMainUser();
            if (user == null || DataConfig.getInstance() == null) {
                return;
            }
            isGirl = user.isGirl();
            img_head.setUserInfo(user);
            UIUtils.setText(ctx, tv_name, user.getNickName());
            tv_accout.setText(String.format(getString(R.string.format_useid), user.getShortId()));
            // A null sex or "M" shows the male icon; any other value shows the female one.
            if (user.getSex() == null || user.getSex().equals("M")) {
                iv_sex.setImageResource(R.drawable.ic_sex_male);
            } else {
                iv_sex.setImageResource(R.drawable.ic_sex_female);
            }
            // A vipId of 0 hides the VIP label; any other id is shown by its name from VipUtils.
            if (user.getVipId() != 0) {
                txt_vip.setVisibility(View.VISIBLE);
                txt_vip.setText(VipUtils.getVipName(ctx, user.getVipId()));
            } else {
                txt_vip.setVisibility(View.GONE);
            }
            txt_totalCoin.setText(String.format(getString(R.string.format_money), user.getBuyCoin()));
            txt_profitCoin.setText(String.format(getString(R.string.format_money), user.getProfitCoin()));
            txt_msg_nub.setText(String.format(getString(R.string.msg_title_nub), user.getPrivateLetterNum()));
            txt_point.setText(String.valueOf(user.getPoint()));
            tipnum_visitor.setText(String.valueOf(user.getUnreadVisitor()));
            // The badge shows the count only when there is at least one unread visitor, so a count
            // of 0 hides it.
            tipnum_visitor.setVisibility(user.getUnreadVisitor() > 0 ? View.VISIBLE : View.GONE);
            // A price of 0 or less shows the "not set" text instead of a formatted price.
            if (user.getVideoPrice() > 0) {
                txt_video_price.setText(String.format(getString(R.string.format_price), user.getVideoPrice()));
            } else {
                txt_video_price.setText(getString(R.string.price_no_set));
            }
            if (user.getVoicePrice() > 0) {
                txt_voice_price.setText(String.format(getString(R.string.format_price), user.getVoicePrice()));
            } else {
                txt_voice_price.setText(getString(R.string.price_no_set));
            }
            // The switch is on only when enableVideo equals the ACTIVITY type. setSwitchState
            // keeps the text beside it in step.
            boolean enable = StateEnum.ACTIVITY.getType().equals(user.getEnableVideo());
            tb_accpet_video.setChecked(enable);
            setSwitchState(enable);

            // Runs on every refresh, so the identity tip is registered again each time the tab is
            // shown.
            TipUtils.getInstance().AttachView("Identity", tip_audit);
            // Both branches show the switch row. Only a girl account shows layout_girl_swith, and
            // the audit tip appears only when not isIden, with its text cleared so it shows as a
            // bare marker.
            if (user.isGirl()) {
                layout.findViewById(R.id.rl_switch_infp).setVisibility(View.VISIBLE);
                if (user.isIden()) {
                    tip_audit.setVisibility(View.GONE);
                } else {
                    tip_audit.setVisibility(View.VISIBLE);
                    tip_audit.setText("");
                }
                layout.findViewById(R.id.layout_girl_swith).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.rl_switch_infp).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.layout_girl_swith).setVisibility(View.GONE);
                tip_audit.setVisibility(View.GONE);
            }
        } else {
            tv_name.setText("未登录，点击登录");
            tv_accout.setText("");
            iv_sex.setImageResource(R.drawable.ic_sex_female);
        }
    }

    /**
     * The labels are not bound to the user object, so returning to this screen reads the cache
     * again to pick up changes made elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        initViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden is false when the tab becomes visible again, and only then are the labels
        // refreshed.
        if (!hidden) {
            initViews();
        }
    }

    /**
     * 设置监听
     */
    private void setOnListener() {
        layout.findViewById(R.id.view_user).setOnClickListener(this);
        layout.findViewById(R.id.btn_money_get).setOnClickListener(this);
        layout.findViewById(R.id.btn_money_bug).setOnClickListener(this);
        layout.findViewById(R.id.tv_bill).setOnClickListener(this);
        layout.findViewById(R.id.rl_point_shop).setOnClickListener(this);
        layout.findViewById(R.id.tv_accpet_title).setOnClickListener(this);
        layout.findViewById(R.id.tb_accpet_hold).setOnClickListener(this);
        layout.findViewById(R.id.tv_msg_charge_title).setOnClickListener(this);
        layout.findViewById(R.id.view_invite).setOnClickListener(this);
        layout.findViewById(R.id.view_girl_audit).setOnClickListener(this);
        layout.findViewById(R.id.view_task).setOnClickListener(this);
        layout.findViewById(R.id.view_vip).setOnClickListener(this);
        layout.findViewById(R.id.view_visitor).setOnClickListener(this);
        layout.findViewById(R.id.view_setting).setOnClickListener(this);
        layout.findViewById(R.id.view_ablum).setOnClickListener(this);
        layout.findViewById(R.id.view_page).setOnClickListener(this);
        layout.findViewById(R.id.view_watch).setOnClickListener(this);
        layout.findViewById(R.id.view_rank).setOnClickListener(this);
        layout.findViewById(R.id.view_question).setOnClickListener(this);
        layout.findViewById(R.id.view_promise).setOnClickListener(this);
        layout.findViewById(R.id.view_feedback).setOnClickListener(this);

    }

    /**
     * Fills the picker lists once, at creation. Ranges from the user are copied in their own
     * order. Without them, video gets 11 fixed values and voice gets the single value 200. For
     * example, a roomPriceRange of {100, 200} gives a picker showing 100 and 200.
     */
    private void initData() {
        priceList = new ArrayList<>();
        voicePriceList = new ArrayList<>();
        // The fallback 200 appears in both lists: third in the video list and alone in the voice
        // list.
        Integer price = 200;
        User user = SystemConfig.getMainUser();
        if (user != null && user.getRoomPriceRange() != null && user.getRoomPriceRange().length > 0) {
            for (int i = 0; i < user.getRoomPriceRange().length; i++) {
                priceList.add(user.getRoomPriceRange()[i]);
            }
        } else {
            priceList.add(150);
            priceList.add(180);
            priceList.add(price);
            priceList.add(220);
            priceList.add(260);
            priceList.add(299);
            priceList.add(320);
            priceList.add(350);
            priceList.add(388);
            priceList.add(460);
            priceList.add(500);
        }
        if (user != null && user.getVoicePriceRange() != null && user.getVoicePriceRange().length > 0) {
            for (int i = 0; i < user.getVoicePriceRange().length; i++) {
                voicePriceList.add(user.getVoicePriceRange()[i]);
            }
        } else {
            voicePriceList.add(price);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // A ToggleButton has already flipped by the time its click listener runs, so isChecked()
        // is the state being requested. On failure the callback sets it back.
        case R.id.tb_accpet_hold:
            updateEnableVideo(tb_accpet_video.isChecked());
            break;
        // Both price pickers open only for users whose isIden is true; others get a toast.
        case R.id.tv_accpet_title:
            if (SystemConfig.getMainUser().isIden()) {
                initPricePicker();
            } else {
                Utils.showShortToast(ctx, "未认证主播之前无法进行此操作");
            }
            break;
        case R.id.tv_msg_charge_title:
            if (SystemConfig.getMainUser().isIden()) {
                initPricePicker2();
            } else {
                Utils.showShortToast(ctx, "未认证主播之前无法进行此操作");
            }
            break;
        case R.id.view_user:// 前往个人信息
            if (NetClient.IsLogined()) {
                Utils.start_Activity(getActivity(), EditInfoActivity.class);
            } else {
                Utils.start_Activity(getActivity(), LoginActivity.class);
            }
            break;
        case R.id.view_girl_audit:
            if (SystemConfig.getMainUser().isGirl()) {
                // 按认证状态处理
                switch (SystemConfig.getMainUser().getIdenState()) {
                case "0":
                    Utils.start_Activity(getActivity(), VerifyActivity.class);
                    break;
                case "1":
                    Toast.makeText(ctx, "认证审核中", Toast.LENGTH_SHORT).show();
                    break;
                case "2":
                    Toast.makeText(ctx, "您已完成认证", Toast.LENGTH_SHORT).show();
                    break;
                case "3":
                    Toast.makeText(ctx, "您已完成认证", Toast.LENGTH_SHORT).show();
                    break;
                case "4":
                    Toast.makeText(ctx, "您无权限操作", Toast.LENGTH_SHORT).show();
                    break;
                }
            } else {
                Toast.makeText(ctx, "男主播认证暂未开启", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.btn_money_get:// 前往提现界面
            Utils.start_Activity(getActivity(), WithdrawCashActivity.class);
            break;
        case R.id.btn_money_bug:// 充值
            Utils.start_Activity(getActivity(), PayActivity.class);
            break;
        case R.id.tv_bill:// 账单
            Utils.start_Activity(getActivity(), BillActivity.class);
            break;
        case R.id.view_task:// 任务
            Utils.start_Activity(getActivity(), TaskActivity.class);
            break;
        case R.id.view_vip: // VIP
            Utils.start_Activity(getActivity(), VipActivity.class);
            break;
        case R.id.view_visitor:// 访客
            Utils.start_Activity(getActivity(), VisitorActivity.class);
            break;
        case R.id.view_setting:// 设置
            Utils.start_Activity(getActivity(), SettingActivity.class);
            break;
        case R.id.view_invite:// 邀请
            Utils.start_Activity(getActivity(), InviteActivity.class);
            break;
        case R.id.rl_point_shop: // 积分商城
            Utils.start_Activity(getActivity(), PointShopActivity.class);
            break;
        case R.id.view_ablum:// 相册
            // The album opens only for girl accounts and receives the user's id and nickname as
            // extras.
            if (SystemConfig.getMainUser().isGirl()) {
                Utils.start_Activity(getActivity(), AlbumActivity.class,
                        new BasicNameValuePair("userId", SystemConfig.getMainUser().getUserId()),
                        new BasicNameValuePair("nickName", SystemConfig.getMainUser().getNickName()));
            } else {
                Toast.makeText(ctx, "男生暂不支持发动态", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.view_page:// 主页
            Utils.start_Activity(getActivity(), UserInfoActivity.class,
                    new BasicNameValuePair("userId", SystemConfig.getMainUser().getUserId()));
            break;
        case R.id.view_watch:// 关注
            Utils.start_Activity(getActivity(), WatchActivity.class,
                    new BasicNameValuePair("nickName", SystemConfig.getMainUser().getNickName()),
                    new BasicNameValuePair("userId", SystemConfig.getMainUser().getUserId()));
            break;
        case R.id.view_feedback:// 反馈
            Utils.start_Activity(getActivity(), FeedbackActivity.class);
            break;
        case R.id.view_rank:// 排行榜
            Utils.start_Activity(getActivity(), RankActivity.class);
            break;
        case R.id.view_promise:// 活动中心
            // Both static pages open in WebViewActivity with a URL made from StaticResUrl plus a
            // fixed path, and a title.
            Utils.start_Activity(getActivity(), WebViewActivity.class,
                    new BasicNameValuePair("URL", Constants.StaticResUrl + "staticResource/rule/zhongxin.html"),
                    new BasicNameValuePair("Title", "活动中心"));
            break;
        case R.id.view_question:// 常见问题
            Utils.start_Activity(getActivity(), WebViewActivity.class,
                    new BasicNameValuePair("URL", Constants.StaticResUrl + "staticResource/rule/question.html"),
                    new BasicNameValuePair("Title", "常见问题"));
            break;
        }
    }

    /**
     * Builds a new picker on each open. The selected first-column index picks the value from
     * priceList; the other two indexes are unused because only one column is set. With the default
     * list, choosing index 2 posts 200.
     */
    private void initPricePicker() {
        pvCustionPrice = new OptionsPickerBuilder(ctx, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                updateVideoPrice(priceList.get(options1));
            }
        }).setTitleText("选择视频价格").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK)
                .setContentTextSize(20).build();
        pvCustionPrice.setPicker(priceList);// 添加数据
        pvCustionPrice.show();
    }

    /**
     * Works like initPricePicker but reads voicePriceList and posts through updateVoicePrice. With
     * the default voice list, index 0 is the only choice and posts 200.
     */
    private void initPricePicker2() {
        pvCustionPrice = new OptionsPickerBuilder(ctx, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                updateVoicePrice(voicePriceList.get(options1));
            }
        }).setTitleText("选择语音价格").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK)
                .setContentTextSize(20).build();
        pvCustionPrice.setPicker(voicePriceList);// 添加数据
        pvCustionPrice.show();
    }

    /**
     * Sends the ACTIVITY or INVALID type as enableVideo. The loading dialog opens before the post
     * and is dismissed by whichever callback runs, unless the fragment is gone by then.
     */
    private void updateEnableVideo(final boolean enable) {
        RequestParams params = new RequestParams();
        params.put("enableVideo", enable ? StateEnum.ACTIVITY.getType() : StateEnum.INVALID.getType());
        mainActivity.getLoadingDialog(getString(R.string.tip_onloading)).show();
        netClient.post(HttpAction.UpdateAccountInfo, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // The cached user is updated before the destroyed check, so the cache matches the
                // server even if the screen has closed.
                SystemConfig.getMainUser().setEnableVideo(enable ? StateEnum.ACTIVITY.getType() : StateEnum.INVALID.getType());
                // A fragment destroyed meanwhile has nothing left to show.
                if (mainActivity == null) {
                    return;
                }
                mainActivity.dismissLoadingDialog();
                Utils.showShortToast(ctx, getString(R.string.tip_load_done));
                setSwitchState(enable);
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                if (mainActivity == null) {
                    return;
                }
                mainActivity.dismissLoadingDialog();
                Utils.showShortToast(ctx, "提示：" + info);
                // Restores both the switch and its text to the state before the tap, because the
                // toggle had already flipped when it was clicked.
                tb_accpet_video.setChecked(!enable);
                setSwitchState(!enable);
            }
        });
    }

    /**
     * Posts only the videoPrice field to the same account update action used for the switch.
     */
    private void updateVideoPrice(final int price) {
        RequestParams params = new RequestParams();
        params.put("videoPrice", price);
        mainActivity.getLoadingDialog(getString(R.string.tip_onloading)).show();
        netClient.post(HttpAction.UpdateAccountInfo, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // The label and the cached price change only on success; on failure the old price
                // stays shown. The cached price changes even if the fragment was destroyed meanwhile.
                SystemConfig.getMainUser().setVideoPrice(price);
                if (mainActivity == null) {
                    return;
                }
                txt_video_price.setText(String.format(getString(R.string.format_price), price));
                mainActivity.dismissLoadingDialog();
                Utils.showShortToast(ctx, getString(R.string.tip_load_done));
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                if (mainActivity == null) {
                    return;
                }
                mainActivity.dismissLoadingDialog();
                Utils.showShortToast(ctx, "提示：" + info);
            }
        });
    }

    /**
     * Mirrors updateVideoPrice for voicePrice, except that success shows a long toast instead of a
     * short one.
     */
    private void updateVoicePrice(final int price) {
        RequestParams params = new RequestParams();
        params.put("voicePrice", price);
        mainActivity.getLoadingDialog(getString(R.string.tip_onloading)).show();
        netClient.post(HttpAction.UpdateAccountInfo, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                SystemConfig.getMainUser().setVoicePrice(price);
                if (mainActivity == null) {
                    return;
                }
                txt_voice_price.setText(String.format(getString(R.string.format_price), price));
                mainActivity.dismissLoadingDialog();
                Utils.showLongToast(ctx, getString(R.string.tip_load_done));
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                if (mainActivity == null) {
                    return;
                }
                mainActivity.dismissLoadingDialog();
                Utils.showShortToast(ctx, "提示：" + info);
            }
        });
    }

    /**
     * The text depends only on enable: true shows the "on" string and false the "off" string,
     * whatever isGirl holds.
     */
    private void setSwitchState(boolean enable) {
        if (isGirl) {
            if (enable) {
                txt_switch_info.setText(R.string.video_switch_on);
            } else {
                txt_switch_info.setText(R.string.video_switch_off);
            }
        } else {
            if (enable) {
                txt_switch_info.setText(R.string.video_switch_on);
            } else {
                txt_switch_info.setText(R.string.video_switch_off);
            }
        }
    }

    /**
     * Lets other code re-read the cached user into the labels, the same refresh that onResume
     * performs.
     */
    public void refreshPage() {
        initViews();
    }

    /**
     * Looks up the ad by the banner position in the current config list; a position at or beyond
     * the list size is ignored.
     */
    @Override
    public void OnBannerClick(int position) {
        if (position < DataConfig.getInstance().getAdsConfigList().size()) {
            AdsInfo ad = DataConfig.getInstance().getAdsConfigList().get(position);
            Utils.start_ActivityForAds(getActivity(), ad);
        }
    }
}
