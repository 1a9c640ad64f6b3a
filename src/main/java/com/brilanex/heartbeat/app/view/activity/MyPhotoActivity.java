/*
 * Manages the signed-in user's photo album: it shows the photos in a grid, adds new ones, deletes
 * them and picks the cover. Adding runs through a chain of calls: a permission check, then the
 * camera or gallery, then onActivityResult, a UCrop crop, Luban compression, a watermark and
 * finally an upload. Tapping an existing photo offers delete or set-as-cover, and each is sent to
 * the server through netClient. pathList, statusList and nMainIndex are shared by the adapter, the
 * websocket handler and the dialogs. mCurrentPhotoPath carries the source file path across a
 * permission request or a camera round trip.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.UserOperate;
import com.brilanex.heartbeat.app.adpter.UserPhotoGridViewAdatper;
import com.brilanex.heartbeat.app.common.BitmapUtil;
import com.brilanex.heartbeat.app.common.FileUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.Photo;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.websocket.CommonResponseEntity;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.qq.Util;
import com.brilanex.heartbeat.app.util.DevicesUtil;
import com.brilanex.heartbeat.app.util.FileUtil;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.dialog.WarnTipDialog;
import com.brilanex.heartbeat.app.websocket.Response;
import com.brilanex.heartbeat.app.widght.SelectPicPopupWindow;
import com.yalantis.ucrop.UCrop;
import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MyPhotoActivity extends BaseActivity implements View.OnClickListener, UserPhotoGridViewAdatper.AddClickCallBack {

    private static final String TAG = MyPhotoActivity.class.getSimpleName();
    /**
     * Gets pathList and statusList in onCreate. setUserPhotos later clears and refills those same
     * list objects instead of creating new ones, then calls notifyDataSetChanged.
     */
    private UserPhotoGridViewAdatper mAdpter; //照片Adapter
    private GridView grid_img;
    private TextView txt_tip; //显示提示信息
    /**
     * Read from the main user once in onCreate. Its size sets the title, and setUserPhotos does
     * not replace this field.
     */
    private List<Photo> photoList;

    /**
     * Photo count taken in onCreate; it is used only as the loop bound there.
     */
    private int photoNum;
    /**
     * Full photo addresses, built as AddrUtils.getRootURL_Domain() plus the server path. deletePic
     * and setMainPic cut the prefix off again with substring(domain length). For example, with a
     * 10-character domain and the path "/a/1.png", the entry is 18 characters long and
     * substring(10) gives back "/a/1.png".
     */
    private ArrayList<String> pathList;
    /**
     * Runs parallel to pathList: index i holds the status of the photo at pathList index i.
     */
    private List<Integer> statusList;
    /**
     * Confirmation dialog wired to onTipClick; onDestroy dismisses it.
     */
    private WarnTipDialog Tipdialog;
    /**
     * Index in pathList of the cover photo, or 0 when no photo matches the user's room photo path.
     * clickOnePhoto leaves out the set-as-cover button for this index.
     */
    private int nMainIndex = 0;
    /**
     * 照相机
     */
    private String mCurrentPhotoPath;
    /**
     * A new popup is built on each tap of the add cell; itemsOnClick dismisses it before acting.
     */
    private SelectPicPopupWindow menuWindow;
    /**
     * Full address of the photo to delete. It is stored before deletePic runs, because deletePic
     * reads it instead of taking an argument.
     */
    private String delPhotoPath;

    /**
     * Button 1 deletes the photo stored in delPhotoPath. Any button then dismisses the dialog.
     */
    private DialogInterface.OnClickListener onTipClick = new DialogInterface
            .OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {//取消
            } else if (which == 1) {//删除
                deletePic();
            }
            Tipdialog.dismiss();
        }
    };

    /**
     * The popup is closed first. Then the chosen item starts the permission check for either the
     * camera or the gallery.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.Layout_take_photo:
                    checkCamearPermission();
                    break;
                case R.id.Layout_pick_photo:
                    checkPhotosPermission();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * These three fields are set when the activity object is constructed, before onCreate runs,
     * using the external storage directory at that moment.
     */
    String path = Environment.getExternalStorageDirectory() + "/Android/data/com.vto.blackface.app/files/";
    File mCameraFile = new File(path, "IMAGE_FILE_NAME.jpg");
    File mGalleryFile = new File(path, "IMAGE_GALLERY_NAME.jpg");

    String curSelectFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist when the base class's
        // onCreate runs. txt_title and txt_back are used further down without being declared in
        // this class.
        setContentView(R.layout.activity_myphoto);
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate: ");
        txt_tip = (TextView) findViewById(R.id.myphoto_tv_tip);
        grid_img = (GridView) findViewById(R.id.myphoto_grid_img);
        String tip1 = getString(R.string.photo_tip1);
        String tip2 = getString(R.string.photo_tip2);
        String tip3 = getString(R.string.photo_tip3);
        //在响应的文本后面加上回车换行符
        txt_tip.setText(tip1 + "\n" + tip2 + "\n" + tip3);

        // photoList must be non-null here, because size() is called on it right away.
        photoList = SystemConfig.getMainUser().getPhotos(); //获取照片列表
        photoNum = photoList.size();

        pathList = new ArrayList<>();
        statusList = new ArrayList<>();
        // Builds the two parallel lists in the server's order, so grid position i matches
        // photoList index i.
        for (int i = 0; i < photoNum; i++) {
            String path = photoList.get(i).getPath();
            int status = photoList.get(i).getStatus();
            pathList.add(AddrUtils.getRootURL_Domain() + path); //获取到的图片路径信息
            statusList.add(status); //状态信息
        }

        // The same 5 is also passed as the second number of the title format below.
        mAdpter = new UserPhotoGridViewAdatper(context, pathList, statusList, 5); //适配器将图片加载出来
        grid_img.setAdapter(mAdpter); //显示图片

        // Each full address is compared, ignoring case, with the domain plus the room photo path.
        // The loop does not break, so if two entries match, the later one wins. Example: three
        // photos where the second is the cover gives nMainIndex 1. With no match, nMainIndex stays
        // 0 and the adapter selects position 0.
        if (pathList.size() > 0) { //前部分已经从获取到的用户信息中获取到RoomPhotoPath作为封面然后与相册对比设置nMainIndex
            int index = 0;
            boolean isSet = false;
            for (String str : pathList) {
                if (str.equalsIgnoreCase(AddrUtils.getRootURL_Domain() + SystemConfig.getMainUser().getRoomPhotoPath())) {
                    nMainIndex = index;
                    mAdpter.setCurSelect(nMainIndex);
                    isSet = true;
                }
                index++;
            }
            if (!isSet) {
                mAdpter.setCurSelect(0);
            }
        }
        mAdpter.notifyDataSetChanged();

        // Shows the count from onCreate; later album updates do not change this text.
        txt_title.setText(String.format(getString(R.string.photo_title), photoList.size(), 5));

        Tipdialog = new WarnTipDialog(context, "是否确定从相册中移除所选照片？");
        Tipdialog.setOkButtonText("确认");
        Tipdialog.setCancelButtonText("取消");
        Tipdialog.setBtnOkLinstener(onTipClick);

        // onClick finishes the activity only when the clicked view's id is R.id.img_back.
        txt_back.setOnClickListener(this);
        // Routes grid taps and long presses to onAddClicked and onLongClieked.
        mAdpter.setAddClickCallBack(this);
    }

    @Override
    public void onMessageResponse(Response message) {
        super.onMessageResponse(message);

        // The cast assumes every message reaching this activity carries a CommonResponseEntity.
        CommonResponseEntity response = (CommonResponseEntity) message.getResponseEntity();
        // Only PHOTO messages with a matching type and operation refresh the album; all others are
        // ignored here.
        if (WSAction.PHOTO.equals(response.getType(), response.getOpera())) {
            Log.i(TAG, "onMessageResponse: WSAction.PHOTO");
            //更新照片列表
            JSONObject data = response.getParam();
            setUserPhotos(data);
        }
    }

    /**
     * Both lists are cleared first. If parsing throws part way, the photos read before the error
     * are kept and saved to the main user. The local photoList hides the field, so the field and
     * the title keep the onCreate values. The cover index is found again as in onCreate, 0 when
     * no photo is the cover.
     */
    private void setUserPhotos(JSONObject data) {
        pathList.clear();
        statusList.clear();
        nMainIndex = 0;
        List<Photo> photoList = new ArrayList<>();
        try {
            JSONArray photos = data.getJSONArray("photoNewList");
            int num = photos.length();
            for (int i = 0; i < num; i++) {
                JSONObject photoInfo = photos.getJSONObject(i);
                String path = photoInfo.getString("path");
                int status = photoInfo.getInt("status"); //获取照片状态
                pathList.add(AddrUtils.getRootURL_Domain() + path);
                statusList.add(status);
                // Unlike onCreate, this compares the raw server path without the domain. It still
                // ignores case, and with no break the last matching index wins.
                if (path.equalsIgnoreCase(SystemConfig.getMainUser().getRoomPhotoPath())) {
                    nMainIndex = i;
                }
                // Each Photo is rebuilt from the same JSON entry, reading status and path a second
                // time.
                Photo photo = new Photo();
                photo.setStatus(photoInfo.getInt("status"));
                photo.setPath(photoInfo.getString("path"));
                photoList.add(photo);
            }
        } catch (JSONException e) {
            Log.e(TAG, "onMessageResponse: WSAction.PHOTO JSONException");
            e.printStackTrace();
        }
        // Runs after the try block, so an empty or partly parsed list is still saved to the main
        // user.
        SystemConfig.getMainUser().setPhotos(photoList);
        mAdpter.setCurSelect(nMainIndex);
        mAdpter.notifyDataSetChanged();
    }

    /**
     * initData, initControl, initView and setListener only log or do nothing; setup happens in
     * onCreate.
     */
    @Override
    protected void initData() {

        Log.i(TAG, "initData: ");
    }

    @Override
    protected void initControl() {

        Log.i(TAG, "initControl: ");
    }

    @Override
    protected void initView() {

        Log.i(TAG, "initView: ");
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        // Only R.id.img_back is handled; clicks on any other view do nothing.
        int id = v.getId();
        if (id == R.id.img_back) {
            Utils.finish(this);
        }
    }

    /*
     * 照片GriedView中的每一项的点击事件
     * */
    @Override
    public void onAddClicked(View v, int position) {
        // Taps and long presses both lead to clickOnePhoto with the same position.
        clickOnePhoto(position);

    }

    /*
     * 照片GriedView中的每一项的长按事件
     * */
    @Override
    public boolean onLongClieked(View v, final int position) {
        // A long press does the same as a tap, and false is handed back to the adapter.
        clickOnePhoto(position);
        return false;
    }

    /**
     * The add cell comes right after the last photo. With photos at positions 0 to 2, position 3
     * opens the picker popup. Any other position opens the delete/set-as-cover dialog, but only
     * when more than one photo exists. With a single photo, a message says one photo must stay as
     * the cover.
     */
    void clickOnePhoto(final int position) {
        if (position == pathList.size()) { //添加图片
            // 实例化SelectPicPopupWindow
            menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
            // 显示窗口
            menuWindow.showAtLocation(this.findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
        } else { //删除或者设置为封面
            if (pathList.size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
                builder.setTitle(getString(R.string.myphoto_dialog_set_title));
                builder.setMessage(getString(R.string.myphoto_dialog_set_content));
                // The delete button stores the full address and calls deletePic directly, without
                // going through Tipdialog.
                builder.setPositiveButton("删除照片", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //delete pic
                        delPhotoPath = pathList.get(position);
                        deletePic();
                    }
                });
                // Making the current cover the cover again is not offered.
                if (nMainIndex != position) {
                    builder.setNeutralButton("设为封面", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //set pic
                            setMainPic(position);
                        }
                    });
                }
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.create().show();
            } else {
                Util.showResultDialog(context, "无法删除，相册中至少保留一张图片作为封面", "提示");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, while the window is still attached.
        Tipdialog.dismiss();
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of every request code end here, so nothing is cropped or
        // uploaded.
        if (resultCode != RESULT_OK) {//RESULT_OK = -1
            return;
        }
        // The camera result carries no file. cropPhotoFromCamera uses the path that showCamera
        // stored in mCurrentPhotoPath.
        if (requestCode == UserOperate.TakePhoto.getValue()) { // 拍照获取图片
            //从相机获取图片 ---->拍照
            cropPhotoFromCamera();
        } else if (requestCode == UserOperate.SelectPicture.getValue()) {
            //从相册获取图片 ---->选择相册
            cropPhotoFromGallery(data);
        } else if (requestCode == Constants.UCROP_REQUEST_CODE_COVER || requestCode == Constants.UCROP_REQUEST_CODE_HEAD) {
            // The cover and head crops that cutWithUCrop started. data is non-null here because
            // RESULT_OK was checked above.
            Uri resultUri = UCrop.getOutput(data);//data不要为空
            // If the crop's output Uri cannot be turned into a File, a toast is shown and the
            // upload chain stops.
            File file = FileUtils.uriToFile(resultUri, context);
            if (file == null) {
                Utils.showShortToast(context, "缩放后的图片无法识别：");
                return;
            }
            compressImage(file); //压缩并上传
        }
    }

    /*---------------------点击操作调用系统照相机--------------------*/

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked. For the camera request, that is CAMERA, even though
        // write permission was asked for in the same request. Each handled code returns without
        // calling super; any other code is passed to the base class.
        if (requestCode == UserOperate.RequestPermissions_Camera.getValue()) { // 相机权限申请返回
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 用户同意
                showCamera();
            } else { // 用户不同意，自行处理即可
                Toast.makeText(this, "相机权限禁用了。请务必开启相机权限", Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (requestCode == UserOperate.RequestPermissions_Photos.getValue()) { // 相册权限申请返回
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 用户同意
                openPhotos();
            } else { // 用户不同意，自行处理即可
                Toast.makeText(context, "文件访问权限禁用了。请务必开启文件访问权限", Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (requestCode == UserOperate.RequestPermissions_File.getValue()) { // 文件权限申请返回
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 用户同意
                cutWithUCrop(mCurrentPhotoPath, true);
            } else { // 用户不同意，自行处理即可
                Toast.makeText(context, "文件访问权限禁用了。请务必开启文件访问权限", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void checkCamearPermission() {
        // Below Android M, permissions are granted at install time, so the camera opens without a
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int checkFilePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkCameraPermission == PackageManager.PERMISSION_GRANTED && checkFilePermission == PackageManager.PERMISSION_GRANTED) {// 已经授权
                showCamera();
            } else { // 未授权
                // Once the user has refused before, a toast is shown first; the request is made
                // either way, as in checkPhotosPermission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) { // 拒绝过一次的
                    Utils.showShortToast(context, "请开通相机和文件读写权限，否则无法正常使用本应用！");
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { // 拒绝过一次的
                    Utils.showShortToast(context, "请开通相机和文件读写权限，否则无法正常使用本应用！");
                }
                // Both permissions are asked for under the camera request code, so the result goes
                // to the first branch of onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, UserOperate.RequestPermissions_Camera.getValue());
            }
        } else {
            showCamera();
        }
    }

    private void checkPhotosPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only read access is needed to pick from the gallery; after a grant, openPhotos runs
            // from onRequestPermissionsResult.
            int checkReadPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (checkReadPermission != PackageManager.PERMISSION_GRANTED) { // 未授权
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) { // 拒绝过一次的
                    Utils.showShortToast(context, "请开通相册访问权限，否则无法正常使用本应用！");
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, UserOperate.RequestPermissions_Photos.getValue());
            } else {
                openPhotos();
            }
        } else {
            openPhotos();
        }
    }

    /**
     * 调用系统照相机
     */
    public void showCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //调用系统照相功能
        // If no app can handle image capture, the method returns without any message.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {//resolveActivity：默认启动,只允许一个activity,如果有多个Activity档主，则由系统弹出选项
            // 保存照片时的文件名
            String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
            String filename = timeStamp + ".png";
            // The file sits at the root of external storage. Its path is kept in mCurrentPhotoPath
            // because the camera result does not return it.
            File photoFile = new File(Environment.getExternalStorageDirectory(), filename);
            mCurrentPhotoPath = photoFile.getAbsolutePath();
            // 获取文件的Uri
            Uri photoURI = FileProvider7.getUriForFile(this, photoFile);
            // 指定拍照图片的保存位置
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, UserOperate.TakePhoto.getValue());
        }
    }

    private void openPhotos() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); // type为文件的type（可以指定只显示图片）
        // The picked image's Uri comes back in the result Intent and is read by
        // cropPhotoFromGallery.
        startActivityForResult(intent, UserOperate.SelectPicture.getValue());
    }

    /**
     * 调用系统图库
     * startActivityForResult()结果回调
     */
    private void cropPhotoFromGallery(Intent data) {
        Uri curSelectUri = data.getData();
        // The gallery Uri is turned into a file path, because cutWithUCrop takes a path rather
        // than a Uri.
        String picPath = FileUtil.getPathAbove19(context, curSelectUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkFilePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Without write permission, the path is stored and permission is requested. The crop
            // then resumes in onRequestPermissionsResult under RequestPermissions_File.
            if (checkFilePermission != PackageManager.PERMISSION_GRANTED) { // 未授权
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { // 拒绝过一次的
                    Utils.showShortToast(context, "请开通文件访问权限，否则无法正常使用本应用！");
                }
                // 授权后裁剪所选的图片
                mCurrentPhotoPath = picPath;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, UserOperate.RequestPermissions_File.getValue());
            } else {
                cutWithUCrop(picPath, true); // 裁剪照片
            }
        } else {
            cutWithUCrop(picPath, true); // 裁剪照片
        }
    }

    private void cropPhotoFromCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkFilePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Same gate as for the gallery, but the path to crop was already stored by showCamera.
            if (checkFilePermission != PackageManager.PERMISSION_GRANTED) { // 未授权
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { // 拒绝过一次的
                    Utils.showShortToast(context, "请开通文件访问权限，否则无法正常使用本应用！");
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, UserOperate.RequestPermissions_File.getValue());
            } else {
                cutWithUCrop(mCurrentPhotoPath, true); // 裁剪拍摄的照片
            }
        } else {
            cutWithUCrop(mCurrentPhotoPath, true); // 裁剪拍摄的照片
        }
    }

    /**
     * A cover crop is screen width by screen width times 4 / 3; for example, 1080 becomes 1080 by
     * 1440, with integer division. Otherwise the crop is a square of the screen width. Every
     * caller in this class passes true.
     */
    private void cutWithUCrop(String sourceFilePath, boolean fromCover) {
        int overWidth;
        int overHeight;
        if (fromCover) {
            overWidth = DevicesUtil.getScreenW(context);
            overHeight = overWidth * 4 / 3;
        } else {
            overWidth = DevicesUtil.getScreenW(getApplicationContext());
            overHeight = DevicesUtil.getScreenW(getApplicationContext());
        }

        String dirPath;
        if (fromCover) {
            dirPath = Constants.COVER_AFTER_SHEAR_DIR;
        } else {
            dirPath = Constants.HEAD_AFTER_SHEAR_DIR;
        }

        // FileUtil.YCHAT_DIR is created before the crop directory. mkdir makes one level only, and
        // its result is only logged, not checked.
        File pFile = new File(FileUtil.YCHAT_DIR);
        if (!pFile.exists()) {
            boolean res = pFile.mkdir();
            Log.i(TAG, "res: " + res);
        }

        File file = new File(dirPath);
        if (!file.exists()) {
            boolean res = file.mkdir();
            Log.i(TAG, "res: " + res);
        }

        // Only non-cover crops clear their directory first, so old head images do not pile up.
        if (!fromCover) {
            FileUtil.deleteFiles(dirPath);
        }

        // The output name is the current time in milliseconds, so each crop writes a new file.
        String filePath = file.getPath() + File.separator + System.currentTimeMillis() + ".png";

        int requestCode;
        // The cover branch uses 12 and the other uses 15. onActivityResult recognises crop results
        // by Constants.UCROP_REQUEST_CODE_COVER and UCROP_REQUEST_CODE_HEAD.
        if (fromCover) {
            requestCode = 12;
        } else {
            requestCode = 15;
        }

        File sourceFile = new File(sourceFilePath);
        // The directories are already created at this point; only the crop itself is skipped when
        // the source file is missing.
        if (!sourceFile.exists()) {
            showShortToast(R.string.file_not_exist);
            return;
        }
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.colorPrimaryDark));
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.colorPrimaryDark));

        // The same width and height set both the crop frame's aspect ratio and the largest size of
        // the output.
        UCrop.of(Uri.fromFile(new File(sourceFilePath)),
                Uri.fromFile(new File(filePath)))
                .withAspectRatio(overWidth, overHeight)
                .withMaxResultSize(overWidth, overHeight)
                .withOptions(options)
                .start(this, requestCode);
    }

    /**
     * The cropped file is handed to Luban. The result arrives in the listener below, not as a
     * return value, and only onSuccess continues to addWater and uploadPic.
     */
    private void compressImage(final File file) {
        /**luban压缩照片**/
        Luban.with(this)
                .load(file)
                .putGear(3)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Only a successful compression is uploaded, with the app's name as watermark.
                        // onError is empty, so a failed compression ends silently.
                        String marked = addWater(file);
                        uploadPic(marked == null ? null : new File(marked));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }).launch();
    }


    /**
     * Loads the file as a Bitmap, draws the app name at its centre and saves it under the cache
     * directory's waterTmp folder. The name keeps no extension and no spaces, so "IMG 01.png"
     * becomes "IMG01". Returns the saved path, or null on IOException, which uploadPic reports as
     * an empty image.
     */
    private String addWater(File file) {
        try {
            Bitmap srcBmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(),
                    Uri.fromFile(file));
            Bitmap newBmp = BitmapUtil.drawCenterLable(context, srcBmp, getString(R.string.app_name));
            String filename = FileUtils.getFileNameNoEx(file.getName()).replace(" ", "");
            return BitmapUtil.savePhoto(newBmp, context.getCacheDir() + "/waterTmp", filename);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 上传照片
     *
     * @param file
     */
    private void uploadPic(File file) {
        Log.d("uploadPic", file + "");
        // A null file reaches here when addWater failed, and the user gets a toast.
        if (file == null) {
            Utils.showShortToast(context, "上传的图片为空");
            return;
        }
        RequestParams params = new RequestParams();
        // put throws FileNotFoundException for a missing file. The method then returns after only
        // a log line, before the loading dialog is shown.
        try {
            params.put("albumPhoto", file);
            Log.w("uploadPic", "uploadPic size = " + FileUtils.getFormatSize(file.length()));
        } catch (FileNotFoundException e) {
            Log.d("uploadPic", file + "is not exist!!");
            return;
        }

        // Both callbacks close the loading dialog. Neither changes pathList, so the grid changes
        // only when setUserPhotos handles a PHOTO message.
        getLoadingDialog().show();
        netClient.post(HttpAction.UploadPhotoBatch, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                getLoadingDialog().dismiss();
                showLongToast(R.string.tip_load_done);
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                dismissLoadingDialog();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
            }
        });
    }

    /**
     * 删除图片
     *
     */
    private void deletePic() {
        RequestParams params = new RequestParams();
        // Sends the path the server uses by cutting the domain prefix off the full address stored
        // in pathList.
        params.put("photoPath", delPhotoPath.substring((AddrUtils.getRootURL_Domain()).length()));
        getLoadingDialog().show();
        // On success only a toast is shown; the photo stays in pathList until setUserPhotos
        // refills the list.
        netClient.post(HttpAction.DelPhotos, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                getLoadingDialog().dismiss();
                showLongToast(R.string.tip_load_done);
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                dismissLoadingDialog();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
            }
        });
    }

    private void setMainPic(final int pos) {
        RequestParams params = new RequestParams();
        // Like deletePic, this sends the server path with the domain prefix removed.
        params.put("roomPhotoPath", pathList.get(pos).substring((AddrUtils.getRootURL_Domain()).length()));
        getLoadingDialog().show();
        netClient.post(HttpAction.SetMainPhotos, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                getLoadingDialog().dismiss();
                // pathList is read again when the reply arrives, so it uses the list's contents at
                // that moment. The main user's cover, nMainIndex and the adapter selection change
                // only after the server accepts the request.
                SystemConfig.getMainUser().setRoomPhotoPath(pathList.get(pos).substring((AddrUtils.getRootURL_Domain()).length()));
                nMainIndex = pos;
                mAdpter.setCurSelect(nMainIndex);
                mAdpter.notifyDataSetChanged();
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                dismissLoadingDialog();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
            }
        });
    }
}
