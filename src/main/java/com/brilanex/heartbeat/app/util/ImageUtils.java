/*
 * Checks the source file, picks the crop size and output folder by mode, then launches the cropper
 * for a result.
 */
package com.brilanex.heartbeat.app.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.brilanex.heartbeat.app.Constants;
import com.brilanex.heartbeat.app.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * 用uCrop裁剪图片。结果回到activity的onActivityResult：封面请求码
 * Constants.UCROP_REQUEST_CODE_COVER，头像UCROP_REQUEST_CODE_HEAD，用UCrop.getOutput(data)取
 */
public class ImageUtils {

    /**
     * 封面按屏宽3:4，头像按屏宽见方；输出到 YCHAT_DIR 下的 cover/ 或 head/(头像目录每次先清空)
     */
    public static void cutWithUCrop(Activity activity, String sourceFilePath, boolean fromCover) {
        // A null path becomes an empty path, which does not exist, so it takes the same
        // toast-and-return branch.
        File source = new File(sourceFilePath == null ? "" : sourceFilePath);
        if (!source.exists()) {
            Toast.makeText(activity, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        int overWidth = DevicesUtil.getScreenW(activity);
        // Cover height is width × 4 / 3 in integer math: 1080 px gives 1440, and 1081 gives 1441.
        int overHeight = fromCover ? overWidth * 4 / 3 : overWidth;
        File dir = new File(FileUtil.YCHAT_DIR + (fromCover ? "cover/" : "head/"));
        // Creates the folder and any parents; if the folder already exists, nothing changes.
        dir.mkdirs();
        if (!fromCover) {
            FileUtil.deleteFiles(dir.getPath());
        }
        // Millisecond time names keep each cover crop distinct; head crops go into a freshly
        // emptied folder.
        File out = new File(dir, System.currentTimeMillis() + ".png");

        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        options.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        UCrop.of(Uri.fromFile(source), Uri.fromFile(out))
                .withAspectRatio(overWidth, overHeight)
                .withMaxResultSize(overWidth, overHeight)
                .withOptions(options)
                .start(activity, fromCover ? Constants.UCROP_REQUEST_CODE_COVER : Constants.UCROP_REQUEST_CODE_HEAD);
    }
}
