// Replacement written for this app (the served AndPermission lacks onRequestPermissionsResult): runtime permission requests whose results go to @PermissionYes/@PermissionNo methods.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /** To be called from the Activity's onRequestPermissionsResult. */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<String>(), denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++)
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        if (denied.isEmpty() && !granted.isEmpty()) dispatch(target, requestCode, PermissionYes.class, granted);
        else dispatch(target, requestCode, PermissionNo.class, denied);
    }

    /** True when a denied permission will no longer be asked for ("don't ask again"). */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        if (Build.VERSION.SDK_INT < 23) return false;
        for (String permission : deniedPermissions)
            if (!activity.shouldShowRequestPermissionRationale(permission)) return true;
        return false;
    }

    public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
        return new SettingDialog(activity, requestCode);
    }

    /** Calls the target's method annotated with this request code, handing it the permissions. */
    static void dispatch(Object target, int requestCode, Class<? extends Annotation> type, List<String> permissions) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation a = method.getAnnotation(type);
                int code = a instanceof PermissionYes ? ((PermissionYes) a).value()
                        : a instanceof PermissionNo ? ((PermissionNo) a).value() : -1;
                if (a == null || code != requestCode) continue;
                try {
                    method.setAccessible(true);
                    method.invoke(target, permissions);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot call " + method, e);
                }
                return;
            }
        }
    }

    public static class Request implements Rationale {
        private final Activity activity;
        private int requestCode;
        private String[] permissions = new String[0];
        private RationaleListener rationaleListener;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request rationale(RationaleListener listener) {
            rationaleListener = listener;
            return this;
        }

        /** Grants at once what is held already; otherwise asks, after the rationale if one is due. */
        public void send() {
            List<String> denied = denied();
            if (denied.isEmpty()) {
                dispatch(activity, requestCode, PermissionYes.class, Arrays.asList(permissions));
                return;
            }
            if (rationaleListener != null) {
                for (String permission : denied) {
                    if (activity.shouldShowRequestPermissionRationale(permission)) {
                        rationaleListener.showRequestPermissionRationale(requestCode, this);
                        return;
                    }
                }
            }
            resume();
        }

        private List<String> denied() {
            List<String> denied = new ArrayList<String>();
            if (Build.VERSION.SDK_INT < 23) return denied;
            for (String permission : permissions)
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) denied.add(permission);
            return denied;
        }

        @Override
        public void resume() {
            List<String> denied = denied();
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }

        @Override
        public void cancel() {
            dispatch(activity, requestCode, PermissionNo.class, denied());
        }
    }
}
