// Replacement written for this app (the served AndPermission lacks onRequestPermissionsResult): offers the app's settings page.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingDialog {
    private final AlertDialog.Builder builder;
    private final Activity activity;
    private final int requestCode;

    SettingDialog(Activity activity, int requestCode) {
        // Starts with no title, message or buttons, so a dialog shown before the setters is bare;
        // the library's SettingDialog comes with its own default title, message and both buttons.
        builder = new AlertDialog.Builder(activity).setCancelable(false);
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public SettingDialog setTitle(int title) {
        builder.setTitle(title);
        return this;
    }

    public SettingDialog setMessage(int message) {
        builder.setMessage(message);
        return this;
    }

    /** The positive button opens this app's details page in Settings, for result with the request code. */
    public SettingDialog setPositiveButton(int text) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, requestCode);
            }
        });
        return this;
    }

    public SettingDialog setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public void show() {
        builder.show();
    }
}
