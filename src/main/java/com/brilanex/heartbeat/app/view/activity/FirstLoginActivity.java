/*
 * Runs the profile screen shown after a first login. There the user fills in a head picture,
 * nickname, birthday, city and sex for the stored main user. Each edit shows the new value at once
 * and posts that field to the server through netClient. On success the value is written into
 * SystemConfig's main user; on failure the stored value is shown again. A head picture goes from
 * camera or gallery through a permission check, a crop activity, rounding and upload, with the
 * URIs carried between steps in fields. After each successful change, testIsDoneEdit sets the done
 * button from whether all four basic fields are filled.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.Manifest;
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.common.BitmapUtil;
import com.brilanex.heartbeat.app.common.CityUtil;
import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.common.UIUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.User;
import com.brilanex.heartbeat.app.net.AddrUtils;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.view.BaseActivity;
import com.brilanex.heartbeat.app.widght.SelectPicPopupWindow;
import com.brilanex.heartbeat.app.widght.SelectSexPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstLoginActivity extends BaseActivity implements View.OnClickListener {
    private SelectPicPopupWindow menuWindow;        //自定义的头像编辑弹出框
    /**
     * Source image for the crop step, set in onActivityResult from the camera or gallery result,
     * and kept so onRequestPermissionsResult can resume the crop once storage permission is
     * granted.
     */
    private Uri curSelectUri;

    /*从相册选择*/
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    /**
     * Static, so shared by every instance: first the camera output URI set by showCamera, then
     * overwritten by startPhotoZoom with the crop source, which setImageToView passes to
     * toRoundBitmap.
     */
    protected static Uri tempUri;
    protected static final int CROP_SMALL_PICTURE = 2;

    /**
     * Crop output file URI; the crop activity writes here and setImageToView reads it back.
     */
    private Uri mCutUri;

    private Button btn_done;
    private ImageView img_head;
    private TextView txt_nickname, txt_brithday, txt_city, txt_sex;
    private TimePickerView pvCustomTime;
    private OptionsPickerView pvCustionCity;
    private SelectSexPopupWindow menuSelSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_frist);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControl() {
        img_head = (ImageView) findViewById(R.id.iv_head);
        txt_nickname = (TextView) findViewById(R.id.tv_nickname);
        txt_brithday = (TextView) findViewById(R.id.tv_birthday);
        txt_city = (TextView) findViewById(R.id.tv_city);
        txt_sex = (TextView) findViewById(R.id.tv_sex);
        btn_done = (Button) findViewById(R.id.btn_done);

        // The birthday picker is built once here, starting on the birthday known at this moment;
        // the city picker is instead rebuilt on each tap.
        initCustomTimePicker();
    }

    @Override
    protected void initView() {
        User user = SystemConfig.getMainUser();
        // Without a main user no field is filled and testIsDoneEdit is never reached.
        if (user == null) {
            Utils.showLongToast(context, "未登录");
            return;
        }
        BitmapUtil.autoPlaceHead(context, img_head, user.getHeadIconPath(), user.getSex());
        UIUtils.setText(context, txt_nickname, user.getNickName());
        UIUtils.setTextForSex(context, txt_sex, user.getSex());
        // A missing birthday shows the "none" string; the empty text set first is replaced
        // straight away.
        if (user.getBirthday() != null) {
            SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
            txt_brithday.setText(dateFormater.format(user.getBirthday().getTime()));
        } else {
            txt_brithday.setText("");
            txt_brithday.setText(getString(R.string.setting_none));
        }
        UIUtils.setText(context, txt_city, user.getCity());
        testIsDoneEdit();
    }

    @Override
    protected void initData() {
        ///////////////////////////地址初始化/////////////////////////////////
        new Thread() { // 开启子线程来执行耗时操作
            // Loads the city lists into CityUtil's shared instance off the UI thread; both
            // callbacks are empty, so initCityPicker reads whatever the lists hold when the city
            // row is tapped.
            public void run() {
                CityUtil.getSP().initJsonData(getBaseContext(), new CityUtil.OnDataReadCallback() {
                    @Override
                    public void onReadDone() {

                    }

                    @Override
                    public void onReadFailed() {

                    }
                });
            }
        }.start();
    }


    @Override
    protected void setListener() {
        findViewById(R.id.rl_head).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_birthday).setOnClickListener(this);
        findViewById(R.id.rl_city).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        btn_done.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills every field from the stored user each time the screen returns to the front, so a
        // nickname changed in RenameActivity shows up here, and the done button is checked again.
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                Utils.start_Activity(this, MainActivity.class);
                break;
            case R.id.rl_head:
                //实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(context, itemsOnClick);
                //显示窗口
                menuWindow.showAtLocation(FirstLoginActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                break;
            case R.id.rl_nickname:
                Utils.start_Activity(context, RenameActivity.class);
                break;
            case R.id.rl_birthday:
                pvCustomTime.show();
                break;
            case R.id.rl_city:
                initCityPicker();
                break;
            case R.id.rl_sex:
                menuSelSex = new SelectSexPopupWindow(context, sexSelectedOnClick);
                menuSelSex.showAtLocation(FirstLoginActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The popup is dismissed before any branch, so it closes even when the camera branch
            // stops to ask for permission.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.Layout_take_photo:
                    //拍照
                    if (Build.VERSION.SDK_INT < 23) {
                        showCamera();
                    } else {
                        int cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, REQUEST_OPEN_CANMER);
                            // Stops here; onRequestPermissionsResult with REQUEST_OPEN_CANMER
                            // opens the camera once the user grants access.
                            return;
                        } else {
                            showCamera();//调用照相机
                        }
                    }
                    break;
                case R.id.Layout_pick_photo:
                    //相册中选
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // The chosen image's URI comes back in onActivityResult as data.getData()
                    // under CHOOSE_PICTURE.
                    startActivityForResult(intent, CHOOSE_PICTURE);
                    break;
            }
        }

    };
    /**
     * Runs before each crop, because the crop writes its output under external storage. On API 23
     * and later, write permission is checked first. If it is missing, a hint toast appears when
     * the system says a rationale is due, the permission is requested, and the crop resumes in
     * onRequestPermissionsResult from curSelectUri.
     */
    private void checkFilePermission() {
            //裁剪前检查文件权限
            if (Build.VERSION.SDK_INT < 23) {
                startPhotoZoom(curSelectUri);
            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this,"请开通相关权限，否则无法正常使用本应用！",
                                Toast.LENGTH_SHORT).show();
                    }
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    startPhotoZoom(curSelectUri);
                }
            }
    };
    private View.OnClickListener sexSelectedOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuSelSex.dismiss();
            switch (v.getId()) {
                case R.id.Layout_boy:
                    // Sex codes sent to the server are "M" and "W"; any other view id only closes
                    // the popup.
                    updateSex("M");
                    break;
                case R.id.Layout_girl:
                    updateSex("W");
                    break;
            }
        }
    };

    /**
     * Permission request codes, kept apart from the activity result codes 0 to 2 above.
     */
    protected static final int REQUEST_OPEN_CANMER = 3;
    protected static final int REQUEST_WRITE_EXTERNAL_STORAGE = 4;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPEN_CANMER: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //调用相机
                    showCamera();
                } else {
                    // Permission Denied
                    Toast.makeText(context, "相机权限禁用了。请务必开启相机权限", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case REQUEST_WRITE_EXTERNAL_STORAGE: {
                // Same empty-array rule as the camera case; a grant resumes the pending crop with
                // curSelectUri.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //调用裁剪
                    startPhotoZoom(curSelectUri);
                } else {
                    // Permission Denied
                    Toast.makeText(context, "文件访问权限禁用了。请务必开启文件访问权限", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                // Any other code goes to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*生日选择*/
    public void initCustomTimePicker() {
        // Starts on today unless the stored user has a birthday, in which case the wheels open on
        // that day.
        Calendar selectedDate = Calendar.getInstance();
        if (SystemConfig.getMainUser() != null && SystemConfig.getMainUser().getBirthday() != null) {
            selectedDate.setTimeInMillis(SystemConfig.getMainUser().getBirthday().getTime());
        }
        Calendar startDate = Calendar.getInstance();
        // Calendar months count from zero, so the month argument 1 is the second month of the
        // year; endDate is the current moment, so no future day can be picked.
        startDate.set(1970, 1, 23);
        Calendar endDate = Calendar.getInstance();

        pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) { //选中事件回调
                // The picked day is formatted as yyyy-MM-dd, the form updateBrithday sends and
                // later turns into a timestamp.
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                updateBrithday(sdf.format(date));
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData hands the wheel's date to the OnTimeSelectListener
                                // above, so an upload starts only from this finish button; the
                                // cancel icon just closes the picker.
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
                //年月日时分秒 的显示与否
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false)
                .setDividerColor(0xff24ad9d)
                .build();
    }

    /*地址选择*/
    private void initCityPicker() {
        // Built afresh on every tap, so it always reads CityUtil's current lists.
        pvCustionCity = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The city string joins the first-level name and the second-level entry with a
                // dot. For options1 = 0 and options2 = 2 it is item 0 of level one, then ".", then
                // item 2 of level two's list 0. options3 is unused since only two levels are set.
                updateCity(CityUtil.getSP().getItemLv1().get(options1).getPickerViewText() + "." + CityUtil.getSP().getItemLv2().get(options1).get(options2));
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        pvCustionCity.setPicker(CityUtil.getSP().getItemLv1(), CityUtil.getSP().getItemLv2());//二级选择器
        pvCustionCity.show();
    }

    //弹出选择对话框的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the head unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case TAKE_PICTURE:
                // 调用图片裁剪
                curSelectUri = tempUri;
                checkFilePermission();
                break;
            case CHOOSE_PICTURE:
                // 调用图片裁剪
                curSelectUri = data.getData();
                checkFilePermission();
                break;
            case CROP_SMALL_PICTURE:
                // The crop activity wrote its result to mCutUri, which setImageToView decodes.
                setImageToView();
                break;
        }
    }

    public void showCamera() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fixed name in a cache subfolder, so each photo overwrites the previous one; the camera app
        // writes it through the app's file provider, into the folder made here.
        File photo = new File(context.getCacheDir() + "/AndroidPersonal_icon", "image.jpg");
        photo.getParentFile().mkdirs();
        // The authority is the package name plus ".fileprovider", which must match a FileProvider
        // declared for this app for the URI to resolve.
        tempUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photo);
        // 将拍照所得的相片保存到缓存目录
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /*
     * 详解裁剪代码
     * uri：指定哪一个文件是需要被剪切的..（根据URI裁剪）
     *Crop= ture:设置在开启的intent中设置显示的view可以剪裁；
     * aspectX：裁剪框比例 x:y
     * aspectY：裁剪框比例 x:y
     *outputX：输出图片的宽高
    **/

    protected void startPhotoZoom(Uri url) {
        // A null URI is only logged; the crop intent is still built and sent.
        if (url == null) {
            Log.i("tag", "The uri is not exist.");
        }
        // Records the crop source in the shared tempUri, which setImageToView later passes to
        // toRoundBitmap.
        tempUri = url;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(url, "image/*");
        // The read grant lets the crop app open a content URI, such as the FileProvider one from
        // showCamera.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // With return-data false the cropped image does not come back inside the result intent; it
        // goes to the EXTRA_OUTPUT file set below.
        intent.putExtra("return-data", false);
        Date date = new Date();
        // Each crop gets a new file named by the current time in milliseconds, e.g.
        // 1234567890123.png, in the external storage root. A failure to create it is only printed,
        // and the intent is still sent.
        File cutfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                String.valueOf(date.getTime()) + ".png");
        try {
            cutfile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mCutUri = Uri.fromFile(cutfile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCutUri);

        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    protected void setImageToView() {
        try {
            // Reads the crop result from mCutUri; any failure in decoding, rounding or upload
            // setup is printed and the head stays as it was.
            Bitmap head = BitmapFactory.decodeStream(getContentResolver().openInputStream(
                    mCutUri));
            head = BitmapUtil.toRoundBitmap(head, tempUri);

            uploadPic(head);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadPic(Bitmap bitmap) {
        // 上传至服务器
        String imagePath = BitmapUtil.savePhoto(bitmap, context.getCacheDir() + "/AndroidPersonal_icon", "image_icon");
        Log.d("uploadPic", "" + imagePath);
        //注意imagePath为null是是图片保存不成功
        if (imagePath != null) {
            //上传提交
            File file = new File(imagePath);
            RequestParams params = new RequestParams();
            try {
                // A missing file ends the upload before the loading dialog is shown, so no dialog
                // is left open.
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
                        // The server returns a path relative to the domain root; it is joined to
                        // getRootURL_Domain and loaded into the head at 200 by 200.
                        String headPath = data.getString("headiconPath");
                        BitmapUtil.autoPlaceImage(context, img_head,
                                AddrUtils.getRootURL_Domain() + headPath, 200, 200);
                    } catch (JSONException e) {
                        // A missing path only warns; the dialog is still dismissed and the done
                        // button still checked below.
                        showLongToast("未成功返回头像路径");
                    }
                    getLoadingDialog().dismiss();
                    showLongToast(R.string.tip_load_done);
                    testIsDoneEdit();
                }

                @Override
                public void onResponseFailure(String errorCode, String info) {
                    getLoadingDialog().dismiss();
                    Utils.showShortToast(getBaseContext(), "提示：" + info);
                    // On failure the head is reset to the default drawable.
                    img_head.setBackground(getResources().getDrawable(R.drawable.head));
                }
            });
        }
    }

    /*修改基本信息*/
    private void updateSex(String sex) {
        // Shows the new sex at once, before the server answers; the stored user changes only on
        // success.
        UIUtils.setTextForSex(context, txt_sex, sex);
        //提交修改
        RequestParams params = new RequestParams();
        params.put("sex", sex);
        getLoadingDialog().show();
        netClient.post(HttpAction.UpataBaseInfo, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // The stored code is read back from the displayed label: the girl string gives
                // "W", any other text gives "M".
                SystemConfig.getMainUser().setSex(txt_sex.getText().toString().trim().equals(getString(R.string.sex_girl)) ? "W" : "M");
                getLoadingDialog().dismiss();
                showLongToast(R.string.tip_load_done);
                testIsDoneEdit();
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                getLoadingDialog().dismiss();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
                // Restores the label from the stored user's sex, undoing the early display.
                UIUtils.setTextForSex(context, txt_sex, SystemConfig.getMainUser().getSex());
            }
        });
    }

    private void updateCity(String city) {
        txt_city.setText(city);

        //提交修改
        RequestParams params = new RequestParams();
        params.put("city", city);
        // The current nickname is sent along with the city in the same base-info request.
        params.put("nickName", SystemConfig.getMainUser().getNickName());
        getLoadingDialog().show();
        netClient.post(HttpAction.UpataBaseInfo, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // Stores the displayed text trimmed, which is the joined city string set at the
                // top.
                SystemConfig.getMainUser().setCity(txt_city.getText().toString().trim());
                getLoadingDialog().dismiss();
                showLongToast(R.string.tip_load_done);
                testIsDoneEdit();
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                getLoadingDialog().dismiss();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
                // Restores the label from the stored user's city, undoing the early display.
                UIUtils.setText(context, txt_city, SystemConfig.getMainUser().getCity());
            }
        });
    }

    private void updateBrithday(final String time) {
        txt_brithday.setText(time);

        //提交修改
        RequestParams params = new RequestParams();
        params.put("birthday", time);
        getLoadingDialog().show();
        netClient.post(HttpAction.UpataBaseInfo, params, new HttpResponseCallback() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                // time is in "yyyy-MM-dd" form, as produced by the picker callback; getTimeStamp
                // reads yyyy-mm-dd hh:mm:ss, so the day gets its midnight.
                SystemConfig.getMainUser().setBirthday(DateUtils.getTimeStamp(time + " 00:00:00"));
                txt_brithday.setText(time);
                getLoadingDialog().dismiss();
                showLongToast(R.string.tip_load_done);
                testIsDoneEdit();
            }

            @Override
            public void onResponseFailure(String errorCode, String info) {
                getLoadingDialog().dismiss();
                Utils.showShortToast(getBaseContext(), "提示：" + info);
                // With no stored birthday the label falls back to the "none" string; otherwise the
                // stored value is formatted back to yyyy-MM-dd.
                if (SystemConfig.getMainUser().getBirthday() == null) {
                    txt_brithday.setText(getString(R.string.setting_none));
                    return;
                }
                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
                txt_brithday.setText(dateFormater.format(SystemConfig.getMainUser().getBirthday()));
            }
        });
    }

    /*测试信息是否完善*/
    private void testIsDoneEdit() {
        User user = SystemConfig.getMainUser();
        // Any one null field leaves the done button disabled; an empty string counts as set, and
        // the head picture is not part of the check.
        boolean isNotDone = user.getNickName() == null || user.getBirthday() == null
                || user.getCity() == null || user.getSex() == null;
        UIUtils.setButtonEnabled(context, btn_done, !isNotDone);
    }

}
