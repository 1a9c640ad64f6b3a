/*
 * Lets the user compose a post of text, up to nine photos and an optional location, and uploads it
 * as one POST request. Picked photos go from the picker result into photoPaths and are compressed
 * one at a time. The compressed paths in zoomPhotoPaths feed both the grid adapter and the upload.
 * A shared location service is registered on start and unregistered on stop, and its listener
 * stores the fix and sets locationState, which both the location toggle and sendShare read. The
 * location on/off choice is kept in a preference and reloaded in initData.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.AppContext;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.adpter.GridViewAdapter;
import com.brilanex.heartbeat.app.common.EmojiFilter;
import com.brilanex.heartbeat.app.common.FileUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.location.LocationService;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Acts as its own click listener and as the grid adapter's callback for the add cell and for
 * long-press removal.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener,GridViewAdapter.AddClickCallBack {

    /**
     * Upper bound on the trimmed message length, used by both the live counter and sendShare; 1 to
     * 120 characters pass.
     */
    private static final int MaxInput = 120;
    private EditText et_msg;
    /**
     * Paths returned by the photo picker; they are passed back to it so earlier picks stay
     * selected.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Compressed copies of the picked photos and the files sendShare uploads; the adapter shares
     * this list, so every change here needs notifyDataSetChanged.
     */
    private ArrayList<String> zoomPhotoPaths = new ArrayList<>();
    private GridView gird_img;
    private  GridViewAdapter  mAdpter;
    private TextView txt_selLocal;
    private ToggleButton tb_local_off;
    private TextView txt_selNoify,txt_tip,txt_chat_num,txt_right;
    /**
     * Stays 0.0 until a fix arrives and is sent only while locationState is LOCATION_DONE.
     */
    private double latitude = 0.0;//坐标
    private double longitude = 0.0;
    /**
     * True means location is switched off; it is loaded from and saved to the "useLocal"
     * preference.
     */
    private boolean closeLocation;
    private String permissionInfo;
    private static final int REQUEST_LOCATION = 998;
    private static final int LOCATION_IDEL = 0;
    private static final int LOCATION_DOING = 1;
    private static final int LOCATION_DONE = 2;
    /**
     * The state becomes LOCATION_DOING when the service starts, LOCATION_DONE on a usable fix, and
     * LOCATION_IDEL on a failed result or when location is switched off. Coordinates are sent only
     * in LOCATION_DONE.
     */
    private int locationState;
    /**
     * City and street from the last fix, joined as "city.street" and sent as the position field.
     */
    private String city;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        txt_title.setText(getString(R.string.publish_album));
        txt_right= (TextView) findViewById(R.id.txt_right);
        txt_right.setText(getString(R.string.opr_publish));
        txt_right.setTextSize(20);
        et_msg = (EditText) findViewById(R.id.et_usertel);
        gird_img = (GridView) findViewById(R.id.grid_img);
        txt_selLocal= (TextView) findViewById(R.id.txt_location);
        tb_local_off= (ToggleButton) findViewById(R.id.tb_location_off);
        txt_tip= (TextView) findViewById(R.id.tv_tip);
        txt_chat_num= (TextView) findViewById(R.id.tv_chat_nub);

        // The limit of nine matches the picker's photo count in onAddClicked.
        mAdpter  = new GridViewAdapter(context, zoomPhotoPaths,9);
        gird_img.setAdapter(mAdpter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through Utils.finish and consumed, so the default handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.finish(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initView() {
        // The toggle shows location as on, so its state is the inverse of closeLocation, which
        // initData must already have loaded.
        tb_local_off.setChecked(!closeLocation);
        if (closeLocation){
            txt_selLocal.setText(getString(R.string.tip_location_close));
        }
        String tip0=getString(R.string.publish_tip0);
        String tip1=getString(R.string.publish_tip1);
        String tip2=getString(R.string.publish_tip2);
        String tip3=getString(R.string.publish_tip3);
        String tip4=getString(R.string.publish_tip4);
        txt_tip.setText(tip0+"\n"+tip1+"\n"+tip2+"\n"+tip3+"\n"+tip4);
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart, so the shared service stops calling this
        // listener once the screen is hidden.
        locationService.unregisterListener(mListener);
        locationService.stop();
        super.onStop();
    }

    private LocationService locationService;

    @Override
    protected void onStart() {
        super.onStart();

        //获取locationservice实例
        locationService = ((AppContext) getApplication()).locationService;
        //注册监听
        locationService.registerListener(mListener);
        //设置定位参数
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        // When location is off, the service is registered but not started, and the state stays as
        // it was.
        if (!closeLocation) {
            locationService.start();
            txt_selLocal.setText(getString(R.string.tip_location_start));
            locationState = LOCATION_DOING;

        }

    }

    /**
     * Handles one result per start: any non-null result stops the service, so a new fix needs
     * another start.
     */
    private  BDAbstractLocationListener   mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //定位状态码判断
            Log.d("hlhlocation","onReceiveLocation: location"+location);
            if (null != location) {
                showLongToast(location.getLocType()+":  "+location.getLocTypeDescription());
                Log.e("hlhlocation",location.getLocType()+":  "+location.getLocTypeDescription());
                // Only a GPS, network or offline result counts as a fix, and city and street are
                // joined with a dot.
                if (BDLocation.TypeGpsLocation == location.getLocType() || BDLocation.TypeNetWorkLocation == location.getLocType()
                        || BDLocation.TypeOffLineLocation == location.getLocType()) {
                    city = location.getCity() + "." + location.getStreet();
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    txt_selLocal.setText(city);
                    locationState = LOCATION_DONE;
                } else {
                    // Any other result type leaves the old coordinates in the fields but drops the
                    // state to LOCATION_IDEL, so they are not sent.
                    txt_selLocal.setText(getString(R.string.tip_location_error));
                    locationState = LOCATION_IDEL;
                }
                locationService.stop();
            }
        }
        @Override
        public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
        }
    };


    @Override
    protected void initData() {
        // The preference holds the off state, so true here means location is disabled.
        closeLocation=Utils.getBooleanValue(this,"useLocal");
        getPersimmions();


    }

    private void getPersimmions() {
        // Runtime permission checks apply only from API 23; earlier versions skip the request
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // Storage and phone-state permissions go through addPermission, which queues them only
            // when no rationale is due; a true result appends a note to permissionInfo.
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }
            if (permissions.size() > 0) {
                // All missing permissions go in one request under REQUEST_LOCATION; the result
                // handler below only passes the result to the superclass.
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_LOCATION);
            }
        }
    }

    /**
     * Returns false after queueing a permission that is not granted and needs no rationale;
     * returns true without queueing when the permission is already granted or a rationale should
     * be shown.
     */
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        txt_right.setOnClickListener(this);
        txt_selLocal.setOnClickListener(this);
        mAdpter.setAddClickCallBack(this);
        tb_local_off.setOnClickListener(this);
        et_msg.addTextChangedListener(new NameTextChange());
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(this);
                break;
            // Checked means location is on; the new state is saved at once so the next visit
            // starts with it.
            case R.id.tb_location_off:
                hideKeyboard(v);
                closeLocation=!tb_local_off.isChecked();
                Utils.putBooleanValue(this,"useLocal",closeLocation);
                if(closeLocation){
                    // Only a running lookup is stopped; a finished fix is dropped by moving to
                    // LOCATION_IDEL, so its coordinates are no longer sent.
                    if(locationState==LOCATION_DOING) {
                        locationService.stop();
                    }
                    txt_selLocal.setText(getString(R.string.tip_location_close));
                    locationState=LOCATION_IDEL;
                }else{
                    // Turning location on starts a lookup only from LOCATION_IDEL, so a lookup
                    // already running or a fix already held is kept.
                    if(locationState==LOCATION_IDEL) {
                        locationService.start();
                        txt_selLocal.setText(getString(R.string.tip_location_start));
                        locationState = LOCATION_DOING;
                    }
                }
                break;

            case R.id.txt_location:
                // Tapping the location text starts the service without changing locationState; the
                // listener sets the state when a result arrives.
                locationService.start();
                break;
            case R.id.txt_right:
                sendShare();
                break;
        }
    }

    /**
     * Builds the request in a fixed order: photos, then the message checks, then location. Any
     * failed check returns before the loading dialog is shown, so nothing is posted.
     */
    private void sendShare() {
        int photoNum = zoomPhotoPaths.size();
        RequestParams params = new RequestParams();
        if (photoNum > 0) {
            File[] files = new File[photoNum];
            for (int i = 0; i < photoNum; i++) {
                files[i] = new File(zoomPhotoPaths.get(i));
                Log.w("uploadPic", "File:" + zoomPhotoPaths.get(i) + " size = " + FileUtils.getFormatSize(files[i].length()));
            }
            try {
                // Adding the File array requires the files to exist; a FileNotFoundException
                // aborts the whole post.
                params.put("photos", files);
            } catch (FileNotFoundException e1) {
                showLongToast("文件上传失败：" + zoomPhotoPaths);
                return;
            }
        }
        String msg = et_msg.getText().toString().trim();
        // Emoji are rejected on the trimmed text before the length check runs.
        if(EmojiFilter.containsEmoji(msg)) {
            showShortToast("内容不支持表情或特殊符号");
            return;
        }

        // For example, text of only spaces, or 130 trimmed characters, fails here; 1 to 120
        // characters pass.
        if(!TextUtils.isEmpty(msg) && msg.length() >= 1&&msg.length()<=MaxInput) {
            params.put("msg", msg);
        }else {
            showShortToast("内容为空，或超出限制长度");
            return;
        }
        // Coordinates and position are added only with a finished fix; otherwise the post carries
        // no location fields.
        if(locationState==LOCATION_DONE){
            params.put("longitude",longitude);
            params.put("latitude",latitude);
            params.put("position",city);
        }
        getLoadingDialog().show();
        netClient.post(HttpAction.AddFriendCircle, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                getLoadingDialog().dismiss();
                // RESULT_OK tells the caller that the post was created before this screen closes.
                setResult(RESULT_OK);
                Utils.finish(context);
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                dismissLoadingDialog();
                Utils.showShortToast(getBaseContext(),"提示："+info);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result replaces photoPaths; a cancel keeps the previous
        // selection and grid.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            if (data != null){
                photoPaths = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                compress(photoPaths);
            }


        }
    }

    public void compress(ArrayList<String> list) {
        // Clearing first makes the new selection replace the grid contents instead of adding to
        // them; compressed paths come back through the compressImage callbacks.
        zoomPhotoPaths.clear();
        for (String path : list) {
            Log.e(">>>>>>", path);
            File select = new File(path);
            compressImage(select);

        }

    }

    private void compressImage(File select) {
        // Each photo is compressed separately by Luban at THIRD_GEAR, and results arrive through
        // the listener; an error leaves that photo out of zoomPhotoPaths.
        Luban.with(this)
                .load(select)
                .putGear(Luban.THIRD_GEAR)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        URI uri = file.toURI();
                        // A URI such as file:/dir/a%20b.jpg splits to /dir/a%20b.jpg, and the
                        // escaped space is then restored, giving /dir/a b.jpg.
                        String path = uri.toString().split(":")[1].replace("%20", " ");
                        // Duplicates are skipped, so a repeated callback does not add the same
                        // photo twice.
                        if (!zoomPhotoPaths.contains(path)) {
                            zoomPhotoPaths.add(path);
                            Log.e("compressImage", zoomPhotoPaths.toString());
                            mAdpter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }).launch();
    }

    //gridview点击事件
    @Override
    public void onAddClicked(View view, int postion) {
        //选择本地图片代码
        hideKeyboard(view);
        // Opens the picker with up to nine photos in four columns, preselecting photoPaths so
        // earlier picks remain ticked.
        PhotoPicker.builder()
                .setPhotoCount(9)
                .setGridColumnCount(4)
                .setSelected(photoPaths)
                .start(this);
    }

    //gridview删除事件
    @Override
    public boolean onLongClieked(View view, int postion) {
        if (postion >= zoomPhotoPaths.size()) return false;// the add cell
        // Only the compressed list shrinks; photoPaths is left as it is and still preselects the
        // removed photo in the picker.
        zoomPhotoPaths.remove(postion);
        mAdpter.notifyDataSetChanged();
        return false;
    }

    /**
     * Refreshes the character counter after every edit, counting the trimmed text.
     */
    class NameTextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }
        @Override
        public void afterTextChanged(Editable s) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {
            int curLen= et_msg.getText().toString().trim().length();
            // For example, "  hi " trims to 2 and shows 2/120个字内 in black; empty text or 121
            // characters shows the counter in red.
            String info=String.format("%d/%d个字内",curLen,MaxInput);
            txt_chat_num.setText(info);
            if(curLen>=1&&curLen<=MaxInput){
                txt_chat_num.setTextColor(Color.BLACK);
            }else {
                txt_chat_num.setTextColor(Color.RED);
            }
        }
    }

}
