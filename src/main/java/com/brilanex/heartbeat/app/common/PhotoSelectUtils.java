/*
 * Runs a camera capture, optionally followed by a square crop, across activity results. takePhoto
 * records the caller's state and the target file. attachToActivityForResult then receives the
 * camera result and either hands the photo to the listener or starts uCrop into a second file,
 * whose result it later hands over. The fields carry the files and state between these calls, so
 * one instance must live from takePhoto until the final result.
 */
package com.brilanex.heartbeat.app.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * 拍照(可选裁剪)：takePhoto打开相机，宿主页面把onActivityResult交给attachToActivityForResult，
 * 完成后把照片文件和takePhoto时的state交给listener
 */
public class PhotoSelectUtils {
    /**
     * 避开宿主页面自己的请求码(VerifyActivity用0-3、1001-1003)和uCrop的69
     */
    private static final int REQUEST_TAKE_PHOTO = 0x5301;

    public interface PhotoSelectListener {
        void onFinish(File outputFile, Uri outputUri, String state);
    }

    private final Activity mActivity;
    private final PhotoSelectListener mListener;
    private final boolean mCrop;
    private File mPhotoFile;
    private File mCropFile;
    private String mState;

    public PhotoSelectUtils(Activity activity, PhotoSelectListener listener, boolean crop) {
        mActivity = activity;
        mListener = listener;
        mCrop = crop;
    }

    public void takePhoto(String state) {
        mState = state;
        mPhotoFile = new File(mActivity.getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus ".fileprovider"; it must match a FileProvider
        // declared in the manifest, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", mPhotoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo through the provider Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * 其它请求码和取消的结果不处理
     */
    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A new instance that never called takePhoto has a null mPhotoFile and ignores the result.
        if (requestCode == REQUEST_TAKE_PHOTO && mPhotoFile != null) {
            if (mCrop) {
                mCropFile = new File(mActivity.getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
                // uCrop returns to mActivity with UCrop.REQUEST_CROP, which the second branch
                // below handles.
                UCrop.of(Uri.fromFile(mPhotoFile), Uri.fromFile(mCropFile)).withAspectRatio(1, 1).start(mActivity);
            } else {
                mListener.onFinish(mPhotoFile, Uri.fromFile(mPhotoFile), mState);
            }
        } else if (requestCode == UCrop.REQUEST_CROP && mCrop && mCropFile != null) {
            mListener.onFinish(mCropFile, Uri.fromFile(mCropFile), mState);
        }
    }
}
