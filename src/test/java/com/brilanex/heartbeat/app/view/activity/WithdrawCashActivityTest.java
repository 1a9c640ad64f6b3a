/*
 * Robolectric tests open WithdrawCashActivity through MeScreens for a seeded user and drive it as
 * a user would: bind an Alipay or WeChat account, pick an amount in a picker dialog, then submit.
 * bind starts BindCashChannelActivity from the intent the withdraw screen asked for, fills its
 * four fields and confirms. When the bind screen finishes, bind hands its result back through
 * receiveResult. The assertions check toasts, the texts the withdraw screen shows after each
 * result, and the user's profitCoin kept by BackendStub.
 */
package com.brilanex.heartbeat.app.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.brilanex.heartbeat.app.AppRunner;
import com.brilanex.heartbeat.app.Moments;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.stub.BackendStub;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Withdraw: bind an account, choose an amount, submit; and the messages when one of them is missing. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawCashActivityTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void toast(String expected) {
        // The expected text doubles as the failure message. The wait lasts up to 5000 ms because
        // these toasts follow a server reply.
        assertTrue(expected, AppRunner.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** Opens the bind screen from the withdraw screen, fills it, confirms; returns it (its result handed back). */
    static BindCashChannelActivity bind(Activity withdraw, int buttonId, String... fields) {
        withdraw.findViewById(buttonId).performClick();
        // Dequeues the withdraw screen's request. Its intent is what receiveResult later matches
        // to deliver the bind result.
        ShadowActivity.IntentForResult req = shadowOf(withdraw).getNextStartedActivityForResult();
        BindCashChannelActivity bind = (BindCashChannelActivity) AppRunner.start(req.intent);
        // fields must hold at least four values in this order. Any extra value, such as the
        // expected toast in the rows of bindChecksItsFieldsAndBindsWechat, is ignored.
        int[] ids = {R.id.et_real_name, R.id.et_account, R.id.et_phone, R.id.et_idcard};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) bind.findViewById(ids[i])).setText(fields[i]);
        }
        bind.findViewById(R.id.btn_binde).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only a finished bind screen has a result to return. After a validation toast it stays
        // open, no result is delivered, and the caller finishes it.
        if (AppRunner.waitFor(bind::isFinishing, 5000)) {
            shadowOf(withdraw).receiveResult(req.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        }
        Moments.lastStarted(); // the bind screen, handled here
        return bind;
    }

    /**
     * index is a picker position, not an amount: per the test below, 1 shows 10000 and 2 asks for
     * 20000.
     */
    static void pickAmount(Activity withdraw, int index) {
        withdraw.findViewById(R.id.layout_sel_num).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) ((LinearLayout) picker.findViewById(R.id.optionspicker)).getChildAt(0)).setValue(index);
        picker.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void bindAlipayChooseAnAmountAndWithdraw() {
        WithdrawCashActivity withdraw = MeScreens.open("13800150101", "W", u -> u.put("profitCoin", 12000),
                R.id.btn_money_get, WithdrawCashActivity.class);
        // Gives the screen time to load the balance before the first click.
        AppRunner.idle(500);
        withdraw.findViewById(R.id.btn_cash_alipay).performClick();
        // With no Alipay account bound, withdrawing stops at the prompt to bind one first.
        assertEquals("请先绑定支付宝账号", ShadowToast.getTextOfLatestToast());

        bind(withdraw, R.id.btn_binde, "张三", "zhangsan@alipay", "13800150101", "110101199001011234");
        toast("绑定成功");
        assertEquals("zhangsan@alipay", text(withdraw, R.id.tv_chagnnel_account));

        withdraw.findViewById(R.id.btn_cash_alipay).performClick();
        // Bound but with no amount picked, the next requirement is the amount.
        assertEquals("请选择提现金额", ShadowToast.getTextOfLatestToast());
        pickAmount(withdraw, 2); // 20000: more than the 12000 earned
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        pickAmount(withdraw, 1);
        assertEquals("10000心币", text(withdraw, R.id.tv_sel_num));
        withdraw.findViewById(R.id.btn_cash_alipay).performClick();
        toast("已提交成功");
        // Of the 12000 coins earned, 10000 are withdrawn and 2000 remain. The screen shows that as
        // 20.00 once everything but digits and dots is stripped, and the server's profitCoin must
        // read 2000.
        assertEquals("20.00", text(withdraw, R.id.tv_can_cash_num).replaceAll("[^0-9.]", ""));
        Map<String, Object> me = BackendStub.get().userByPhone("13800150101");
        assertEquals(2000, ((Number) me.get("profitCoin")).intValue());
        // WeChat has a binding of its own, so it still asks for one after Alipay is bound.
        withdraw.findViewById(R.id.btn_cash_wechat).performClick();
        assertEquals("请先绑定微信账号", ShadowToast.getTextOfLatestToast());

        withdraw.findViewById(R.id.tv_record).performClick();
        AppRunner.waitForActivity(CashRecordActivity.class, 5000);
        withdraw.findViewById(R.id.txt_right).performClick();
        AppRunner.waitForActivity(WebViewActivity.class, 5000);
    }

    @Test
    public void bindChecksItsFieldsAndBindsWechat() {
        WithdrawCashActivity withdraw = MeScreens.open("13800150102", "W", u -> { }, R.id.btn_money_get, WithdrawCashActivity.class);
        AppRunner.idle(500);
        // Each row breaks one field in turn (name, account, phone or ID number) and ends with the
        // toast that field must give.
        String[][] bad = {
            {"名字太长了啊", "wx", "13800150102", "110101199001011234", "请正确输入真实姓名"},
            {"李四", "", "13800150102", "110101199001011234", "请正确输入绑定账号"},
            {"李四", "wx", "1380015", "110101199001011234", "请正确输入手机号"},
            {"李四", "wx", "13800150102", "1101", "请正确输入证件"},
        };
        for (String[] b : bad) {
            BindCashChannelActivity bind = bind(withdraw, R.id.btn_binde_wechat, b);
            assertEquals(b[4], ShadowToast.getTextOfLatestToast());
            // The bind screen stays open on a validation error, so it is closed here before the
            // next row opens a fresh one.
            bind.finish();
        }
        BindCashChannelActivity bind = bind(withdraw, R.id.btn_binde_wechat, "李四", "lisi_wx", "13800150102", "110101199001011234");
        assertEquals("绑定微信", text(bind, R.id.txt_title));
        toast("绑定成功");
        assertEquals("lisi_wx", text(withdraw, R.id.tv_chagnnel_wechat));
        // Binding WeChat leaves the Alipay account line at its "none" text.
        assertEquals(getString(R.string.cash_channel_none), text(withdraw, R.id.tv_chagnnel_account));
    }

    static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
