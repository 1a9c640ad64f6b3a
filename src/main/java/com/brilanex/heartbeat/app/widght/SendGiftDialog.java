/*
 * Builds on the base confirm dialog and, once it is created, loads the guard gift's icon into
 * img_gift when gift info for Constants.WatchGiftId is available.
 */
package com.brilanex.heartbeat.app.widght;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.BitmapUtil;
import com.brilanex.heartbeat.app.jsonbean.GiftInfo;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.view.activity.CustomAlertDialog;

/**
 * 送守护礼物的确认框：与 CustomAlertDialog 相同的 extras 和返回值，另显示守护礼物的图标。
 * RESULT_OK 后由调用方赠送礼物。
 */
public class SendGiftDialog extends CustomAlertDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GiftInfo gift = DataConfig.getInstance().getGiftInfo(Constants.WatchGiftId);
        // When there is no gift info for WatchGiftId, img_gift is not touched and stays as the
        // layout declares it.
        if (gift != null) {
            ImageView img_gift = (ImageView) findViewById(R.id.img_gift);
            img_gift.setVisibility(View.VISIBLE);
            // The icon URL is the server root domain followed by the gift's relative icon path.
            BitmapUtil.autoPlaceImage(this, img_gift, AddrUtils.getRootURL_Domain() + gift.getIconPath(), 200, 200);
        }
    }
}
