/*
 * Runs the identity verification screen. It gathers a selfie and the front and back of an ID card,
 * compresses each image, previews it, and posts all three with a WeChat ID to the server. The
 * STATE field records which slot the user is filling; it is set on a click and read later by the
 * camera helper callback, onActivityResult and the permission callback, so a capture goes to the
 * slot chosen last. Camera shots go through PhotoSelectUtils into compressImage; gallery picks go
 * through onActivityResult, geturi and getPath before compressImage; and compressImage's success
 * callback stores the result in one of three File fields. Submitting checks those fields and the
 * user's album, then setGrilAudit uploads them, and a changed identityState makes updataIndenState
 * redraw the controls.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.PhotoSelectUtils;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.dialog.JumpActivityDialog;
import com.brilanex.heartbeat.app.widght.SelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 用户认证
 */
public class VerifyActivity extends BaseActivity implements View.OnClickListener {
    private TextView txt_tip;
    /**
     * img_photo previews the selfie, head_img_iv the ID card front and self_iv the back, matching
     * the slots that compressImage fills.
     */
    private ImageView img_photo, head_img_iv, self_iv;
    private EditText et_wechat;
    private CheckBox cb_agree;
    /**
     * btn_get_photo is bound to R.id.btn_send; it is the submit button, and updataIndenState sets
     * its label and enabled state from the verification state.
     */
    private Button btn_get_photo, btn_take_photo;

    private SelectPicPopupWindow menuWindow;
    private PhotoSelectUtils mPhotoSelectUtils;
    /**
     * Names the image slot being filled: "iv_phote" for the selfie, "idcard_font" for the card
     * front, "idcard_back" for the back. While it is still empty, no result branch matches.
     */
    private String STATE = "";
    /**
     * Upload order sent to the server: index 0 is the selfie, 1 the card front, 2 the card back.
     * The array is filled just before setGrilAudit.
     */
    private File[] files = new File[3];
    // 请求码
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    /**
     * Request code for the crop activity started by startPhotoZoom; its branch builds the slot's
     * File from mCutUri rather than from the returned Intent.
     */
    protected static final int CROP_SMALL_PICTURE = 2;
    /**
     * Request code shared by both camera permission requests; onRequestPermissionsResult resumes
     * the capture for STATE when permission is granted.
     */
    protected static final int OPEN_CANMER = 3;

    /**
     * Target file for takePicture's camera output; getUri reads it, so it must be set before
     * getUri is called.
     */
    File mCurrentFile;
    private Uri curSelectUri;
    // 自定义请求码
    protected final int CODE_CAMERA_SELF_PHOTO = 1001;
    protected final int CODE_IDCARD_FONT = 1002;
    protected final int CODE_IDCARD_BACK = 1003;

    protected String mImagePath;
    private String photoPath;
    private String delPhotoPath;

    /**
     * Last URI passed to startPhotoZoom; it is static, so all instances of this activity share it.
     */
    private static Uri tempUri;
    /**
     * Hold the compressed selfie and card images; btn_send uploads these three once none of them
     * is null.
     */
    private File Img_File;
    private File IdCard_Font_File;
    private File IdCard_Back_File;
    private Uri IdCard_Font;
    private Uri IdCard_Back;
    /**
     * File URI of the empty PNG created by startPhotoZoom; the CROP_SMALL_PICTURE branch builds
     * the slot's File from it.
     */
    private Uri mCutUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so view lookups made during base setup
        // find these widgets.
        setContentView(R.layout.activity_verify);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        txt_title.setText(R.string.verify_title);
        txt_tip = (TextView) findViewById(R.id.tv_tip);

        img_photo = (ImageView) findViewById(R.id.iv_photo);
        btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
        img_photo.setOnClickListener(this);
        btn_take_photo.setOnClickListener(this);

        btn_get_photo = (Button) findViewById(R.id.btn_send);
        et_wechat = (EditText) findViewById(R.id.et_usertel);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
        head_img_iv = (ImageView) findViewById(R.id.head_img_iv);
        self_iv = (ImageView) findViewById(R.id.self_iv);

