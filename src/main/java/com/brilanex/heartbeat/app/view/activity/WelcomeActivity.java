/*
 * Runs the launch screen: it asks the server for the latest version, offers to download and
 * install a newer package, then loads local city data and the full app configuration, and finally
 * either auto-logs in from stored credentials or opens LoginActivity. Control moves along one
 * chain: checkUpdate, then setUpdata2, then either ShowDialog (whose download falls back to
 * loadLocalConfig on cancel) or loadLocalConfig, then loadConfigAll, then selectLoginType or
 * gotoLoginActivity. Background threads and network callbacks report back through JumpHandler
 * message codes, so the next step runs on the UI thread. After login, jumpActivity routes to the
 * screen named by the launch intent's "page" extra.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.brilanex.heartbeat.app.AppContext;
import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.SystemConfig;
import com.brilanex.heartbeat.app.adpter.TimestampTypeAdapter;
import com.brilanex.heartbeat.app.common.CityUtil;
import com.brilanex.heartbeat.app.common.DES;
import com.brilanex.heartbeat.app.common.MyPackageUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.download.DownloadApk;
import com.brilanex.heartbeat.app.jsonbean.User;
import com.brilanex.heartbeat.app.jsonbean.VerData;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;
import com.brilanex.heartbeat.app.view.VideoChatViewActivity;
import com.brilanex.heartbeat.app.view.VoiceChatViewActivity;
import com.brilanex.heartbeat.app.view.dialog.CommonProgressDialog;
import com.brilanex.heartbeat.app.ws.WSHelper;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity{
	protected Activity context;
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * These message codes are handled in JumpHandler.handleMessage; the download progress message
     * uses the literal 110 instead of a named constant.
     */
    private static final int GO_LOGIN_ACTIVITY = 0;
    private static final int READ_CONFIG_DONE = 1;
    private static final int LOAD_CONFIG_DONE = 200;
    private static final int SYSTEM_EXIT = 201;
	/**
	 * Compared with the server's verCode in setUpdata2; it is set at the start of checkUpdate.
	 */
	private int localVer;
	/**
	 * Set when the version response is parsed. It is read again after a permission grant and after
	 * returning from settings, so setUpdata2 must not run before the first successful response.
	 */
	private VerData newVerData;
	private boolean isUpdata = false;
    private CommonProgressDialog pBar;
    private ProgressBar mCustomProgressBar;
    protected NetClient netClient;
    /**
     * Name of the downloaded package inside the cache directory. DownloadTask writes it and
     * update() reads it, so both must resolve the same path.
     */
    private static final String DOWNLOAD_NAME = "updateSelf"; //更新保存的名称
	private Handler mHandler;
	private TextView txt_tip;
	/**
	 * Read once from the "LoginState" preference in onCreate. When LOAD_CONFIG_DONE arrives, true
	 * tries selectLoginType and false goes straight to the login screen.
	 */
	private boolean isCanAutoLogin;
	private static final int REQUEST_CODE_PERMISSION_SD = 101;
    /**
     * Shared by two paths: the AndPermission settings dialog and the settings intent from
     * onRequestPermissionsResult. onActivityResult reruns setUpdata2 for either one.
     */
    private static final int REQUEST_CODE_SETTING = 300;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate: ");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_welcome);
	    context = this;
        netClient = new NetClient(this);
        // The handler has to exist before checkUpdate, because every later step posts to it.
        mHandler = new JumpHandler(this);
	    txt_tip = (TextView)findViewById(R.id.tv_tip);
	    mCustomProgressBar = (ProgressBar)findViewById(R.id.bar_loading);
	    ImageView imageView = (ImageView)findViewById(R.id.iv_bg);
	    imageView.setImageResource(R.drawable.welcome);//更换宣传页


	    
	    // The loading bar becomes visible here only when this check returns true; otherwise it
	    // keeps the visibility the layout gives it.
	    if(Utils.checkIsNotRealPhone()){
	    	//检测到测试模式
	    	mCustomProgressBar.setVisibility(View.VISIBLE);
	    }
	    //更新使用计数
	    int RunCount = Utils.getIntValue(WelcomeActivity.this, "RUN_COUNT");
	    // Only a stored nonzero count is advanced, so 3 becomes 4 while 0 stays 0.
	    if (RunCount!=0) {
	    	RunCount++;
	    	Utils.putIntValue(WelcomeActivity.this, "RUN_COUNT", RunCount);		
		}

	    //检查是否自动登录
	    isCanAutoLogin = Utils.getBooleanValue(context, "LoginState");
	    // Starts the startup chain; every later step follows from this request's callbacks.
	    checkUpdate();

        // Reads wake-up data from the launch intent; onNewIntent repeats this for intents
        // delivered to an instance that is already running.
        OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume: ");
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        OpenInstall.getWakeUp(intent, wakeUpAdapter);

    }

    /**
     * OpenInstall 唤醒回调
     */
    AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        @Override
        public void onWakeUp(AppData appData) {
            // The wake-up data is only logged here; nothing else in this activity reads it.
            String channelCode = appData.getChannel();
            String bindData = appData.getData();
            Log.e("OpenInstall", "getWakeUp : wakeupData = " + appData.toString());

        }
    };

    @Override
    protected void onDestroy() {
        Log.e(TAG,"onDestroy");
        // Cancelling pending requests here keeps their callbacks from running against this
        // activity after it is gone.
        if(null != netClient){
            netClient.cancelAllRequests();
            netClient = null;
        }
        DataConfig.getInstance().loadDoneDoClear();
        if(mHandler != null){
            // Queued messages are removed before destoryMe clears the weak reference.
            // handleMessage calls mActivity.get() without a null check on mActivity, so this order
            // must hold. A pending delayed SYSTEM_EXIT or GO_LOGIN_ACTIVITY is dropped too.
            mHandler.removeCallbacksAndMessages(null);
            ((JumpHandler)mHandler).destoryMe(this);
            mHandler = null;
        }
        rationaleListener = null;
        context = null;
        wakeUpAdapter = null;
        // The download broadcast is unregistered only when isUpdata is set.
        if(isUpdata)
            DownloadApk.unregisterBroadcast(this);
        super.onDestroy();
    }

	private void checkUpdate(){
    	localVer = MyPackageUtils.getVersionCode(context);

		//查看网络，弹出对话框下载最新的apk
        txt_tip.setText(R.string.updata_check);

        RequestParams params = new RequestParams();
        params.put("callback", "aaaaa");
        params.put("targetId", "04e5967896004c06a4e304e5868e021f");
		netClient.post(HttpAction.GetVersion, params, new HttpResponseCallback() {

			@Override
			public void onResponseSuccess(JSONObject data) {
				// The same Gson setup, with a Timestamp adapter and an ISO-like date format, is
				// built again in each login callback.
				Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
						.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
				try {
					// If "verInfo" is missing, getString throws JSONException and the catch block
					// continues with loadLocalConfig, so startup still goes ahead without an
					// update check.
					newVerData = gson.fromJson(data.getString("verInfo"), VerData.class);
					// Stored only when the key is present. The context check matters because
					// onDestroy sets context to null while the request may still complete.
					if (data.has("regeditChannel")) {
						String regeditChannel = data.getString("regeditChannel");
						if (context != null) {
							Utils.putValue(context,"regeditChannel",regeditChannel);
						}
					}
					if (data.has("regeditChannel")) {
						String regeditChannel = data.getString("regeditChannel");
						if (context != null) {
							Utils.putValue(context,"regeditChannel",regeditChannel);
						}
					}

					Log.w(TAG, "Server Ver : "+newVerData.verCode);
					setUpdata2();



				} catch (JSONException e) {
					e.printStackTrace();
					loadLocalConfig();
				}
			}

			@Override
			public void onResponseFailure(String errCode, String info) {
				// Failure and timeout both continue startup; only the timeout path also shows a
				// toast.
				loadLocalConfig();
			}

			@Override
			public void onTimeOut() {
				Utils.showShortToast(context,"获取版本号失败");
				loadLocalConfig();
			}
		});


    	
    	
    }

    private void setUpdata2() {
    	txt_tip.setText(R.string.updata_check);
    	Log.w(TAG, "Local Ver : " + localVer + "   ServerVer : " + newVerData.verCode);
		// Only a strictly newer server version prompts an update. For example, local 12 with
		// server 13 prompts, while 13 with 13, or 14 locally, goes on to loadLocalConfig.
		if (newVerData.verCode>localVer) {
			// On API 23 and above, write permission is requested at runtime with request code 3,
			// and the result comes back in onRequestPermissionsResult.
			if (Build.VERSION.SDK_INT >= 23) {
				//6.0权限相关
				int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							3);
				}else {
					ShowDialog(newVerData);
				}
			}else {
				//6.0以下直接显示
				ShowDialog(newVerData);
			}

		}else {
			//版本一致，正常进入主界面
			loadLocalConfig();
		}
	}

    /**
     * The "update" button builds the progress dialog and starts DownloadTask; "cancel" continues
     * startup with loadLocalConfig.
     */
    private void ShowDialog(final VerData verData){
        new android.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
        	.setTitle(verData.notifyTitle)
            .setMessage(verData.notifyContent)
            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// pBar must be assigned before execute, because onPreExecute calls pBar.show()
					// right away on the UI thread.
					pBar=new CommonProgressDialog(WelcomeActivity.this);
					pBar.setCanceledOnTouchOutside(false);
					pBar.setTitle("正在下载");
					View view = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.title_dialog, null);
					pBar.setCustomTitle(view);
					pBar.setMessage("正在下载");
					// Stays indeterminate until the first progress message (110) switches it to a
					// 0–100 bar.
					pBar.setIndeterminate(true);
					pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pBar.setCancelable(true);
					final DownloadTask downloadTask = new DownloadTask(WelcomeActivity.this);
					downloadTask.execute(verData.apkUrl);
					pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// cancel(true) interrupts the worker thread, and AsyncTask then calls
							// onCancelled instead of onPostExecute. onCancelled resumes startup.
							downloadTask.cancel(true);
						}
					});
				}
            }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    loadLocalConfig();
                }
            })
            .show();
    }
    
    /**
     * Opens the system package installer on the downloaded file in the cache directory.
     */
    private void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File f = new File(getCacheDir(), DOWNLOAD_NAME);

		// On API 24 and above, the FileProvider7 helper supplies a content URI and grants read
		// access. Older versions use a plain file URI, so the private cache file is made
		// world-readable first.
		if (Build.VERSION.SDK_INT >= 24) {
			FileProvider7.setIntentDataAndType(this,
					intent,
					"application/vnd.android.package-archive", f, true);
		} else {
			f.setReadable(true, false); // the installer reads it by its path
			intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		}

        startActivity(intent);
    }

	/**
	 * Given to the AndPermission request in onPostExecute. resume() asks again, and cancel() ends
	 * the request so the denial reaches getMultiNo.
	 */
	private RationaleListener rationaleListener = new RationaleListener() {
		@Override
		public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
			AlertDialog.build(WelcomeActivity.this)
					.setTitle(R.string.title_dialog)
					.setMessage(R.string.message_permission_rationale)
					.setPositiveButton(R.string.btn_dialog_yes_permission, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							rationale.resume();
						}
					})
					.setNegativeButton(R.string.btn_dialog_no_permission, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							rationale.cancel();
						}
					}).show();
		}
	};

	/**
	 * AndPermission calls this and getMultiNo by matching request code 101. This works only
	 * because onRequestPermissionsResult forwards results to it.
	 */
	@PermissionYes(REQUEST_CODE_PERMISSION_SD)
	private void getMultiYes(List<String> grantedPermissions) {
		Toast.makeText(this, R.string.message_post_succeed, Toast.LENGTH_SHORT).show();
	}

	@PermissionNo(REQUEST_CODE_PERMISSION_SD)
	private void getMultiNo(List<String> deniedPermissions) {
		Toast.makeText(this, R.string.message_post_failed, Toast.LENGTH_SHORT).show();

		// When a permission was denied permanently, a dialog offers the app settings under
		// REQUEST_CODE_SETTING; coming back lands in onActivityResult.
		if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
			AndPermission.defaultSettingDialog(this, REQUEST_CODE_SETTING)
					.setTitle(R.string.title_dialog)
					.setMessage(R.string.message_permission_failed)
					.setPositiveButton(R.string.btn_dialog_yes_permission)
					.setNegativeButton(R.string.btn_dialog_no_permission, null)
					.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarded first so the annotated callbacks receive AndPermission's own request codes.
		AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		// Code 3 comes from setUpdata2. A grant shows the update dialog with the stored
		// newVerData. A denial offers only a button to the app settings, and coming back reruns
		// setUpdata2 through onActivityResult.
		if (requestCode == 3){
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 用户同意授权
				ShowDialog(newVerData);
			} else {
				// 用户拒绝授权
				new android.app.AlertDialog.Builder(this)
						.setTitle(R.string.title_dialog)
						.setMessage(R.string.message_permission_rationale)
						.setNeutralButton(R.string.btn_dialog_yes_permission, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivityForResult(intent, REQUEST_CODE_SETTING);
							}
						})
						.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Coming back from settings reruns setUpdata2, which checks the permission again and
		// compares versions against the stored newVerData.
		if (requestCode == REQUEST_CODE_SETTING) {
			Toast.makeText(this, R.string.message_setting_back, Toast.LENGTH_LONG).show();
			setUpdata2();
		}
	}


	/**
	 * Static, and holds the activity only weakly, so queued messages do not keep a finished
	 * activity alive. It is created in onCreate on the main thread, so handleMessage runs on the
	 * UI thread.
	 */
	static class JumpHandler extends Handler {
		WeakReference<WelcomeActivity> mActivity;

		JumpHandler(WelcomeActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		void destoryMe(WelcomeActivity activity) {
			this.mActivity.clear();
			this.mActivity = null;
		}

		@Override
		public void handleMessage(Message msg) {
			// Null once the activity has been collected; the message is then dropped.
			WelcomeActivity activity = mActivity.get();
			if(activity == null){
				return;
			}
			switch (msg.what) {
			case GO_LOGIN_ACTIVITY:
                activity.gotoLoginActivity();
				break;
			case READ_CONFIG_DONE:
				activity.loadConfigAll();
				break;
			// Sent by DownloadTask.onProgressUpdate, with obj holding the percentage as an
			// Integer.
			case 110:	//download update cb
				activity.pBar.setIndeterminate(false);
				activity.pBar.setMax(100);
				activity.pBar.setProgress((Integer)msg.obj);
				break;
            case LOAD_CONFIG_DONE: //数据加载成功
                activity.mCustomProgressBar.setProgress(100);//全
                if(activity.isCanAutoLogin){
                    activity.selectLoginType();//自动登录
                }else{
                    activity.gotoLoginActivity();
                }
                break;
            case SYSTEM_EXIT:
                // Reached 2000 ms after a configuration load error, and ends the whole process.
                System.exit(0);
                break;
			default:
				break;
			}
		}
	}


	// usually, subclasses of AsyncTask are declared inside the activity class.
	// that way, you can easily modify the UI thread from here
	class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;
		private PowerManager.WakeLock mWakeLock;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				// Only the first URL argument is downloaded.
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				int responseCode = connection.getResponseCode();
				Log.i(TAG, "response code:"+responseCode);
				// A non-200 response returns an error string instead of saving the body, and
				// onPostExecute takes the error path.
				if (responseCode != HttpURLConnection.HTTP_OK) {
					Log.e(TAG, "error, response message:"+connection.getResponseMessage());
					return "Server returned HTTP " + responseCode
							+ " " + connection.getResponseMessage();
				}
				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				File f = null;
				// 判断sdcard是否存在
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					f = new File(context.getCacheDir(),
							DOWNLOAD_NAME);

					if (!f.exists()) {
						if (!f.getParentFile().exists()) {
							f.getParentFile().mkdirs();
						}
					}
				}else {
					return "sd卡未挂载";
				}

				// download the file
				input = connection.getInputStream();
				output = new FileOutputStream(f);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				int PerSize;//下载完成的百分比
				int lastPer = 0;//上次更新进度的百分比
				// Reads in 4096-byte chunks and checks for cancellation before each write.
				// Returning null here still leads to onCancelled, not onPostExecute, because the
				// task was cancelled.
				while ((count = input.read(data)) != -1) {
					// allow canceling with back button
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					// Example: 409600 of 4096000 bytes gives 10. lastPer ensures progress is
					// published only when the whole percentage rises, so there are at most about
					// 100 messages.
					PerSize = (int) (total * 100 / fileLength);
					output.write(data, 0, count);
					if (PerSize > lastPer) {
						if (fileLength > 0) // only if total length is known
							publishProgress(PerSize);
						// Thread.sleep throws InterruptedException when the thread is interrupted,
						// which gives cancel(true) a point where it ends the loop.
						Thread.sleep(1);
						lastPer = PerSize;
					}
				}
			} catch (InterruptedException e) {
				Log.e(TAG, "download interrupted");
				return "download interrupted";
			} catch (FileNotFoundException e) {
				Log.e(TAG, "no this file");
				return "no this file";
			} catch (MalformedURLException e) {
				Log.e(TAG, "download URL error");
				return "download URL error";
			} catch (IOException e) {
				Log.e(TAG, "download IOException");
				e.printStackTrace();
				return "download IOException";
			} finally {
				// Runs on every exit path, including the early error returns, so the streams close
				// and the connection is released.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running if the screen turns off mid-download. Both
			// onCancelled and onPostExecute release it.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
			pBar.show();

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Progress goes through the handler as message 110 instead of touching pBar directly.
			// The null check covers a task that outlives onDestroy.
			Message message = new Message();
			message.what = 110;
			message.obj = progress[0];
			if (mHandler != null)
				mHandler.sendMessage(message);
		}

		@Override
		protected void onCancelled() {
			// Cancellation only comes from pBar's cancel listener, so the dialog is already gone;
			// startup resumes with local config.
			mWakeLock.release();
			loadLocalConfig();
		}

		@Override
		protected void onPostExecute(String result) {
			mWakeLock.release();
			pBar.dismiss();
			// Any non-null result, whatever its cause, requests storage permissions and shows a
			// toast with the error text appended. Only null installs the package.
			if (result != null){
				//6.0 权限
				AndPermission.with(WelcomeActivity.this)
						.requestCode(REQUEST_CODE_PERMISSION_SD)
						.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE)
						.rationale(rationaleListener)
						.send();
				Toast.makeText(context, "您未打开SD卡权限" + result, Toast.LENGTH_LONG)
						.show();
			} else {
				update();
			}

		}

	}

    /**
     * City JSON is read on a new thread. Success posts READ_CONFIG_DONE, so loadConfigAll runs on
     * the UI thread; failure is only logged and startup does not move on.
     */
    private void loadLocalConfig(){
        Log.d(TAG, "loadLocalConfig:");
        new Thread(){
            @Override
            public void run() {
                CityUtil util = CityUtil.getSP();
                util.initJsonData(WelcomeActivity.this.getBaseContext(), new CityUtil.OnDataReadCallback() {
                    @Override
                    public void onReadDone() {
                        Log.i(TAG, "loadLocalConfig onReadDone: ");
                        if(mHandler != null)
                            mHandler.sendEmptyMessage(READ_CONFIG_DONE);
                    }

                    @Override
                    public void onReadFailed() {
                        Log.e(TAG, "loadLocalConfig onReadFailed: ");
                    }
                });
            }
        }.start();
    }

	/**
	 * Progress and tip callbacks are wrapped in runOnUiThread so the views update on the UI thread
	 * whichever thread calls back. Each progress callback adds n to the bar rather than setting
	 * it. onDone posts LOAD_CONFIG_DONE; onError shows a toast and schedules SYSTEM_EXIT after
	 * 2000 ms.
	 */
	private void loadConfigAll() {
        Log.d(TAG, "loadConfigAll: ");
        DataConfig.getInstance().setDataProgressCallback(new DataConfig.DataProgressCallback() {
            @Override
            public void onProgressChanged(final int n) {
                WelcomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCustomProgressBar.incrementProgressBy(n);
                    }
                });
            }

            @Override
            public void onLoadTipChanged(final String str) {
                WelcomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_tip.setText(str);
                    }
                });
            }
        });
		DataConfig.getInstance().LoadAll(context,new DataConfig.DataLoadCallback() {
			@Override
			public void onDone() {      //数据加载成功
				Log.i(TAG, "onDone: loadConfigAll");
				if(mHandler != null)
					mHandler.sendEmptyMessage(LOAD_CONFIG_DONE);
			}

			@Override
			public void onError(String info) {     //数据加载失败：
				Log.e(TAG, "onError: info:"+info);
				Utils.showShortToast(context, "应用必要数据加载失败，请检查网络，或与管理员联系");
				if(mHandler != null)
					mHandler.sendEmptyMessageDelayed(SYSTEM_EXIT,2000);
			}
		});
	}


    /**
     * Priority is QQ, then WX, then phone. QQ needs a non-empty openId that is not the text
     * "null"; its token is not checked. WX needs an openId and a refresh token. Phone needs a
     * number and a password. With none of these, LoginState is removed and the login screen opens
     * after 2000 ms.
     */
    private void selectLoginType(){
        String phoneNumber = Utils.getValue(this,"phoneNumber");
        String PWD = Utils.getValue(this,"PWD");
        String qqToken = Utils.getValue(this,"QQToken");
        String qqOpenId = Utils.getValue(this,"QQOpenId");
        String WXOpenId = Utils.getValue(this,"WXOpenId");
        String WXToken = Utils.getValue(this,"WXRefreshToken");
        if(!TextUtils.isEmpty(qqOpenId) && !qqOpenId.equalsIgnoreCase("null")){
            getQQlogin();       //从缓存数据获取不同登录方式
        } else if(!TextUtils.isEmpty(WXOpenId) && !TextUtils.isEmpty(WXToken)) {
            getWxLogin();
        } else if(!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(PWD)){
            getPhoneLogin();
        } else {
            Utils.RemoveValue(this,"LoginState");
            mHandler.sendEmptyMessageDelayed(GO_LOGIN_ACTIVITY, 2000);
        }

    }


    private void getPhoneLogin() {
        String phoneNumber = Utils.getValue(this,"phoneNumber");
        String PWD = Utils.getValue(this,"PWD");
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneNumber);
		// The stored password is transformed by DES.md5Pwd before it is sent.
		params.put("password", DES.md5Pwd(PWD));

		netClient.post(HttpAction.Login, params, new HttpResponseCallback() {

			@Override
			public void onResponseSuccess(JSONObject data) {
                Log.i(TAG, "onResponseSuccess: getPhoneLogin");
				Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
						.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
				// The whole response is parsed as the User and set as the main user. Its tokenId,
				// phone number and sex are saved, and loginWSSerive reads the main user right
				// after.
				SystemConfig.setMainUser(gson.fromJson(data.toString(), User.class));
				Utils.putValue(context, "tokenId", SystemConfig.getMainUser().getTokenId());
				Utils.putValue(context, "phoneNumber", SystemConfig.getMainUser().getPhoneNumber());
				Utils.putValue(context, "sex", SystemConfig.getMainUser().getSex());
				//登录WS服务并跳转
				loginWSSerive();
			}

			@Override
			public void onResponseFailure(String errorCode, String info) {
                Log.e(TAG, "onResponseFailure: getPhoneLogin errorCode"+errorCode);
				// Any failed auto-login falls back to manual login, which finishes this activity.
				gotoLoginActivity();
			}

			@Override
			public void onTimeOut() {
                Log.e(TAG, "onTimeOut: getPhoneLogin");
				Utils.showShortToast(context, "自动登录失败，跳转到手动登录");
				gotoLoginActivity();
			}
		});
    }

    private void getWxLogin() {
		String wxOpenid = Utils.getValue(this,"WXOpenId");
		String wxRefreshToken = Utils.getValue(this,"WXRefreshToken");
		String wxTmpToken = Utils.getValue(this,"WXAccessToken");
		RequestParams params = new RequestParams();
		params.put("wxOpenid", wxOpenid);
		// Sends the stored WXAccessToken, although selectLoginType checked WXRefreshToken to
		// choose this path.
		params.put("access_token", wxTmpToken);

		netClient.post(HttpAction.Login, params, new HttpResponseCallback() {
			@Override
			public void onResponseSuccess(JSONObject data) {
				Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
						.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
				SystemConfig.setMainUser(gson.fromJson(data.toString(), User.class));
				Utils.putValue(context,"tokenId",SystemConfig.getMainUser().getTokenId());
				Utils.putValue(context,"phoneNumber",SystemConfig.getMainUser().getPhoneNumber());
				Utils.putValue(context, "sex", SystemConfig.getMainUser().getSex());
				//登录WS服务并跳转
				loginWSSerive();
			}

			@Override
			public void onResponseFailure(String errorCode, String info) {
				gotoLoginActivity();
			}

			@Override
			public void onTimeOut() {
				Utils.showShortToast(context, "自动登录失败，跳转到手动登录");
				gotoLoginActivity();
			}

		});
    }

    private void getQQlogin(){
        String qqToken = Utils.getValue(this,"QQToken");
        String qqOpenId = Utils.getValue(this,"QQOpenId");
		RequestParams params = new RequestParams();
		params.put("qqOpenid", qqOpenId);
		params.put("access_token", qqToken);

		netClient.post(HttpAction.Login, params, new HttpResponseCallback() {
			@Override
			public void onResponseSuccess(JSONObject data) {
				Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
						.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
				SystemConfig.setMainUser(gson.fromJson(data.toString(), User.class));
				Utils.putValue(context,"tokenId",SystemConfig.getMainUser().getTokenId());
				Utils.putValue(context,"phoneNumber",SystemConfig.getMainUser().getPhoneNumber());
				Utils.putValue(context, "sex", SystemConfig.getMainUser().getSex());
				//登录WS服务并跳转
				loginWSSerive();
			}
			@Override
			public void onResponseFailure(String errorCode, String info) {
				gotoLoginActivity();
			}

			@Override
			public void onTimeOut() {
				Utils.showShortToast(context, "自动登录失败，跳转到手动登录");
				gotoLoginActivity();
			}
		});
    }


    /**
     * finish() removes the launch screen, so Back from login does not return here.
     */
    private void gotoLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
        finish();
    }

    /**
     * Both branches continue with jumpActivity(true). When not connected, the socket is started
     * with the phone number and token, and the jump happens without waiting for the connection.
     */
    private void loginWSSerive() {
		if(WSHelper.getInstance().isConnected()){
			Log.w(TAG, "连接存在，跳过WS登录");
			jumpActivity(true);
		}else {
			String userName = SystemConfig.getMainUser().getPhoneNumber();
			String accessToken = SystemConfig.getMainUser().getTokenId();
			((AppContext)getApplication()).initWebSocket(userName,accessToken);
			jumpActivity(true);
		}
    }

    /**
     * Both callers pass true, so the false branch back to login is not reached from this code.
     */
    private void jumpActivity(boolean bReConnect){
		Log.i(TAG, "jumpActivity: ");
		if(bReConnect){//success
			String page = getIntent().getStringExtra("page");
			// When the app's activity is not running and the page is not "chat", MainActivity is
			// started first; for call, bill, vip and visitor pages it then sits beneath the target
			// screen.
			if(!Utils.activityIsRun(WelcomeActivity.this) && !"chat".equalsIgnoreCase(page)){
				Log.w(TAG, "Find Main Activity is killed!! do create");
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
			}

			// "chat" is passed on to MainActivity as its own "page" extra.
			if("chat".equalsIgnoreCase(page)){
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				intent.putExtra("page",page);
				startActivity(intent);
				finish();
			}else if("videoCall".equalsIgnoreCase(page)){
				// callDir and callInfo are copied unchanged from the launch intent to the call
				// screen.
				String callDir = getIntent().getStringExtra("callDir");
				String callInfo = getIntent().getStringExtra("callInfo");
				Intent intent = new Intent();
				intent.setClass(this, VideoChatViewActivity.class);
				intent.putExtra("callDir",callDir);
				intent.putExtra("callInfo",callInfo);
				startActivity(intent);
				finish();

			}else if("voiceCall".equalsIgnoreCase(page)){
				String callDir = getIntent().getStringExtra("callDir");
				String callInfo = getIntent().getStringExtra("callInfo");
				Intent intent = new Intent();
				intent.setClass(this, VoiceChatViewActivity.class);
				intent.putExtra("callDir",callDir);
				intent.putExtra("callInfo",callInfo);
				startActivity(intent);
				finish();
			}else if("bill".equalsIgnoreCase(page)){
				Intent intent = new Intent();
				intent.setClass(this,BillActivity.class);
				startActivity(intent);
				finish();
			}else if("vip".equalsIgnoreCase(page)){
				Intent intent = new Intent();
				intent.setClass(this, VipActivity.class);
				startActivity(intent);
				finish();
			}else if("visitor".equalsIgnoreCase(page)){
				Intent intent = new Intent();
				intent.setClass(this, VisitorActivity.class);
				startActivity(intent);
				finish();
			}else{//home page
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}else{
			gotoLoginActivity();
		}
	}


}
