/*
 * Shows two checkboxes that mirror the sound and shake flags held by SoundPlayUtils. Each change
 * is written straight back through SoundPlayUtils' setters, so the setting takes effect with no
 * save step.
 */
package com.brilanex.heartbeat.app.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.SoundPlayUtils;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.view.BaseActivity;

/**
 * 消息提醒设置：新消息的声音和震动开关，保存在 SoundPlayUtils 读的 "isSound"/"isShake" 配置里
 */
public class NotifyAciivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private CheckBox cb_sound, cb_shake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notify);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initControl() {
        txt_title.setText("消息提醒");
        cb_sound = (CheckBox) findViewById(R.id.cb_sound);
        cb_shake = (CheckBox) findViewById(R.id.cb_shake);
    }

    @Override
    protected void initView() {
        // Checking a box after its listener is attached would fire onCheckedChanged and write the
        // same value back. Here only the stored value is shown.
        cb_sound.setChecked(SoundPlayUtils.isIsPlaySound());
        cb_shake.setChecked(SoundPlayUtils.isIsShake());
    }

    @Override
    protected void setListener() {
        txt_back.setOnClickListener(this);
        cb_sound.setOnCheckedChangeListener(this);
        cb_shake.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            Utils.finish(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the two boxes use this listener, so anything other than cb_sound is treated as
        // cb_shake.
        if (buttonView == cb_sound) {
            SoundPlayUtils.setIsPlaySound(isChecked);
        } else {
            SoundPlayUtils.setIsShake(isChecked);
        }
    }
}