        String tip1 = getString(R.string.verify_tip_1);
        String tip2 = getString(R.string.verify_tip_2);
        String tip3 = getString(R.string.verify_tip_3);
        String tip4 = getString(R.string.verify_tip_4);
        String tip5 = getString(R.string.verify_tip_5);
        String tip6 = getString(R.string.verify_tip_6);
        txt_tip.setText(tip1 + "\n" + tip2 + "\n" + tip3 + "\n" + tip4 + "\n" + tip5 + "\n" + tip6);
    }

    @Override
    protected void initView() {
        // updataIndenState writes to et_wechat and btn_get_photo, which initControl looks up, so
        // initControl must have run first.
        updataIndenState();
    }

    @Override
    protected void initData() {
        // The helper's finish callback sends every camera capture into compressImage with the slot
        // name given to takePhoto, so the result is stored by state name rather than by request
        // code.
        mPhotoSelectUtils = new PhotoSelectUtils(VerifyActivity.this, new PhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri, String state) {
                compressImage(outputFile, state);
            }
        }, false);
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        btn_get_photo.setOnClickListener(this);
        head_img_iv.setOnClickListener(this);
        self_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(this);
                break;
            case R.id.btn_take_photo:
            case R.id.iv_photo:
                // The selfie slot goes straight to the camera, while the card slots below offer a
                // popup with camera and gallery options.
                STATE = "iv_phote";
                checkCreamePermission();
                break;
            case R.id.head_img_iv:
                STATE = "idcard_font";
                // A new popup is built on each tap; itemsOnClick dismisses it and reads STATE,
                // which is set just above.
                menuWindow = new SelectPicPopupWindow(VerifyActivity.this, itemsOnClick);
                menuWindow.showAtLocation(VerifyActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.self_iv:
                STATE = "idcard_back";
                menuWindow = new SelectPicPopupWindow(VerifyActivity.this, itemsOnClick);
                menuWindow.showAtLocation(VerifyActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn_send:
                String wechatId = et_wechat.getText().toString().trim();
                // Example: "ab" is rejected here, while "abc" passes and then also passes
                // setGrilAudit's two-character check.
                if (TextUtils.isEmpty(wechatId) || wechatId.length() < 3) {
                    Utils.showShortToast(context, "必须输入有效的微信号");
                    break;
                }
                // 检查是否有照片
                if (SystemConfig.getMainUser().getPhotos() == null || SystemConfig.getMainUser().getPhotos().size() < 1) {
                    // An empty or null album blocks submission and offers a jump to
                    // MyPhotoActivity.
                    JumpActivityDialog mJumpActivityDialog = new JumpActivityDialog(context, "至少需要在相册里上传一张照片，这张照片会作为封面展现给其他会员", getString(R.string.opr_setting), MyPhotoActivity.class);
                    mJumpActivityDialog.show();
                    break;
                }
                // The three image checks run in the order selfie, front, back, so only the first
                // missing image is reported.
                if (Img_File == null || Img_File.toString().length() <= 0) {
                    Utils.showShortToast(context, "请上传自拍照");
                    break;
                }
                if (IdCard_Font_File == null || IdCard_Font_File.toString().length() <= 0) {
                    Utils.showShortToast(context, "请上传身份证照");
                    break;
                }
                if (IdCard_Back_File == null || IdCard_Back_File.toString().length() <= 0) {
                    Utils.showShortToast(context, "请上传身份证照");
                    break;
                }

                // All three files are non-null at this point, because each null case has already
                // broken out above.
                if (Img_File != null && IdCard_Font_File != null && IdCard_Back_File != null) {
                    files[0] = Img_File;
                    files[1] = IdCard_Font_File;
                    files[2] = IdCard_Back_File;
                    setGrilAudit(files);
                } else {
                    Utils.showShortToast(context, "图片上传失败，请重选");
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compresses with Luban's third gear asynchronously. onSuccess uses the captured state
     * parameter, not the current STATE, to pick the field and preview, so switching slots during
     * compression does not change where the image goes. Any state other than the three slot names
     * is ignored.
     */
    private void compressImage(final File file, final String state) {
        Luban.with(this).load(file) // 传人要压缩的图片
                .putGear(Luban.THIRD_GEAR)// 设定压缩档次
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        if (state.equals("iv_phote")) {
                            // A path containing "/raw/" is treated as having a four-character
                            // prefix. When the path begins with "/raw", for example
                            // "/raw/storage/emulated/0/a.jpg", substring(4) gives
                            // "/storage/emulated/0/a.jpg". The card branches below do the same.
                            if (file.toString().contains("/raw/")) {
                                Img_File = new File(file.toString().substring(4, file.toString().length()));
                                Glide.with(VerifyActivity.this).load(Img_File).into(img_photo);
                            } else {
                                Img_File = file;
                                Glide.with(VerifyActivity.this).load(Img_File).into(img_photo);
                            }
                        } else if (state.equals("idcard_font")) {
                            if (file.toString().contains("/raw/")) {
                                IdCard_Font_File = new File(file.toString().substring(4, file.toString().length()));
                                Glide.with(VerifyActivity.this).load(IdCard_Font_File).into(head_img_iv);
                            } else {
                                IdCard_Font_File = file;
                                Glide.with(VerifyActivity.this).load(IdCard_Font_File).into(head_img_iv);
                            }

                        } else if (state.equals("idcard_back")) {
                            if (file.toString().contains("/raw/")) {
                                IdCard_Back_File = new File(file.toString().substring(4, file.toString().length()));
                                Glide.with(VerifyActivity.this).load(IdCard_Back_File).into(self_iv);
                            } else {
                                IdCard_Back_File = file;
                                Glide.with(VerifyActivity.this).load(IdCard_Back_File).into(self_iv);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the message is only shown; the slot keeps its previous file,
                        // or stays null and blocks submission.
                        showLongToast(e.getMessage());
                    }
                }).launch();// 启动压缩
    }

    /**
     * Holds the MediaStore path that getPath finds in the gallery branch.
     */
    private String path;

    /**
     * 结果
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Every result, cancelled ones included, is handed to PhotoSelectUtils before this
        // activity's own cases, which run only for RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        mPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The slot's File is built from mCutUri; a malformed URI is printed and leaves the
                // slot unchanged.
                case CROP_SMALL_PICTURE:// 剪裁之后
                    if (STATE.equals("idcard_font")) {
                        try {
                            IdCard_Font_File = new File(new URI(mCutUri.toString()));// 这种方法能拿到绝对路径
                            Glide.with(this).load(IdCard_Font_File).into(head_img_iv);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else if (STATE.equals("idcard_back")) {
                        try {
                            IdCard_Back_File = new File(new URI(mCutUri.toString()));// 这种方法能拿到绝对路径
                            Glide.with(this).load(IdCard_Back_File).into(self_iv);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else if (STATE.equals("iv_phote")) {
                        try {
                            Img_File = new File(new URI(mCutUri.toString()));// 这种方法能拿到绝对路径
                            Glide.with(this).load(Img_File).into(img_photo);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Only the card slots handle gallery picks, so with STATE "iv_phote" nothing
                // happens. geturi first normalises the picked URI; a file URI then becomes a File
                // directly, and any other URI is resolved to a path through getPath.
                case CHOOSE_PICTURE:// 在相册中选择
                    if (STATE.equals("idcard_font")) {
                        IdCard_Font = data.getData();
                        IdCard_Font = geturi(this, data);
                        if (IdCard_Font.toString().indexOf("file") == 0)// 表示文件
                        {
                            try {
                                IdCard_Font_File = new File(new URI(IdCard_Font.toString()));// 这种方法能拿到绝对路径
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        } else {
                            path = getPath(IdCard_Font);
                            IdCard_Font_File = new File(path);// 这种方法能拿到绝对路径
                        }

                        // Only a file that exists on disk is compressed and previewed.
                        if (IdCard_Font_File.exists()) {
                            compressImage(IdCard_Font_File, STATE);
                        }
                    } else if (STATE.equals("idcard_back")) {
                        IdCard_Back = data.getData();
                        IdCard_Back = geturi(this, data);
                        if (IdCard_Back.toString().indexOf("file") == 0)// 表示文件
                        {
                            try {
                                IdCard_Back_File = new File(new URI(IdCard_Back.toString()));// 这种方法能拿到绝对路径
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        } else {
                            path = getPath(IdCard_Back);
                            IdCard_Back_File = new File(path);// 这种方法能拿到绝对路径
                        }
                        if (IdCard_Back_File.exists()) {
                            compressImage(IdCard_Back_File, STATE);
                        }
                    }
                    break;
                case TAKE_PICTURE:// 拍照
                    break;
            }

        }
    }

    /**
     * 调用系统的裁剪功能
     *
     * @param url
     */
    protected void startPhotoZoom(Uri url) {
        if (url == null) {
            Log.i("tag", "The uri is not exist.");
        }
        tempUri = url;

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(url, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", false);

        Date date = new Date();
        File cutfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                String.valueOf(date.getTime()) + ".png");
        try {
            cutfile.createNewFile();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The CROP_SMALL_PICTURE branch reads the slot's image from this file URI.
        mCutUri = Uri.fromFile(cutfile);

        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    // 点击弹出拍照和相册
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is dismissed first, so it closes whichever option is chosen. The camera
            // permission flow matches checkCreamePermission and resumes in
            // onRequestPermissionsResult.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.Layout_take_photo:// take photo
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int checkCameraPermission = ContextCompat.checkSelfPermission(VerifyActivity.this, Manifest.permission.CAMERA);

                        if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(VerifyActivity.this, new String[]{Manifest.permission.CAMERA}, OPEN_CANMER);
                            return;

                        } else {
                            showCamera(STATE);
                        }
                    } else {
                        showCamera(STATE);
                    }

                    break;
                case R.id.Layout_pick_photo:
                    // Gallery results come back under CHOOSE_PICTURE and are routed by STATE in
                    // onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, CHOOSE_PICTURE);
                    break;
                default:
                    break;
            }
        }

    };
    // 6.0后申请文件读写权限
    private static final int REQUEST_EXTERNAL_STORAGE = 4;

    /**
     * On Android 6.0 and later, requests storage write permission with code 4 when it is missing,
     * showing a toast if the system asks for a rationale. When permission is already granted, or
     * on older versions, it compresses the file named by the string form of curSelectUri under the
     * current STATE. A code 4 permission result falls to the default branch of
     * onRequestPermissionsResult, so compression is not retried.
     */
    private void checkFilePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(VerifyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 判断是否需要 向用户解释，为什么要申请该权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(VerifyActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    Toast.makeText(VerifyActivity.this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
                // 请求权限
                ActivityCompat.requestPermissions(VerifyActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            } else {
                compressImage(new File(String.valueOf(curSelectUri)), STATE);
            }
        } else {
            compressImage(new File(String.valueOf(curSelectUri)), STATE);
        }
    }

    /**
     * 从相册了找到图片的真实路径
     *
     * @param uri
     * @return
     */
    private String getPath(Uri uri) {
        // Reads the DATA column of the first row for the URI and assumes the query returns at
        // least one row. managedQuery ties the cursor's lifetime to this activity.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }

    /**
     * 从相册了找到图片的真实路径
     */
    public Uri geturi(android.content.Context context, android.content.Intent intent) {
        // Converts a file image URI into a MediaStore content URI when the file is indexed; any
        // other URI is returned unchanged.
        Uri uri = intent.getData();
        String type = intent.getType();
        // The URI needs both the file scheme and a MIME type containing "image/"; a pick result
        // with no type keeps its original URI.
        if (uri.getScheme().equals("file") && (type != null && type.contains("image/"))) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=").append("?").append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, buff.toString(), new String[]{path}, null);
                int index = 0;
                // The loop leaves index at the _ID of the last matching row. With no match the
                // cursor is empty, the loop never runs, and index stays 0.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    // set _id value
                    index = cur.getInt(index);
                }
                if (index == 0) {
                    // do nothing
                } else {
                    Uri uri_temp = Uri.parse("content://media/external/images/media/" + index);
                    if (uri_temp != null) {
                        uri = uri_temp;
                        Log.i("urishi", uri.toString());
                    }
                }
            }
        }

        return uri;

    }

    /**
     * 提交认证资料
     */
    private void setGrilAudit(File[] imagePath) {
        // Sends the photos as a multipart array under "photos", plus the WeChat ID and the agree
        // box as "1" or "0", to HttpAction.UserIdentity. The loading dialog is shown only after
        // validation. It is dismissed in both callbacks, including when identityState cannot be
        // parsed.
        RequestParams params = new RequestParams();
        if (imagePath != null) {
            try {
                params.put("photos", imagePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            String wechatId = et_wechat.getText().toString().trim();
            // This two-character minimum is lower than onClick's three, so a call from btn_send
            // does not stop here.
            if (TextUtils.isEmpty(wechatId) || wechatId.length() < 2) {
                Utils.showShortToast(getBaseContext(), "必须输入有效的微信号");
                return;
            }
            this.getLoadingDialog("正在上传资料...").show();
            params.put("wechatPayAccount", wechatId);
            params.put("isSellWechatId", cb_agree.isChecked() ? "1" : "0");
            netClient.post(HttpAction.UserIdentity, params, new HttpResponseCallback() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    try {
                        String newState = data.getString("identityState");
                        // The UI is redrawn only when the server's state differs from the cached
                        // one, ignoring case. The cached user is updated first, so
                        // updataIndenState reads the new value.
                        if (!newState.equalsIgnoreCase(SystemConfig.getMainUser().getIdenState())) {
                            SystemConfig.getMainUser().setIdenState(newState);
                            updataIndenState();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    VerifyActivity.super.dismissLoadingDialog();
                }

                @Override
                public void onResponseFailure(String errorCode, String info) {
                    VerifyActivity.super.dismissLoadingDialog();
                    Utils.showShortToast(getBaseContext(), "提示：" + info);
                }
            });
        }
    }

    /**
     * 检查相机权限
     */
    private void checkCreamePermission() {
        // On Android 6.0 and later, a missing camera permission is requested and the capture waits
        // for onRequestPermissionsResult; otherwise the camera opens at once for the current
        // STATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCameraPermission = ContextCompat.checkSelfPermission(VerifyActivity.this, Manifest.permission.CAMERA);

            if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(VerifyActivity.this, new String[]{Manifest.permission.CAMERA}, OPEN_CANMER);
                return;

            } else {
                showCamera(STATE);
            }
        } else {
            showCamera(STATE);
        }
    }

    /***
     * 处理权限申请的回调。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case OPEN_CANMER:
                // An empty grantResults array, as with a cancelled request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCamera(STATE);
                } else {
                    Toast.makeText(VerifyActivity.this, "相机权限禁用了。请务必开启相机权", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 照相获取图片
     */
    public void takePicture(String setHead) {
        // Creates a timestamped .jpg in the img folder under the app's external files directory,
        // gives the camera a URI for it, and picks the request code from setHead. A setHead other
        // than "self_photo", "idcard_font" or "idcard_back" launches nothing, and nothing happens
        // when no camera app can handle the intent.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mImagePath = getExternalFilesDir(null) + "/img/";// 获得路径
        // Ensure that there's a camera activity to handle the intent
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {

            File path = new File(mImagePath);
            if (!path.exists()) {
                // mkdir creates only the img level, whose parent comes from getExternalFilesDir.
                path.mkdir();
            }
            mCurrentFile = new File(mImagePath, System.currentTimeMillis() + ".jpg");

            Uri photoURI = getUri();
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授予读取权限
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            if (setHead.equals("self_photo")) {
                startActivityForResult(cameraIntent, CODE_CAMERA_SELF_PHOTO);
            } else if (setHead.equals("idcard_font")) {
                startActivityForResult(cameraIntent, CODE_IDCARD_FONT);
            } else if (setHead.equals("idcard_back")) {
                startActivityForResult(cameraIntent, CODE_IDCARD_BACK);
            }
        }
    }

    /**
     * 照相file Uri
     */
    public Uri getUri() {
        Uri uri;
        // From Android 7.0 this uses a FileProvider content URI whose authority is the package
        // name plus ".fileprovider", since file URIs cannot be shared with other apps there. Older
        // versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getApplicationContext(), getApplication().getPackageName() + ".fileprovider", mCurrentFile);
        } else {
            uri = Uri.fromFile(mCurrentFile);
        }
        return uri;
    }

    /**
     * Camera capture goes through PhotoSelectUtils, whose finish callback set in initData passes
     * the file and mstate to compressImage.
     */
    public void showCamera(String mstate) {
        mPhotoSelectUtils.takePhoto(mstate);
    }

    /**
     * 认证状态
     */
    public void updataIndenState() {
        // 0：
        // 未认证
        // 1：
        // 认证中
        // 2：
        // 认证完成,审核通过
        // 3：
        // 认证完成，审核失败，需要重认证
        String state = SystemConfig.getMainUser().getIdenState();
        // A null state or "0" means not verified, and "3" means a failed review: both clear the
        // field and enable submission. "1" (under review) and "2" (approved) mask the field and
        // disable the button. Any other value leaves the controls unchanged.
        if (state == null || state.equalsIgnoreCase("0")) {
            et_wechat.setEnabled(true);
            et_wechat.setText("");
            btn_get_photo.setText("提交审核");
            UIUtils.setButtonEnabled(context, btn_get_photo, true);
        } else if (state.equalsIgnoreCase("1")) {
            et_wechat.setEnabled(false);
            et_wechat.setText("******");
            btn_get_photo.setText("审核中");
            UIUtils.setButtonEnabled(context, btn_get_photo, false);
        } else if (state.equalsIgnoreCase("2")) {
            et_wechat.setEnabled(false);
            et_wechat.setText("******");
            btn_get_photo.setText("认证完成");
            UIUtils.setButtonEnabled(context, btn_get_photo, false);
        } else if (state.equalsIgnoreCase("3")) {
            et_wechat.setEnabled(true);
            et_wechat.setText("");
            btn_get_photo.setText("认证失败，请重试");
            UIUtils.setButtonEnabled(context, btn_get_photo, true);
        }
    }

}
