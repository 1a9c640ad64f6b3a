// Replacement written for this app (the served AndPermission lacks onRequestPermissionsResult): the user's answer to a rationale.
package com.yanzhenjie.permission;

public interface Rationale {
    /** Goes on and asks the system for the permissions. */
    void resume();

    /** Gives up; the denied callback runs. */
    void cancel();
}
