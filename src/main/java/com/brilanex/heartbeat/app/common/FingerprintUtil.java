/*
 * Derives hex identifiers for the device from telephony and system properties. getFingerprint
 * returns a value cached in the default SharedPreferences under "fingerprint" and otherwise falls
 * back to createFingerprint. createFingerprint hashes the IMEI, a string of Build fields and the
 * Android ID with SHA, then writes the result back to that cache. getImeiMD5 is separate: it
 * hashes only the IMEI or, failing that, the Android ID with MD5, and caches nothing.
 */
package com.brilanex.heartbeat.app.common;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FingerprintUtil {

    private static final String TAG = FingerprintUtil.class.getSimpleName();
    private static final String FINGER_PRINT = "fingerprint";

    public static String getFingerprint(Context context) {
        String fingerprint = readFingerprintFromFile(context);
        // A null or empty cached text both trigger generation, so the first call on a fresh
        // install pays for hashing and a preferences write.
        if (TextUtils.isEmpty(fingerprint)) {
            fingerprint = createFingerprint(context);
        } else {
            Log.e(TAG, "从文件中获取设备指纹：" + fingerprint);
        }
        return fingerprint;
    }

    private static String readFingerprintFromFile(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FINGER_PRINT, null);
    }

    public static String getImeiMD5(Context context) {

        String imei = "";
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A null or empty device ID falls back to slot 0 on API 23 and up. Any exception
            // leaves imei as "", and the Android ID is hashed instead.
            if (TelephonyMgr.getDeviceId() != null && !TelephonyMgr.getDeviceId().equals("")) {
                imei = TelephonyMgr.getDeviceId();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imei = TelephonyMgr.getDeviceId(0);
            }

        } catch (Exception e) {

        }
        // String.valueOf turns a null Android ID into the text "null", so hashing always gets a
        // non-null string.
        String deviceId = TextUtils.isEmpty(imei) ? String.valueOf(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID)) : imei;

        MessageDigest msgDigest = null;
        try {
            msgDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        msgDigest.update(deviceId.getBytes(), 0, deviceId.length());
        byte[] md5ArrayData = msgDigest.digest();
        String deviceUniqueId = new String();
        int b;
        for (int i = 0; i < md5ArrayData.length; i++) {
            // Masking with 0xFF makes the byte unsigned, and values up to 0xF get a leading zero
            // so each byte gives two hex digits. For example, 0x0A becomes "0a", and the 16-byte
            // MD5 result becomes 32 uppercase characters.
            b = (0xFF & md5ArrayData[i]);
            if (b <= 0xF) {
                deviceUniqueId += "0";
            }
            deviceUniqueId += Integer.toHexString(b);
        }

        return deviceUniqueId.toUpperCase();
    }

    public static String createFingerprint(Context context) {
        long time = System.currentTimeMillis();

        String imei = "";
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Uses the same device ID lookup as getImeiMD5, but an empty result here simply leaves
            // the IMEI part out of the hashed text.
            if (TelephonyMgr.getDeviceId() != null && !TelephonyMgr.getDeviceId().equals("")) {
                imei = TelephonyMgr.getDeviceId();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imei = TelephonyMgr.getDeviceId(0);
            }

        } catch (Exception e) {

        }
        Log.i(TAG, "imei=" + imei);

        // The fields are joined without separators, so the hash depends on this exact sequence;
        // changing the list or its order changes every newly generated fingerprint.
        String hardwareInfo = Build.ID + Build.DISPLAY + Build.PRODUCT + Build.DEVICE + Build.BOARD + Build.MANUFACTURER + Build.BRAND
                + Build.MODEL + Build.BOOTLOADER + Build.HARDWARE + Build.TYPE + Build.TAGS + Build.FINGERPRINT + Build.HOST + Build.USER;
        Log.i(TAG, "hardward info=" + hardwareInfo);


        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.i(TAG, "android_id=" + androidId);

        // A null Android ID is appended as "null" by string concatenation.
        String deviceId = imei + hardwareInfo + androidId;
        Log.i(TAG, "deviceId=" + deviceId);
        MessageDigest msgDigest = null;
        try {
            // The "SHA" name selects SHA-1, whose 20-byte digest becomes 40 hex characters through
            // the loop below.
            msgDigest = MessageDigest.getInstance("SHA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        msgDigest.update(deviceId.getBytes(), 0, deviceId.length());
        byte[] shaArrayData = msgDigest.digest();
        String deviceUniqueId = new String();
        int b;
        for (int i = 0; i < shaArrayData.length; i++) {
            b = (0xFF & shaArrayData[i]);
            if (b <= 0xF) {
                deviceUniqueId += "0";
            }
            deviceUniqueId += Integer.toHexString(b);
        }
        deviceUniqueId = deviceUniqueId.toUpperCase();
        Log.d(TAG, "生成的设备指纹：" + deviceUniqueId);
        Log.e(TAG, "生成DeviceId 耗时：" + (System.currentTimeMillis() - time));

        // commit writes synchronously, so the next getFingerprint call reads this value instead of
        // generating again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FINGER_PRINT, deviceUniqueId).commit();
        return deviceUniqueId;
    }
}
