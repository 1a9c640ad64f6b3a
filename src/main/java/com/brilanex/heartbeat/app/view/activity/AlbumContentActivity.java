/*
 * Loads one post by id and shows its author, text and photo thumbnails. It fills the comment and
 * like tabs once their views exist, while the gift tab gets only the post id. Comments go to the
 * post author or to the comment owner chosen by a tap, and a long press leads through a
 * confirmation activity to deletion. Every successful comment or delete reloads the whole post.
 * Photo taps go out on the event bus and come back to onEvent, which opens the gallery.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.ClickImage;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.ImageAdapter;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.adpter.ViewpagerGeneralAdapter;
import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.common.VipUtils;
import com.brilanex.heartbeat.app.jsonbean.CommentInfo;
import com.brilanex.heartbeat.app.jsonbean.FriendCircleOne;
import com.brilanex.heartbeat.app.jsonbean.FriendCircleResult;
import com.brilanex.heartbeat.app.jsonbean.PhotsInfo;
import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.dialog.JumpActivityDialog;
import com.brilanex.heartbeat.app.view.page.GiftRecordPage;
import com.brilanex.heartbeat.app.view.page.ListViewPage;
import com.brilanex.heartbeat.app.widght.AutoGridView;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;

import gallery.demo.com.gallery.model.GalleryPhotoModel;
import gallery.demo.com.gallery.view.GalleryView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 动态详情：extras "friendCircleId" 为动态 id，"clickedIndex"(可无) 为在列表里点的评论序号，进来即回复该评论。
 * 上方是动态内容和图片，下方评论/礼物/赞三个标签页，底部评论输入框。点评论回复，长按删除。
 */
public class AlbumContentActivity extends BaseActivity implements View.OnClickListener, ListViewPage.Callback {
    /**
     * Request code for the delete confirmation activity, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_DEL = 1;

    private String friendCircleId;
    /**
     * -1 means there is no comment to reply to on entry; it is reset to -1 after first use.
     */
    private int clickedIndex = -1;
    /**
     * Null until a load finds the post, and set back to null when a reload cannot find it;
     * sendComment and the deferred fill check it.
     */
    private FriendCircleOne mData;

    private CustomHead img_head;
    private TextView txt_name, txt_time, txt_msg;
    private AutoGridView grid_photo;
    private EditText et_comment;
    private ViewPager vpager_page;
    private GalleryView photoGalleryView;
    private ListViewPage commentPage, praisePage;

