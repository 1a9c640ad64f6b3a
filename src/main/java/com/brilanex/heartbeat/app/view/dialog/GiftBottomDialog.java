/*
 * Shows a full-width bottom sheet that pages through every gift from DataConfig and shows the main
 * user's coin balance. initViews splits the gift list into pages of pageSize. Each page's grid
 * opens a GiftAffirmDialog for the tapped gift, passing the target user, sex, channel and room
 * held here. When that dialog reports back, a success refreshes the balance label and shows a
 * toast, and any result closes this sheet. The pay button either calls a listener the caller
 * supplies or opens PayActivity.
 */
package com.brilanex.heartbeat.app.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.ExpressionPagerAdapter;
import com.brilanex.heartbeat.app.adpter.GiftAdpter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.GiftInfo;
import com.brilanex.heartbeat.app.view.activity.PayActivity;
import com.brilanex.heartbeat.app.widght.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class GiftBottomDialog extends Dialog implements View.OnClickListener {

    private String targetUserId;
    private String targetSex;
    private String channel;

    private String roomId;
    private GiftInfo selectGift;

    private View.OnClickListener onPayClickListener;

    private ViewPager viewPager;
    private List<GiftInfo> reslist;
    private int pageSize = 8;
    private TextView txt_money;
    private Context mContext;

    /**
     * targetUserId, sex and channel are kept only to pass on to each GiftAffirmDialog; setRoomId
     * must be called before a gift is tapped for the room to go along.
     */
    public GiftBottomDialog(Context context, String targetUserId, String sex, String channel) {
        super(context, R.style.BottomDialogStyle);

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        window.setAttributes(lp);

        mContext = context;
        this.targetUserId = targetUserId;
        this.targetSex = sex;
        this.channel = channel;
        setContentView(R.layout.dialog_gift);

        initViews();
        initEvents();

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        List<View> pageViews = new ArrayList<View>();

        reslist = DataConfig.getInstance().getGiftInfoList();

        int count = reslist.size();

        // 计算一共有多少页pageNum
        int pageNum = (int) Math.ceil(count / Float.parseFloat(pageSize + ""));
        // pageNum is count divided as a float and rounded up: 19 gifts at 8 per page give 2.375,
        // so 3 pages; an empty list gives no pages and the pager stays empty.
        for (int i = 0; i < pageNum; i++) {
            View layout = getGridChildView(i, pageSize);
            pageViews.add(layout);
        }

        ExpressionPagerAdapter adapter = new ExpressionPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);

        txt_money = findViewById(R.id.tv_money);
        // The balance label starts from the main user's total coin and is refreshed only after a
        // successful send.
        txt_money.setText(String.valueOf(SystemConfig.getMainUser().getTotalCoin()));
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }


    private void initEvents() {

        findViewById(R.id.btn_money_bug).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A pay listener supplied by the caller replaces the default; otherwise PayActivity
            // starts, which needs mContext to be an Activity.
            case R.id.btn_money_bug:
                if (onPayClickListener != null) {
                    onPayClickListener.onClick(v);
                } else {
                    Utils.start_Activity((Activity) mContext, PayActivity.class);
                }
                break;
        }
    }

    public void setOnPayClickListener(View.OnClickListener onPayClickListener) {
        this.onPayClickListener = onPayClickListener;
    }


    /**
     * Builds page i from reslist indexes i*pageSize through (i+1)*pageSize-1 and skips indexes
     * past the end, so the last page may hold fewer than pageSize gifts: page 2 of 19 holds 16 to
     * 18.
     */
    private View getGridChildView(int i, int pageSize) {
        View view = View.inflate(mContext, R.layout.gift_gridview, null);
        ExpandGridView gridview = (ExpandGridView) view.findViewById(R.id.gridview);
        List<GiftInfo> list = new ArrayList<GiftInfo>();
        for (int j = i * pageSize; j < (i + 1) * pageSize; j++) {
            if (j < reslist.size()) {
                list.add(reslist.get(j));
            }
        }
        GiftAdpter gridAdapter = new GiftAdpter(mContext, list);
        gridview.setAdapter(gridAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // The ViewHolder tag of the tapped cell carries the gift id, which DataConfig
                // resolves to the GiftInfo whose id is passed on.
                String giftId = ((GiftAdpter.ViewHolder) view.getTag()).getGiftID();
                selectGift = DataConfig.getInstance().getGiftInfo(giftId);

                GiftAffirmDialog giftDialog = new GiftAffirmDialog(mContext, selectGift.getId(), targetUserId, targetSex, channel);
                // The room id is copied when the gift is tapped, so a later setRoomId affects only
                // dialogs opened after it.
                giftDialog.setRoomId(roomId);
                giftDialog.setGiveReturnListener(new GiftAffirmDialog.OnGiveGiftResult() {
                    @Override
                    public void onResult(int state) {
                        // The balance label is refreshed from the main user.
                        if (state == GiftAffirmDialog.GiveReturn_Succeed) {
                            txt_money.setText(String.valueOf(SystemConfig.getMainUser().getTotalCoin()));
                            Utils.showShortToast(mContext, "赠送成功");
                        }
                        // The sheet closes after every result, whether the gift was sent or
                        // cancelled.
                        dismiss();
                    }
                });

                giftDialog.show();

            }
        });
        return view;
    }

}
