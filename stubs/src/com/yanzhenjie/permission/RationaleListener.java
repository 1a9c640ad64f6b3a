// Replacement written for this app (the served AndPermission lacks onRequestPermissionsResult): shows why permissions are needed.
package com.yanzhenjie.permission;

public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