    /** 正在回复的评论者，null 为评论动态本身 */
    private UserBaseInfo replyUser;
    /**
     * Remembers which comment to delete while the confirmation activity is open.
     */
    private String delCommentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist if the base class builds its
        // controls during that call.
        setContentView(R.layout.activity_album_content);
        super.onCreate(savedInstanceState);
        initEventBus();
    }

    @Override
    protected void initData() {
        friendCircleId = getIntent().getStringExtra(Constants.FriendCircleID);
        String index = getIntent().getStringExtra(Constants.ClickedIndex);
        if (!TextUtils.isEmpty(index)) {
            // The index arrives as a string extra: "2" means reply to the third comment. An empty
            // or missing value keeps -1.
            clickedIndex = Integer.parseInt(index);
        }
    }

    @Override
    protected void initControl() {
        txt_title.setText("动态详情");
        img_head = (CustomHead) findViewById(R.id.img_head);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_time = (TextView) findViewById(R.id.txt_time);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        grid_photo = (AutoGridView) findViewById(R.id.gridview);
        et_comment = (EditText) findViewById(R.id.et_comment);
        photoGalleryView = (GalleryView) findViewById(R.id.photo_gallery_view);

        commentPage = newListPage(ListViewPage.PAGE_COMMENT);
        commentPage.SetItemClickedListener(this);
        praisePage = newListPage(ListViewPage.PAGE_PRAISE);
        Bundle bundle = new Bundle();
        // Uses friendCircleId, so initData must run before this method.
        bundle.putString(Constants.FriendCircleID, friendCircleId);
        List<Fragment> pageList = new ArrayList<>();
        pageList.add(commentPage);
        // Tab order is comment, gift, like, matching the title list below; changing one list means
        // changing the other.
        pageList.add(GiftRecordPage.newInstance(bundle));
        pageList.add(praisePage);
        List<String> titleName = new ArrayList<>();
        titleName.add(getString(R.string.album_opr_discuss));
        titleName.add(getString(R.string.album_opr_present));
        titleName.add(getString(R.string.album_opr_support));

        vpager_page = (ViewPager) findViewById(R.id.vpager_page);
        // 三页都常驻，数据到达时都能填入
        vpager_page.setOffscreenPageLimit(2);
        vpager_page.setAdapter(new ViewpagerGeneralAdapter<Fragment>(getSupportFragmentManager(), pageList, titleName));
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(vpager_page);
    }

    private ListViewPage newListPage(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("pager_num", type);
        return ListViewPage.newInstance(bundle);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(this);
                break;
            case R.id.btn_send:
                sendComment();
                break;
        }
    }

    @Override
    protected void loadDataOnVisible() {
        RequestParams params = new RequestParams();
        params.put(Constants.FriendCircleID, friendCircleId);
        getLoadingDialog().show();
        // Also called after every successful comment or delete to refresh the whole post.
        netClient.post(HttpAction.LookFriendCircle, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                dismissLoadingDialog();
                // Timestamps go through TimestampTypeAdapter; other dates use the pattern with
                // milliseconds and zone.
                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
                FriendCircleResult result = gson.fromJson(data.toString(), FriendCircleResult.class);
                // Cleared first, so commenting and the deferred fill stop working on a post the
                // server no longer returns.
                mData = null;
                if (result.getFriendCircleList() != null) {
                    for (FriendCircleOne one : result.getFriendCircleList()) {
                        // Scans the whole list; if the id appeared twice, the last match would be
                        // kept.
                        if (one.getId().equals(friendCircleId)) {
                            mData = one;
                        }
                    }
                }
                if (mData == null) {
                    showShortToast("动态不存在或已删除");
                    return;
                }
                showData();
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                dismissLoadingDialog();
                showShortToast("提示：" + info);
            }
        });
    }

    private void showData() {
        final UserBaseInfo user = mData.getUserBaseInfo();
        img_head.setUserInfo(user);
        txt_name.setText(user.getNickName());
        txt_time.setText(DateUtils.getTimeFullString(mData.getCreateTime()));
        txt_msg.setText(mData.getMsg());

        final PhotsInfo[] photos = mData.getPhotoList();
        if (photos == null || photos.length == 0) {
            grid_photo.setVisibility(View.GONE);
        } else {
            grid_photo.setVisibility(View.VISIBLE);
            List<String> list = new ArrayList<>();
            for (PhotsInfo info : photos) {
                // The thumbnail URL is domain + path + "_mini.jpg"; the gallery below uses the
                // path without the suffix for full images.
                list.add(AddrUtils.getRootURL_Domain() + info.getPath() + "_mini.jpg");
            }
            // Three columns after 80 dp of margins: on a 1080 px screen where 80 dp is 240 px,
            // each cell is (1080 - 240) / 3 = 280 px.
            int width = (getResources().getDisplayMetrics().widthPixels - SystemConfig.Dp2px(this, 80.0F)) / 3;
            grid_photo.setAdapter(new ImageAdapter(this, list, width));
            grid_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ClickImage click = new ClickImage();
                    click.models = new ArrayList<GalleryPhotoModel>();
                    for (PhotsInfo info : photos) {
                        // Full-size URLs for every photo, so the gallery can page through all of
                        // them from the tapped one.
                        click.models.add(new GalleryPhotoModel(AddrUtils.getRootURL_Domain() + info.getPath()));
                    }
                    // The ImageView that ImageAdapter stored in the row's tag is passed as the
                    // gallery's starting view.
                    click.imageView = ((ImageAdapter.ViewHolder) view.getTag()).imageView;
                    click.positon = position;
                    // Delivered on the main thread to onEvent below, which opens the gallery.
                    EventBus.getDefault().post(click);
                }
            });
        }

        // 页面的视图在 ViewPager 第一次布局时才建好，post 到其后再填数据
        vpager_page.post(new Runnable() {
            @Override
            public void run() {
                // A reload can finish before a page's view exists or after the post has vanished;
                // in either case nothing is filled.
                if (mData == null || commentPage.getView() == null || praisePage.getView() == null) {
                    return;
                }
                commentPage.SetData(mData);
                praisePage.SetData(mData);
                if (clickedIndex >= 0) {
                    setReply(clickedIndex);
                    // Consumed once, so later reloads after a comment do not jump back to the
                    // entry reply target.
                    clickedIndex = -1;
                }
            }
        });
    }

    /** 回复第 index 条评论；回复自己的评论即评论动态 */
    private void setReply(int index) {
        CommentInfo[] comments = mData.getCommentList();
        // Out-of-range indexes, such as -1 from the list header, are ignored.
        if (index < 0 || index >= comments.length) {
            return;
        }
        UserBaseInfo user = comments[index].getCommentUser();
        // replyUser decides the target in sendComment: a non-null user is addressed, and null
        // means the post author.
        replyUser = user.isMainUser() ? null : user;
        et_comment.setHint(replyUser == null ? "写评论" : "回复 " + replyUser.getNickName());
        // Focus moves to the input so the user can type the reply at once.
        et_comment.requestFocus();
    }

    private void sendComment() {
        if (mData == null) {
            return;
        }
        String msg = et_comment.getText().toString().trim();
        // The text is trimmed first, so whitespace-only input counts as empty.
        if (TextUtils.isEmpty(msg)) {
            showShortToast("请输入评论内容");
            return;
        }
        RequestParams params = new RequestParams();
        params.put(Constants.FriendCircleID, friendCircleId);
        params.put("commentMsg", msg);
        // For example, replying to a comment by user B sends B's id; with no reply target, the
        // post author's id is sent.
        params.put("commentedUserId", replyUser != null ? replyUser.getUserId() : mData.getUserBaseInfo().getUserId());
        hideKeyboard();
        getLoadingDialog().show();
        netClient.post(HttpAction.CommentFriendCircle, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                dismissLoadingDialog();
                et_comment.setText("");
                // Reply state is reset only on success, so a failed send keeps the text and target
                // for a retry.
                replyUser = null;
                et_comment.setHint("写评论");
                loadDataOnVisible();
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                dismissLoadingDialog();
                showShortToast("提示：" + info);
            }
        });
    }

    // 评论页的点击：位置含列表头，减一为评论序号
    @Override
    public void click(View v, int posTab, int position) {
        // For example, position 3 replies to comments[2]; the header at 0 gives -1, which setReply
        // ignores.
        setReply(position - 1);
    }

    /** 长按删除评论：自己的评论可删；动态发布者删别人的评论需要VIP特权 */
    @Override
    public void longClick(View v, int position) {
        CommentInfo[] comments = mData.getCommentList();
        int index = position - 1;
        if (index < 0 || index >= comments.length) {
            return;
        }
        CommentInfo comment = comments[index];
        // Checks run in order: if the comment is not yours, you must own the post, and then your
        // VIP level must grant deletion; failing the last check offers a jump to PayActivity.
        if (!comment.getCommentUser().isMainUser()) {
            if (!mData.getUserBaseInfo().isMainUser()) {
                return;
            }
            if (!VipUtils.testPermission(SystemConfig.getMainUser().getVipId(), VipUtils.VipPrivilege_Opr_DelComment)) {
                new JumpActivityDialog(this, getString(R.string.album_del_comment_ask_novip),
                        getString(R.string.opr_bug), PayActivity.class).show();
                return;
            }
        }
        // Stored before starting the confirmation, since the answer only comes back later through
        // onActivityResult.
        delCommentId = comment.getId();
        startActivityForResult(new Intent(this, CustomAlertDialog.class).putExtra("titleIsCancel", true)
                .putExtra("msg", "确定删除这条评论？").putExtra("cancel", true), REQUEST_CODE_DEL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, leaves the comment untouched.
        if (requestCode == REQUEST_CODE_DEL && resultCode == Activity.RESULT_OK) {
            delComment();
        }
    }

    private void delComment() {
        RequestParams params = new RequestParams();
        params.put(Constants.FriendCircleID, friendCircleId);
        params.put(Constants.FriendCommentId, delCommentId);
        getLoadingDialog().show();
        netClient.post(HttpAction.DelFriendCircleComment, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                dismissLoadingDialog();
                // Reloads instead of removing the row locally, so the counts and lists match the
                // server.
                loadDataOnVisible();
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                dismissLoadingDialog();
                showShortToast("提示：" + info);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClickImage view) {
        // Opens the full-size gallery at the tapped position, starting from the tapped thumbnail
        // view.
        photoGalleryView.showPhotoGallery(view.positon, view.models, view.imageView);
    }
}
