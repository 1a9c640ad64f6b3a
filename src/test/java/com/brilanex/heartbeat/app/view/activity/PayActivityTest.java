/*
 * Opens the purchase screen from the profile tab and walks its ViewPager pages, each a goods list
 * or a pay channel built from BackendStub's config. Orders are read from BackendStub's orders
 * list, newest last, and each is matched to the goods id picked. Every path ends unpaid: a failure
 * toast, the missing WeChat client, an unpaid order page, or a refused order. Coin balances stay
 * unchanged.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.PayItemAdapter;
import com.brilanex.heartbeat.app.jsonbean.GoodInfo;
import com.brilanex.heartbeat.stub.BackendStub;
import com.google.gson.Gson;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Recharge and VIP purchase: goods from the config, orders made on the server, every channel ending unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    static PayActivity open(String phone, String sex) {
        return MeScreens.open(phone, sex, u -> { }, R.id.btn_money_bug, PayActivity.class);
    }

    /**
     * Moves to page i, idles 200 ms, and returns the root view of the fragment the adapter gives
     * for that position.
     */
    static View page(PayActivity pay, int i) {
        ViewPager pager = pay.findViewById(R.id.vpager_page);
        pager.setCurrentItem(i);
        AppRunner.idle(200);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
    }

    /**
     * Returns the newest order. An empty list makes get(-1) throw.
     */
    static Map<?, ?> lastOrder() {
        return BackendStub.get().orders.get(BackendStub.get().orders.size() - 1);
    }

    @Test
    public void alipayOrderIsMadeAndAnswersUnpaid() {
        PayActivity pay = open("13800140001", "M");
        View page = page(pay, 0);
        ListView list = page.findViewById(R.id.list_view);
        // Page 0 lists two goods. Selecting the second and paying by channel must create order
        // 1002 in state UNPAID and end with the failure toast.
        assertEquals(2, list.getAdapter().getCount());
        list.getChildAt(1).findViewById(R.id.btn_select).performClick();
        page.findViewById(R.id.btn_buy_channel).performClick();
        assertTrue(AppRunner.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals("1002", lastOrder().get("goodsId"));
        assertEquals("UNPAID", lastOrder().get("state"));
        // The order count is kept so the WeChat tap can be shown to create no order when the
        // client is missing.
        int orders = BackendStub.get().orders.size();
        page.findViewById(R.id.btn_buy_wechat).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, BackendStub.get().orders.size());
        // buyCoin stays 0 because nothing was paid.
        assertEquals(0, ((Number) BackendStub.get().userByPhone("13800140001").get("buyCoin")).intValue());
    }

    @Test
    public void aRowLastShowingAVipGoodShowsTheBonusLineForMoney() {
        PayActivity pay = open("13800140003", "M");
        ListView list = page(pay, 0).findViewById(R.id.list_view);
        // Builds a type 1 good followed by a type 0 good. Row 1 is drawn into row 0's view as
        // convertView, so the reused view must show tv_tip1 again with the pay_give_msg_no text.
        LinkedList<GoodInfo> goods = new LinkedList<>();
        for (String json : new String[] {"{id:'v',type:1,quota:1,price:30}", "{id:'m',type:0,quota:60,price:6}"}) {
            goods.add(new Gson().fromJson(json, GoodInfo.class));
        }
        PayItemAdapter adapter = new PayItemAdapter(pay, goods);
        TextView tip = adapter.getView(1, adapter.getView(0, null, list), list).findViewById(R.id.tv_tip1);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(pay.getString(R.string.pay_give_msg_no), tip.getText().toString());
    }

    @Test
    public void channelPagesListTheirGoodsAndEndOnPayPages() throws Exception {
        PayActivity pay = open("13800140002", "M");
        ListView vip = page(pay, 1).findViewById(R.id.list_view);
        // Whitespace is stripped from the name before it is compared.
        assertEquals("1个月", ((TextView) vip.getChildAt(0).findViewById(R.id.tv_name)).getText().toString().replaceAll("\\s", ""));

        // Page 3 shows only the public WeChat button. Tapping it creates order 1302 before the
        // missing-client toast.
        View wxPub = page(pay, 3);
        assertEquals(View.VISIBLE, wxPub.findViewById(R.id.btn_buy_wechat_pub).getVisibility());
        assertEquals(View.GONE, wxPub.findViewById(R.id.btn_buy_channel).getVisibility());
        wxPub.findViewById(R.id.btn_buy_wechat_pub).performClick();
        assertTrue(AppRunner.waitFor(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("1302", lastOrder().get("goodsId"));

        // Page 4 loads a URL holding goodsId, the phone and the account's current tokenId.
        // Fetching that URL returns the unpaid page, and the order made is 1303.
        View web = page(pay, 4);
        web.findViewById(R.id.btn_buy_alipay_web).performClick();
        String url = shadowOf((WebView) web.findViewById(R.id.alipay_webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/qianpay/apply?goodsId=1303&phoneNumber=13800140002&tokenId="
                + BackendStub.get().userByPhone("13800140002").get("tokenId")));
        // the page as the WebView fetches it: the order of the picked goods, unpaid
        assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("待支付"));
        assertEquals("1303", lastOrder().get("goodsId"));

        // Page 5 creates order 1304 and loads /pay/ followed by that order's id into a WebView
        // that becomes visible.
        View zfp = page(pay, 5);
        zfp.findViewById(R.id.btn_alipay_web_zhiFuPai).performClick();
        WebView zfpWeb = zfp.findViewById(R.id.alipay_webview);
        assertTrue(AppRunner.waitFor(() -> shadowOf(zfpWeb).getLastLoadedUrl() != null, 5000));
        assertEquals("1304", lastOrder().get("goodsId"));
        assertTrue(shadowOf(zfpWeb).getLastLoadedUrl().endsWith("/pay/" + lastOrder().get("id")));
        assertEquals(View.VISIBLE, zfpWeb.getVisibility());

        // On page 6, tb_hide_rank is GONE for this account.
        View privilege = page(pay, 6);
        assertEquals(View.GONE, privilege.findViewById(R.id.tb_hide_rank).getVisibility());
    }

    @Test
    public void zhiFuPaiOrderThatFailsSaysSoAndKeepsTheGoods() {
        View zfp = page(open("13800140003", "M"), 5);
        // Finds goods 1304 in config group "3" and renames its id, so ordering it fails with the
        // goods-not-found toast. The finally block restores the id even when the wait fails.
        Map good = ((List<Map>) ((Map) BackendStub.get().cfg.get("goods")).get("3")).stream().filter(g -> "1304".equals(g.get("id"))).findFirst().get();
        good.put("id", "1304-off");
        try {
            zfp.findViewById(R.id.btn_alipay_web_zhiFuPai).performClick();
            assertTrue(AppRunner.waitFor(() -> "提示：商品不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            good.put("id", "1304");
        }
        // After the refused order, layout_info is still VISIBLE.
        assertEquals(View.VISIBLE, zfp.findViewById(R.id.layout_info).getVisibility());
    }
}
