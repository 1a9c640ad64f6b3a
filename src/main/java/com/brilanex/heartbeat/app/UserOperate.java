/*
 * Maps each user operation to a fixed int, in three ranges (1–4, 100–102, 1000–1002), which
 * getValue returns.
 */
package com.brilanex.heartbeat.app;

public enum UserOperate {
    SendFirendsCircle(1), LookWechatId(2), GiveGift(3), GiveWatch(4),

    RequestPermissions_Camera(100), RequestPermissions_File(101), RequestPermissions_Photos(102),

    CropSmallPicture(1000), SelectPicture(1001), TakePhoto(1002);

    private int value ;

    UserOperate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
