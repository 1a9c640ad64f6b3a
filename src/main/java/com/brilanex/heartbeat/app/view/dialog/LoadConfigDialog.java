/*
 * Shows a non-cancelable horizontal progress dialog, from 0 to 100, that advances as the
 * DataConfig singleton reports loading progress; the callback is registered in the constructor and
 * removed in dismiss.
 */
package com.brilanex.heartbeat.app.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.brilanex.heartbeat.app.DataConfig;
import com.brilanex.heartbeat.app.R;

/**
 * 获取配置信息的进度提示框
 */

public class LoadConfigDialog extends ProgressDialog {

    private Context mContext;
    /**
     * 当前进度条的进度
     */
    private int mCurpRrogress;
    /**
     * 进度条的增长步长
     */
    private int mStep = 10;

    public LoadConfigDialog(Context context) {
        super(context);

        mContext = context;

        //设置图标
        this.setIcon(R.mipmap.ic_launcher);

        //设置标题
        this.setTitle("读取配置");

        //设置内容
        this.setMessage("加载进度：");

        //设置不可以取消
        this.setCancelable(false);

        //设置进度条风格
        this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        //设置最大值
        this.setMax(100);

        //设置当前进度为0
        this.incrementProgressBy(0);

        //设置是否不明确
        this.setIndeterminate(false);

        //设置数据改变的进度回调接口
        DataConfig.getInstance().setDataProgressCallback(new DataConfig.DataProgressCallback() {
            @Override
            public void onProgressChanged(int progress) {
                //设置进度条的进度值
                LoadConfigDialog.this.incrementProgressBy(progress);
            }
            @Override
            public void onLoadTipChanged(String info) {

            }
        });
    }


    @Override
    public void dismiss() {
        //移除接口
        DataConfig.getInstance().setDataProgressCallback(null);

        super.dismiss();
    }
}
