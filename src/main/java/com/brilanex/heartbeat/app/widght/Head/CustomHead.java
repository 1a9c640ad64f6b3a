/*
 * Shows a user's avatar inside a decorative frame, using its own inflated layout with one image
 * for the picture and one for the frame. XML attributes can preset the picture, an inner margin
 * and a frame. setUserInfo stores a user and redraws both images from that user's id, icon path,
 * sex and VIP level. Taps go to the listener from setHeadClickListener if one is set, otherwise
 * they open the user's info page, and setSilent turns taps off.
 */
package com.brilanex.heartbeat.app.widght.Head;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.BitmapUtil;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.IBaseUser;
import com.brilanex.heartbeat.app.view.activity.UserInfoActivity;

import org.apache.http.message.BasicNameValuePair;

public class CustomHead extends RelativeLayout implements OnClickListener {
    private ImageView headImage, headFrame;
    private IBaseUser mUser;
    private View.OnClickListener onClickListener;
    private boolean isSilent;

    private static int const_index = 0;

    public CustomHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this widget, which
        // is why findViewById on this view finds them next.
        LayoutInflater.from(context).inflate(R.layout.custom_user_head, this, true);

        headImage = (ImageView) findViewById(R.id.head_img);
        headFrame = (ImageView) findViewById(R.id.head_frame);

        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.CustomHead);
        if (attr != null) {
            // -1 marks an absent attribute, so the layout's own image is replaced only when a
            // resource is given.
            int headimg = attr.getResourceId(R.styleable.CustomHead_headimg, -1);
            if (headimg != -1) {
                headImage.setImageResource(headimg);
            }

            // One dimension is applied as an equal margin on all four sides, shrinking the picture
            // inside the frame; without the attribute it is 0.
            int headimgpadding = attr.getDimensionPixelSize(R.styleable.CustomHead_headimgpadding, 0);
            UIUtils.setMargins(headImage, headimgpadding, headimgpadding, headimgpadding, headimgpadding);

            int headframe = attr.getResourceId(R.styleable.CustomHead_headframe, -1);
            if (headframe != -1) {
                headFrame.setBackgroundResource(headframe);
            }

            // The TypedArray is recycled only after every value has been read, since it cannot be
            // read afterwards.
            attr.recycle();
        }

        // A tap anywhere on the widget lands in onClick below.
        this.setOnClickListener(this);
    }

    /**
     * A non-null listener replaces the default open-profile behaviour completely.
     */
    public void setHeadClickListener(View.OnClickListener click) {
        onClickListener = click;
    }

    public void setSilent(boolean issilect) {
        isSilent = issilect;
    }

    public ImageView getHeadImage() {
        return headImage;
    }

    public ImageView getHeadFrame() {
        return headFrame;
    }

    /**
     * The user is stored first because updataUserInfo reads mUser; updataUserInfo can also be
     * called again later to redraw the same user.
     */
    public void setUserInfo(IBaseUser user) {
        mUser = user;
        updataUserInfo();
    }

    public void updataUserInfo() {
        // Without a user the default avatar is shown and the frame is hidden but still keeps its
        // space (INVISIBLE, unlike GONE below).
        if (mUser == null) {
            headImage.setImageResource(R.drawable.head_w_r);
            headFrame.setVisibility(View.INVISIBLE);
        } else {
            // Ids "1", "3" and "2" get fixed icons instead of a photo; getUserId is not
            // null-checked here, unlike in onClick.
            if (mUser.getUserId().equalsIgnoreCase("1")) {
                headImage.setImageResource(R.drawable.icon_public);
            } else if (mUser.getUserId().equalsIgnoreCase("3")) {
                headImage.setImageResource(R.drawable.icon_qunliao);
            } else if (mUser.getUserId().equalsIgnoreCase("2")) {
                headImage.setImageResource(R.drawable.icon_addfriend);
            } else {
                if (TextUtils.isEmpty(mUser.getHeadIconPath()) || mUser.getHeadIconPath().length() < 1) {
                    // Clearing cancels any Glide load still pending for this ImageView, so a photo
                    // requested for an earlier user cannot overwrite the default avatar.
                    Glide.with(getContext()).clear(headImage);
                    // Only "M" in any case gives the male default; any other value, including
                    // null, gives the female one.
                    if ("M".equalsIgnoreCase(mUser.getSex()))
                        headImage.setImageResource(R.drawable.head_m_r);
                    else
                        headImage.setImageResource(R.drawable.head_w_r);
                } else {
                    BitmapUtil.autoPlaceHead(getContext(), headImage, mUser.getHeadIconPath(), mUser.getSex());
                }
            }

            boolean isOK = true;

            // VIP levels 1 to 4 each pick a frame, for example vipId 3 gives frame_v2; any other
            // value clears isOK and the frame becomes GONE.
            if (mUser.getVipId() == 1)
                headFrame.setBackgroundResource(R.drawable.frame_vip);
            else if (mUser.getVipId() == 2)
                headFrame.setBackgroundResource(R.drawable.frame_v1);
            else if (mUser.getVipId() == 3)
                headFrame.setBackgroundResource(R.drawable.frame_v2);
            else if (mUser.getVipId() == 4)
                headFrame.setBackgroundResource(R.drawable.frame_v3);
            else
                isOK = false;

            headFrame.setVisibility(isOK ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Silent mode swallows every tap, including ones a custom listener would get.
        if (isSilent)
            return;
        if (onClickListener == null) {
            // The user's id is passed to UserInfoActivity under the key "userId"; the cast
            // requires this view to live in an Activity context.
            if (mUser != null && mUser.getUserId() != null && !TextUtils.isEmpty(mUser.getUserId())) {
                // system accounts "1", "2" and "3" have no user page
                if (!mUser.getUserId().equalsIgnoreCase("1")
                        && !mUser.getUserId().equalsIgnoreCase("3")
                        && !mUser.getUserId().equalsIgnoreCase("2"))
                    Utils.start_Activity((Activity) getContext(), UserInfoActivity.class, new BasicNameValuePair("userId", mUser.getUserId()));
            }
        } else {
            onClickListener.onClick(v);
        }
    }
}
