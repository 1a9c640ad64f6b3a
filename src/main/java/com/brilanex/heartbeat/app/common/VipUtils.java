/*
 * Maps VIP level ids to display names, decides which privilege codes each level may use, and gives
 * the string key for each privilege. Privilege codes fall into bands below 100, below 1000 and
 * below 10000. testPermission grants each girl level every code under its band's limit, so the
 * number chosen for a new code decides which levels get it.
 */
package com.brilanex.heartbeat.app.common;

import android.content.Context;

import com.brilanex.heartbeat.app.R;

public class VipUtils {
    public static final int VipPrivilege_HideCity = 3;          //隐藏城市
    public static final int VipPrivilege_HideWealth = 1;
    public static final int VipPrivilege_Opr_DelComment = 11;
    public static final int VipPrivilege_HideVisitor = 2;

    //禁止查看礼物检索
    public static final int VipPrivilege_HideRank = 1001;

    /**
     * Only the three girl levels have their own names; every other id, including VipLv_No and
     * VipLv_boy, gets the boy name.
     */
    public static String getVipName(Context context, int vipId) {
        String name;
        if (vipId == VipLv_girl_lv1) {
            name = context.getString(R.string.vip_name_girl_lv1);
        } else if (vipId == VipLv_girl_lv2) {
            name = context.getString(R.string.vip_name_girl_lv2);
        } else if (vipId == VipLv_girl_lv3) {
            name = context.getString(R.string.vip_name_girl_lv3);
        } else {
            name = context.getString(R.string.vip_name_boy);
        }

        return name;
    }

    public static final int VipLv_No = 0;
    public static final int VipLv_boy = 1;
    public static final int VipLv_girl_lv1 = 2;
    public static final int VipLv_girl_lv2 = 3;
    public static final int VipLv_girl_lv3 = 4;
    public static final int VipPrivilege_GiftSend = 1002; //赠送礼物
    public static final int VipPrivilege_GiftRece = 1003; //接收礼物
    public static final int VipPrivilege_HideWatch = 101; //神秘保护

    /**
     * VipLv_boy passes every code. Girl levels pass codes under their limit: HideWatch (101) fails
     * for level 1 and passes for level 2, and the codes 1001 to 1003 pass only for level 3.
     * VipLv_No and unknown ids always fail.
     */
    public static boolean testPermission(int vipId, int vipPermission) {
        if (vipId == VipLv_boy) {
            return true;
        } else if (vipId == VipLv_girl_lv1) {
            if (vipPermission < 100) {
                return true;
            } else {
                return false;
            }
        } else if (vipId == VipLv_girl_lv2) {
            if (vipPermission < 1000) {
                return true;
            } else {
                return false;
            }
        } else if (vipId == VipLv_girl_lv3) {
            if (vipPermission < 10000) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns null for any code without a case, including VipPrivilege_Opr_DelComment.
     */
    public static String getPermissionName(int vipPermission) {
        switch (vipPermission) {
            case VipPrivilege_HideRank:
                return "hideRankList";
            case VipPrivilege_GiftSend:
                return "hideSendPresent";
            case VipPrivilege_GiftRece:
                return "hideReceivePresent";
            case VipPrivilege_HideWealth:
                return "hideCoin";
            case VipPrivilege_HideVisitor:
                return "hideWhoLookMe";
            case VipPrivilege_HideCity:
                return "hideCity";
            case VipPrivilege_HideWatch:
                return "hideProtect";
            default:
                return null;
        }
    }
}
