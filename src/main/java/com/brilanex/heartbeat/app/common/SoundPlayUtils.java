/*
 * Plays short notification sounds from one shared SoundPool, or vibrates when sound is off, with
 * both switches read from and saved to preferences through Utils. All state is static. init must
 * run first, because play and the setters use the Context it stores, and init is also what loads
 * the five raw sounds into the pool.
 */
package com.brilanex.heartbeat.app.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.brilanex.heartbeat.app.R;

/**
 * 功能描述：声音播放<br>
 */
public class SoundPlayUtils {
    private static boolean isPlaySound , isShake;
    static Context mContext;
    public static SoundPlayUtils soundPlayUtils;
    /**
     * Created when the class loads, with up to 10 simultaneous streams on the system stream. Each
     * init call loads the five sounds into it again.
     */
    public static SoundPool mSoundPlayer = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

    // 初始化声音类 读取本地配置
    public static SoundPlayUtils init(Context context) {
        if (soundPlayUtils == null) {
            soundPlayUtils = new SoundPlayUtils();
        }
        isPlaySound = Utils.getBooleanValue(context, "isSound", true);
        isShake = Utils.getBooleanValue(context, "isShake", true);
        mContext = context;
        mSoundPlayer.load(mContext, R.raw.message, 1);
        mSoundPlayer.load(mContext, R.raw.gold, 1);
        mSoundPlayer.load(mContext, R.raw.happy, 1);
        mSoundPlayer.load(mContext, R.raw.beep, 1);
        mSoundPlayer.load(mContext, R.raw.send_msg, 1);

        return soundPlayUtils;
    }

    // 播放声音，声音关闭时改为震动
    public static void play(int soundID) {
        if (isPlaySound) {
            // Plays at left and right volume 1, priority 0, no loop and normal rate. soundID goes
            // to the pool unchanged, so it must be an ID the pool issued.
            mSoundPlayer.play(soundID, 1, 1, 0, 0, 1);
        } else if (isShake) {
            Vibrator vibrator = (Vibrator) mContext
                    .getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 1000 ms; mContext must already be set by init.
            vibrator.vibrate(1000);
        }
    }

    public static boolean isIsPlaySound() {
        return isPlaySound;
    }

    public static void setIsPlaySound(boolean isPlaySound) {
        SoundPlayUtils.isPlaySound = isPlaySound;
        // Saved under the same key init reads, so the choice survives a restart.
        Utils.putBooleanValue(mContext, "isSound", isPlaySound);
    }

    public static boolean isIsShake() {
        return isShake;
    }

    public static void setIsShake(boolean isShake) {
        SoundPlayUtils.isShake = isShake;
        Utils.putBooleanValue(mContext, "isShake", isShake);
    }
}
