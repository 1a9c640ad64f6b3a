/*
 * Presents a full-width bottom sheet for face configuration that also has gift-paging and
 * pay-button handling. The constructor styles the window and inflates the layout. setRoomId and
 * setOnPayClickListener store values that the click handlers read later. getGridChildView builds
 * one page of gifts from reslist and, on a tap, opens a GiftAffirmDialog for the chosen gift with
 * the stored room, target and channel; the result of that dialog refreshes txt_money and closes
 * this sheet.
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
import com.brilanex.heartbeat.app.adpter.GiftAdpter;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.GiftInfo;
import com.brilanex.heartbeat.app.view.activity.PayActivity;
import com.brilanex.heartbeat.app.widght.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class FaceConfigBottomDialog extends Dialog implements View.OnClickListener {

    private String roomId;
    private String targetUserId;
    private String targetSex;
    private GiftInfo selectGift;

    private View.OnClickListener onPayClickListener;

    private ViewPager viewPager;
    private List<GiftInfo> reslist;
    private int pageSize = 8;
    private TextView txt_money;
    private Context mContext;
    private String channel;

    public FaceConfigBottomDialog(Context context) {
        super(context, R.style.BottomDialogStyle);

        // Removing the decor padding and setting a MATCH_PARENT width with BOTTOM gravity makes
        // the sheet span the screen width at the bottom edge.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        window.setAttributes(lp);

        mContext = context;
        this.channel=channel;
        setContentView(R.layout.dialog_faceu_config);

        initViews();
        initEvents();

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {

    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }


    private void initEvents() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A pay listener supplied by the caller takes over when one is set; otherwise
            // PayActivity is started, which needs mContext to be an Activity or the cast fails.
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
     * Page i takes reslist indexes i*pageSize up to (i+1)*pageSize-1 and skips any past the end:
     * with 8 per page and 19 gifts, page 2 gets indexes 16 to 18.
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
                // The gift id comes from the ViewHolder tag of the tapped cell and is then
                // resolved to a full GiftInfo through DataConfig.
                String giftId = ((GiftAdpter.ViewHolder) view.getTag()).getGiftID();
                selectGift = DataConfig.getInstance().getGiftInfo(giftId);

                // The confirm dialog does the balance check and the send; this sheet only hands
                // over the target, sex, channel and room.
                GiftAffirmDialog giftDialog = new GiftAffirmDialog(mContext, selectGift.getId(), targetUserId, targetSex, channel);
                giftDialog.setRoomId(roomId);
                giftDialog.setGiveReturnListener(new GiftAffirmDialog.OnGiveGiftResult() {
                    @Override
                    public void onResult(int state) {
                        // The shown balance is re-read from the main user after the send.
                        if (state == GiftAffirmDialog.GiveReturn_Succeed) {
                            txt_money.setText(String.valueOf(SystemConfig.getMainUser().getTotalCoin()));
                            Utils.showShortToast(mContext, "赠送成功");
                        }
                        // The sheet closes on every result it is given, cancel as well as success.
                        dismiss();
                    }
                });

                giftDialog.show();

            }
        });
        return view;
    }

}
