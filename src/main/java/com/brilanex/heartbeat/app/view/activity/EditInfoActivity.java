/*
 * Lets the signed-in user view and edit their profile: avatar, nickname, birthday, city, hometown,
 * chat tag, nature, cup, height, weight and a photo strip. initControl binds the views and builds
 * the birthday picker, initView copies the cached user from SystemConfig.getMainUser() into them,
 * and onResume repeats initView after the first time so changes made in other screens appear here.
 * Picker and dialog results go through an update method that shows the new value at once, posts
 * that one field to HttpAction.UpataBaseInfo, then writes it into the cached user on success or
 * restores the view from the cached user on failure. The avatar goes from a popup menu to the
 * gallery or camera, through a crop step (the system crop or UCrop), into onActivityResult and
 * finally to uploadPic; a few Uri and path fields carry the image between these steps.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.UserPhotoGridViewAdatper;
import com.brilanex.heartbeat.app.adpter.UserPhotoGridViewAdatperV2;
import com.brilanex.heartbeat.app.common.BitmapUtil;
import com.brilanex.heartbeat.app.common.CityUtil;
import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.common.FileUtils;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.Photo;
import com.brilanex.heartbeat.app.jsonbean.User;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.util.ImageUtils;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.view.dialog.JumpActivityDialog;
import com.brilanex.heartbeat.app.widght.Head.CustomHead;
import com.brilanex.heartbeat.app.widght.SelectPicPopupWindow;
import com.yalantis.ucrop.UCrop;
import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends BaseActivity implements View.OnClickListener, UserPhotoGridViewAdatper.AddClickCallBack, UserPhotoGridViewAdatperV2.AddClickCallBack {

    /**
     * Request codes for startActivityForResult and the camera permission request; onActivityResult
     * and onRequestPermissionsResult switch on them, so each value must stay distinct from the
     * other codes used in this class (4, 29 and Constants.UCROP_REQUEST_CODE_HEAD).
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    protected static final int CROP_SMALL_PICTURE = 2;
    protected static final int OPEN_CANMER = 3;
    /**
     * Static, so the value survives a new instance of the activity within the same process;
     * showCamera sets it to the camera's output file, and startPhotoZoom overwrites it with the
     * image being cropped.
     */
    protected static Uri tempUri;
    private TextView txt_right;
    private CustomHead img_head;

    private TextView txt_nickname;
    private TextView txt_brithday;
    private TextView txt_city;
    private TextView txt_chat_tag;
    private TextView txt_nature;
    private TextView txt_cup;
    private TextView txt_home;
    private TextView txt_weight;
    private TextView txt_height;

    private TextView tv_photonNum;
    private RecyclerView mRvPhotos;
    private UserPhotoGridViewAdatperV2 mAdapter;

    private SelectPicPopupWindow menuWindow;
    /**
     * Absolute path of the file the camera writes to; only the camera branch reads it, passing it
     * to ImageUtils.cutWithUCrop.
     */
    private String mCurrentPhotoPath;
    /**
     * Parallel lists: index i of photoPaths is a full photo URL and index i of photosStatus is
     * that photo's status, both filled together in initView and shared with the adapter.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private ArrayList<Integer> photosStatus = new ArrayList<>();

    private OptionsPickerView pvCustionCity;
    private TimePickerView pvCustomTime;

    /**
     * Handled in onActivityResult by opening PayActivity.
     */
    private static final int RECODE_GOJUMP = 29;
    /**
     * False until the first onResume, which lets that first resume skip initView.
     */
    private boolean isInitDone = false;

    /**
     * setContentView runs before super.onCreate, so the views of this layout are already attached
     * when the base class's onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_info);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        // txt_title, txt_back, context and netClient are used here and below without being
        // declared in this class, so they come from BaseActivity.
        txt_title.setText(R.string.edit_title);
        txt_right = (TextView) findViewById(R.id.txt_right);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText(R.string.passwrod_title);

        img_head = (CustomHead) findViewById(R.id.iv_head);

        txt_nickname = (TextView) findViewById(R.id.iv_nickname);
        txt_brithday = (TextView) findViewById(R.id.iv_birthday);
        txt_city = (TextView) findViewById(R.id.iv_city);
        txt_chat_tag = (TextView) findViewById(R.id.tv_sign);
        txt_nature = (TextView) findViewById(R.id.tv_nature);
        txt_cup = (TextView) findViewById(R.id.tv_cup);
        txt_home = (TextView) findViewById(R.id.tv_home);
        txt_weight = (TextView) findViewById(R.id.tv_weight);
        txt_height = (TextView) findViewById(R.id.tv_height);

        tv_photonNum = (TextView) findViewById(R.id.tv_photon_num);
        mRvPhotos = findViewById(R.id.rv_photos);

        // Column count for the photo grid is how many 66dp cells fit in the screen width minus
        // 80dp, with integer division; if getWidth returns 1080 and Dp2px gives 240 and 198, that
        // is (1080 - 240) / 198 = 4 columns.
        int maxCount = (SystemConfig.getWidth() - SystemConfig.Dp2px(this, 80)) / SystemConfig.Dp2px(this, 66);
        GridLayoutManager mgr = new GridLayoutManager(this, maxCount);
        mRvPhotos.setLayoutManager(mgr);

        // The 5 passed here matches the 5 shown as the photo limit in the count label that
        // initView fills.
        mAdapter = new UserPhotoGridViewAdatperV2(context, photoPaths, photosStatus, 5);
        mRvPhotos.setAdapter(mAdapter);

        // Built once here, so the picker starts on the birthday held when the activity was
        // created; later birthday changes do not move its initial date.
        initCustomTimePicker();
    }

    @Override
    protected void initView() {
        // With no cached user the method only shows a toast and returns, leaving the views as the
        // layout defines them.
        User user = SystemConfig.getMainUser();
        if (user == null) {
            Utils.showLongToast(context, "未登录");
            return;
        }

        img_head.setUserInfo(user);
        UIUtils.setText(context, txt_nickname, user.getNickName());

        if (user.getBirthday() != null) {
            // getTime() yields epoch milliseconds, and SimpleDateFormat.format accepts such a
            // Number, so the birthday is printed as year-month-day.
            SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
            txt_brithday.setText(dateFormater.format(user.getBirthday().getTime()));
        } else {
            txt_brithday.setText(getString(R.string.setting_none));
        }
        UIUtils.setText(context, txt_city, user.getCity());
        UIUtils.setText(context, txt_chat_tag, user.getGambit());
        UIUtils.setText(context, txt_nature, user.getNature());
        UIUtils.setText(context, txt_height, user.getHeight(), "cm");
        UIUtils.setText(context, txt_weight, user.getWeight(), "kg");
        // The cup row is shown only for users whose isGirl() is true; for others the whole row is
        // hidden.
        if (user.isGirl())
            UIUtils.setText(context, txt_cup, user.getCup());
        else
            findViewById(R.id.rl_cpu).setVisibility(View.GONE);

        UIUtils.setText(context, txt_home, user.getHometown());
        // Clearing both lists before refilling keeps them the same length and stops photos from
        // doubling when initView runs again on resume.
        photoPaths.clear();
        photosStatus.clear();

        // getPhotos() must return a list, not null, since size() is called on it directly.
        List<Photo> photots = user.getPhotos();
        if (photots.size() > 0) {
            for (Photo photo : photots) {
                String path = photo.getPath();
                int status = photo.getStatus();
                // Stored paths are relative to the server, so the domain root is prefixed to make
                // a loadable URL.
                photoPaths.add(AddrUtils.getRootURL_Domain() + path);
                photosStatus.add(status);
            }
        }
        // The adapter is handed the same list it was built with, then told to redraw.
        mAdapter.setList(photoPaths);
        mAdapter.notifyDataSetChanged();

        txt_chat_tag.setText(user.getGambit());
        // The label shows the current photo count against the fixed limit of 5.
        tv_photonNum.setText(String.format(getString(R.string.info_photo), photoPaths.size(), 5));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        // Every clickable row and the header controls route to the single onClick below, which
        // switches on the view id.
        txt_back.setOnClickListener(this);
        txt_right.setOnClickListener(this);
        img_head.setHeadClickListener(this);

        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.rl_head).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_birthday).setOnClickListener(this);
        findViewById(R.id.rl_city).setOnClickListener(this);
        findViewById(R.id.rl_chat_focus).setOnClickListener(this);
        findViewById(R.id.rl_nature).setOnClickListener(this);
        findViewById(R.id.rl_cpu).setOnClickListener(this);
        findViewById(R.id.rl_home).setOnClickListener(this);
        findViewById(R.id.rl_weihjt).setOnClickListener(this);
        findViewById(R.id.rl_height).setOnClickListener(this);

        // Clicks on the add cell of the photo grid come back through onAddClicked.
        mAdapter.setAddClickCallBack(this);
    }

    /**
     * The first resume follows the initView run during creation, so it only sets the flag; each
     * later resume, such as after returning from RenameActivity, SelectTagActivity or
     * MyPhotoActivity, reloads every field from the cached user, because those screens are started
     * without a result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isInitDone)
            initView();
        isInitDone = true;
    }

    @Override
    public void onClick(View v) {
        // One Intent is created per click but only the two tag-selection cases use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            // The done button and the back control both just close the screen; edits were already
            // sent field by field.
            case R.id.btn_done:
            case R.id.img_back:
                Utils.finish(this);
                break;

            case R.id.iv_head:
            case R.id.rl_head:
                // Opens the bottom popup whose choices are handled by itemsOnClick.
                menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
                menuWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.rl_nickname:
                Utils.start_Activity(context, RenameActivity.class);
                break;
            case R.id.txt_right:
                Utils.start_Activity(context, ModifyPwdActivity.class);
                break;
            case R.id.rl_birthday:
                pvCustomTime.show();
                break;
            case R.id.rl_city:
                // A user with vipId 0 who already has a city is sent to a dialog leading to
                // PayActivity instead of the picker; a non-VIP user with no city yet may pick one.
                if (SystemConfig.getMainUser().getVipId() == 0 && SystemConfig.getMainUser().getCity() != null) {
                    JumpActivityDialog dialog = new JumpActivityDialog(context, getString(R.string.album_del_comment_ask_novip), getString(R.string.opr_bug), PayActivity.class);
                    dialog.show();
                } else
                    initCityPicker(ATTRIB_CITY);
                break;
            case R.id.rl_home:
                // Hometown uses the same two-level picker with no VIP check; the type constant
                // decides which update method receives the choice.
                initCityPicker(ATTRIB_HOME);
                break;
            case R.id.rl_cpu:
                initCupPicker();
                break;
            case R.id.rl_weihjt:
                initWeight();
                break;
            case R.id.rl_height:
                initHeight();
                break;

            // Both tag rows open SelectTagActivity, told which kind to show by selectMarkType: 0
            // for the chat focus row, 1 for the nature row.
            case R.id.rl_chat_focus:
                intent.setClass(context, SelectTagActivity.class);
                intent.putExtra("selectMarkType", 0);
                Utils.start_Activity(context, intent);
                break;
            case R.id.rl_nature:
                intent.setClass(context, SelectTagActivity.class);
                intent.putExtra("selectMarkType", 1);
                Utils.start_Activity(context, intent);
                break;
            default:
                break;
        }
    }

    /**
     * Any position in the photo grid opens MyPhotoActivity, where photos are managed; the grid
     * here refreshes on the next resume.
     */
    @Override
    public void onAddClicked(View v, int position) {
        Utils.start_Activity(context, MyPhotoActivity.class);
    }

    /**
     * Returns false, reporting the long press as not handled here.
     */
    @Override
    public boolean onLongClieked(View v, int position) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request in this class asks for exactly one permission, so grantResults[0] is that
        // permission's result.
        switch (requestCode) {
            // Camera permission asked for from the take-photo menu item; once granted, the capture
            // that was interrupted starts.
            case OPEN_CANMER:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCamera();
                } else {
                    Toast.makeText(this, "相机权限禁用了。请务必开启相机权限", Toast.LENGTH_SHORT).show();
                }
                break;
            // Code 4 is shared by both file-permission checks below; a grant here always continues
            // with startPhotoZoom on curSelectUri.
            case 4:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPhotoZoom(curSelectUri);
                } else {
                    Toast.makeText(context, "文件访问权限禁用了。请务必开启文件访问权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Camera path: with storage write permission, the captured file is cropped with UCrop; without
     * it, permission is requested under code 4.
     */
    private void checkFilePermissionTakePhoto() {
        // Below API 23 permissions are granted at install time, so the crop starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查该权限是否已经获取
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
            if (permission == PackageManager.PERMISSION_GRANTED) {
                ImageUtils.cutWithUCrop(context, mCurrentPhotoPath, false);
            } else {
                // 如果没有授予该权限，就去提示用户请求
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
            }
        } else {
            ImageUtils.cutWithUCrop(context, mCurrentPhotoPath, false);
        }
    }

    /**
     * Gallery path: with storage write permission, the picked image goes to the system crop
     * through startPhotoZoom; otherwise the same request under code 4 is made.
     */
    private void checkFilePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查该权限是否已经获取
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
            if (permission == PackageManager.PERMISSION_GRANTED) {
                startPhotoZoom(curSelectUri);
            } else {
                // 如果没有授予该权限，就去提示用户请求
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
            }
        } else {
            startPhotoZoom(curSelectUri);
        }
    }


    /**
     * Handles the two choices in the avatar popup, which is dismissed first whichever item was
     * tapped.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.Layout_pick_photo:
                    // The picked image's Uri returns in onActivityResult under CHOOSE_PICTURE.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, CHOOSE_PICTURE);
                    break;
                case R.id.Layout_take_photo:
                    // On API 23 and up without camera permission, the method requests it and
                    // returns; onRequestPermissionsResult then calls showCamera when it is
                    // granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int cameraPermission = ContextCompat.checkSelfPermission(EditInfoActivity.this, android.Manifest.permission.CAMERA);
                        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(EditInfoActivity.this, new String[]{android.Manifest.permission.CAMERA}, OPEN_CANMER);
                            return;
                        } else {
                            showCamera();
                        }
                    } else {
                        showCamera();
                    }
                // The take-photo case has no break and falls into default, which only breaks, so
                // nothing more happens.
                default:
                    break;
            }
        }
    };

    /**
     * 日期选择
     */
    public void initCustomTimePicker() {
        //时间选择器
        Calendar selectedDate = Calendar.getInstance();         //系统当前时间

        // Requires a cached user, since getMainUser() is dereferenced here; with no birthday the
        // picker opens on the current date.
        if(SystemConfig.getMainUser().getBirthday()!=null)
            selectedDate.setTimeInMillis(SystemConfig.getMainUser().getBirthday().getTime());

        Calendar startDate = Calendar.getInstance();
        // Calendar months count from 0, so month 1 makes the earliest selectable day the 23rd of
        // February 1970; the latest is the current date from endDate.
        startDate.set(1970, 1, 23);
        Calendar endDate = Calendar.getInstance();

        //时间选择器 ，自定义布局
        pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The chosen date is sent as year-month-day text, the format updateBrithday stores
                // and shows.
                DateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                updateBrithday(sdf2.format(date));
            }
        })
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() { //布局来自定义

                    @Override
                    public void customLayout(View v) {
                        // The custom layout supplies its own confirm and cancel controls, so both
                        // are wired here.
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData delivers the wheel's current date to onTimeSelect,
                                // and only then is the picker closed; cancel closes it without
                                // delivering anything.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false)
                .setDividerColor(0xFF24AD9D)
                .build();
    }

    /**
     * Tells initCityPicker whether the choice goes to the city or the hometown field.
     */
    protected static final int ATTRIB_CITY = 0;
    protected static final int ATTRIB_HOME = 1;

    /**
     * A new picker is built on each call, filled from CityUtil's two-level list and shown at once.
     */
    private void initCityPicker(final int type) {
        pvCustionCity = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The saved text is the level-one item's text, a dot, then the level-two item;
                // choosing options (2, 0) gives level one item 2 joined with item 0 of level two's
                // list 2.
                if(type==ATTRIB_CITY)
                    updateCity(CityUtil.getSP().getItemLv1().get(options1).getPickerViewText() + "." + CityUtil.getSP().getItemLv2().get(options1).get(option2));
                else if(type==ATTRIB_HOME)
                    updateHome(CityUtil.getSP().getItemLv1().get(options1).getPickerViewText() + "." + CityUtil.getSP().getItemLv2().get(options1).get(option2));
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvCustionCity.setPicker(CityUtil.getSP().getItemLv1(), CityUtil.getSP().getItemLv2());//二级选择器
        pvCustionCity.show();
    }

    /**
     * Opens a dialog with a digits-only field of at most 2 characters, so weight can be entered as
     * 0 to 99; confirming with an empty field sends an empty value, which a successful update
     * stores as null.
     */
    private void initWeight() {
        final EditText et = new EditText(context);

        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});

        new AlertDialog.Builder(context).setTitle("请输入体重(kg)")
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        updateWeight(et.getText().toString());
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void initHeight() {
        final EditText et = new EditText(context);

        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Height takes up to 3 digits, so 0 to 999; as with weight, an empty field is sent as an
        // empty value.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        new AlertDialog.Builder(context).setTitle("请输入身高(cm)")
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        updateHeight(et.getText().toString());
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Single-level picker over six fixed cup labels; the chosen label text is what is sent and
     * stored.
     */
    private void initCupPicker() {
        List<String> list = new ArrayList<>();
        list.add("A罩杯");
        list.add("B罩杯");
        list.add("C罩杯");
        list.add("D罩杯");
        list.add("F罩杯");
        list.add("G罩杯");

        OptionsPickerView pvCustionCup = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the index into the same list shown in the picker, so the label sent
                // matches the one chosen.
                updateCup(list.get(options1));
            }
        })
                .setTitleText("选择罩杯")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        pvCustionCup.setPicker(list);//一级选择器
        pvCustionCup.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("BaseActivity", "onActivityResult: requestCode" + requestCode);
        // Only RESULT_OK is handled, so a cancelled pick, capture or crop leaves everything
        // unchanged.
        if (resultCode == RESULT_OK) {
            // Result flow: gallery and camera results go to a crop step, whose result then reaches
            // uploadPic through CROP_SMALL_PICTURE or the UCrop branch.
            switch (requestCode) {
                //相册
                case CHOOSE_PICTURE:
                    if (data != null) {
                        // The gallery returns the picked image's Uri in the result Intent; it is
                        // kept in curSelectUri for the permission callback to reuse.
                        curSelectUri = data.getData();
                        checkFilePermission();
                    }
                    break;
                //相机
                case TAKE_PICTURE:
                    // The camera was given an output Uri, so the image is read from tempUri rather
                    // than from the result Intent.
                    curSelectUri = tempUri;
                    checkFilePermissionTakePhoto();
                    break;
                case CROP_SMALL_PICTURE:
                    // The system crop wrote its output to mCutUri, which setImageToView reads.
                    setImageToView();
                    break;
                // UCrop 裁剪结果
                case Constants.UCROP_REQUEST_CODE_HEAD:
                    // Any failure here, including a missing output Uri or an unreadable stream, is
                    // caught and logged, and nothing is uploaded.
                    Uri resultUri = UCrop.getOutput(data);
                    try {
                        Bitmap head = BitmapFactory.decodeStream(getContentResolver().openInputStream(resultUri));
                        uploadPic(head);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // Opens PayActivity when a screen started with code 29 returns RESULT_OK.
                case RECODE_GOJUMP:
                    Utils.start_Activity(context, PayActivity.class);
                    break;
            }
        }
    }

    /**
     * @Description 打开相机
     */
    public void showCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to take a picture, the method does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) { // 设置系统相机拍照后的输出路径

            // The file name is the current time to the second plus .png, placed in the external
            // storage root.
            String filename = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".png";
            File file = new File(Environment.getExternalStorageDirectory(), filename);
            mCurrentPhotoPath = file.getAbsolutePath();
            // tempUri is what the camera writes to and what onActivityResult reads back under
            // TAKE_PICTURE.
            tempUri = FileProvider7.getUriForFile(this, file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            startActivityForResult(intent, TAKE_PICTURE);
        }

    }

    /**
     * Image chosen in the gallery or taken by the camera, kept so the storage permission callback
     * can resume the crop.
     */
    private Uri curSelectUri;

    /**
     * Starts the system crop for the given image with a square 150 by 150 output, written to a new
     * file whose Uri is kept in mCutUri; the result returns under CROP_SMALL_PICTURE.
     */
    protected void startPhotoZoom(Uri url) {
        if (url == null) {
            Log.i("tag", "The uri is not exist.");
        }
        // With a null url the message is logged and the crop request is still built and sent.
        tempUri = url;

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(url, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // With return-data false the crop writes the image to the EXTRA_OUTPUT file instead of
        // returning it in the result Intent.
        intent.putExtra("return-data", false);

        Date date = new Date();
        // The output file is named by the current epoch milliseconds plus .png in the external
        // storage root; a failure to create it is only logged.
        File cutfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), (date.getTime() + ".png"));
        try {
            cutfile.createNewFile();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mCutUri = Uri.fromFile(cutfile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCutUri);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    /**
     * Output file of the last system crop; set by startPhotoZoom and read by setImageToView.
     */
    private Uri mCutUri;

    /**
     * Decodes the crop output and uploads it; if the file cannot be opened or decoded the error is
     * logged and nothing is uploaded.
     */
    protected void setImageToView() {
        try {
            Bitmap head = BitmapFactory.decodeStream(getContentResolver().openInputStream(mCutUri));
            uploadPic(head);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves the bitmap into the app's cache directory, then posts it as headicon to
     * HttpAction.UpdataHead; if saving gives no path, nothing is sent.
     */
    private void uploadPic(Bitmap bitmap) {
        // 保存为文件后上传至服务器
        String imagePath = BitmapUtil.savePhoto(bitmap, context.getCacheDir() + "/" + "AndroidPersonal" + "_icon", "image_icon");
        Log.d("uploadPic", "" + imagePath);
        if (imagePath != null) {
            File file = new File(imagePath);
            RequestParams params = new RequestParams();
            try {
                Log.w("uploadPic", "Head size = " + FileUtils.getFormatSize(file.length()));
                // If the saved file is gone, the method returns here, before the loading dialog is
                // shown.
                params.put("headicon", file);
            } catch (FileNotFoundException e) {
                Log.d("uploadPic", imagePath + "is not exist!!");
                return;
            }

            getLoadingDialog().show();
            netClient.post(HttpAction.UpdataHead, params, new HttpResponseCallback() {
                @Override
                public void onResponseSuccess(JSONObject data) {
                    try {
                        // On success the returned path replaces the cached user's avatar path and
                        // the head view redraws from the cached user.
                        String headPath = data.getString("headiconPath");
                        SystemConfig.getMainUser().setHeadIconPath(headPath);
                        img_head.setUserInfo(SystemConfig.getMainUser());
                    } catch (JSONException e) {
                        showLongToast("未成功返回头像路径");
                    }

                    // The dialog is dismissed and the done toast shown even when headiconPath was
                    // missing from the response.
                    getLoadingDialog().dismiss();
                    showLongToast(R.string.tip_load_done);
                }

                @Override
                public void onResponseFailure(String errorCode, String info) {
                    getLoadingDialog().dismiss();
                    Utils.showShortToast(getBaseContext(), "提示：" + info);
                    // On failure the head view gets the default head drawable as its background.
                    img_head.setBackground(getResources().getDrawable(R.drawable.head));
                }
            });
        }
    }

    /**
     * Shows the new city at once, then posts it; the cached user changes only on success, and on
     * failure the view goes back to the cached city.
     */
    private void updateCity(final String str) {
        txt_city.setText(str);
        RequestParams params = new RequestParams();
        params.put("city", str);
        getLoadingDialog().show();
        netClient.post(HttpAction.UpataBaseInfo, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // Stores the trimmed text of the view, which updateCity set to the chosen value.
                SystemConfig.getMainUser().setCity(txt_city.getText().toString().trim());
                getLoadingDialog().dismiss();
                showLongToast(R.string.tip_load_done);
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                getLoadingDialog().dismiss();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
                UIUtils.setText(context, txt_city, SystemConfig.getMainUser().getCity());
            }
        });
    }

    /**
     * Same pattern as updateCity for the cup label under the cup parameter.
     */
    private void updateCup(final String str) {
        txt_cup.setText(str);
        RequestParams params = new RequestParams();
        params.put("cup", str);
        getLoadingDialog().show();
        netClient.post(HttpAction.UpataBaseInfo, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                SystemConfig.getMainUser().setCup(txt_cup.getText().toString().trim());
                getLoadingDialog().dismiss();
                showLongToast(R.string.tip_load_done);
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                getLoadingDialog().dismiss();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
                UIUtils.setText(context, txt_cup, SystemConfig.getMainUser().getCup());
            }
        });
    }

    /**
     * Same pattern as updateCity for the hometown, posted under hometown.
     */
    private void updateHome(final String str) {
        txt_home.setText(str);
        RequestParams params = new RequestParams();
        params.put("hometown", str);
        getLoadingDialog().show();
        netClient.post(HttpAction.UpataBaseInfo, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                SystemConfig.getMainUser().setHometown(txt_home.getText().toString().trim());
                getLoadingDialog().dismiss();
                showLongToast(R.string.tip_load_done);
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                getLoadingDialog().dismiss();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
                UIUtils.setText(context, txt_home, SystemConfig.getMainUser().getHometown());
            }
        });
    }

    /**
     * Shows the value with kg, then posts the raw digits as weight; on failure the view is
     * refilled from the cached weight with the same unit.
     */
    private void updateWeight(final String str) {
        txt_weight.setText(str + "kg");
        RequestParams params = new RequestParams();
        params.put("weight", str);
        getLoadingDialog().show();
        netClient.post(HttpAction.UpataBaseInfo, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // An empty entry becomes null; otherwise the digits are parsed, so "65" is stored
                // as 65.
                SystemConfig.getMainUser().setWeight(str.isEmpty() ? null : Integer.valueOf(str));
                getLoadingDialog().dismiss();
                showLongToast(R.string.tip_load_done);
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                getLoadingDialog().dismiss();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
                UIUtils.setText(context, txt_weight, SystemConfig.getMainUser().getWeight(), "kg");
            }
        });
    }

    /**
     * Same pattern as updateWeight for height in cm.
     */
    private void updateHeight(final String str) {
        txt_height.setText(str + "cm");
        RequestParams params = new RequestParams();
        params.put("height", str);
        getLoadingDialog().show();
        netClient.post(HttpAction.UpataBaseInfo, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // An empty entry becomes null, and "172" becomes 172.
                SystemConfig.getMainUser().setHeight(str.isEmpty() ? null : Integer.valueOf(str));
                getLoadingDialog().dismiss();
                showLongToast(R.string.tip_load_done);
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                getLoadingDialog().dismiss();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
                UIUtils.setText(context, txt_height, SystemConfig.getMainUser().getHeight(), "cm");
            }
        });
    }

    /**
     * Shows the new date at once and posts it as birthday; the cached user gets the new date only
     * after the server accepts it.
     */
    private void updateBrithday(final String time) {
        txt_brithday.setText(time);
        RequestParams params = new RequestParams();
        params.put("birthday", time);
        getLoadingDialog().show();
        netClient.post(HttpAction.UpataBaseInfo, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // DateUtils.getTimeStamp reads yyyy-mm-dd hh:mm:ss, so the day gets its midnight.
                SystemConfig.getMainUser().setBirthday(DateUtils.getTimeStamp(time + " 00:00:00"));
                txt_brithday.setText(time);
                getLoadingDialog().dismiss();
                showLongToast(R.string.tip_load_done);
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                getLoadingDialog().dismiss();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
                // On failure with no cached birthday the view shows the none text; otherwise it
                // shows the cached birthday in the same year-month-day format.
                if (SystemConfig.getMainUser().getBirthday() == null) {
                    txt_brithday.setText(getString(R.string.setting_none));
                    return;
                }
                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
                txt_brithday.setText(dateFormater.format(SystemConfig.getMainUser().getBirthday()));
            }
        });
    }
}
