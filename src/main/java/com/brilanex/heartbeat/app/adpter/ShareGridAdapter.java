/*
 * Shows share channels by name in a grid. Constructing the adapter replaces the static QQ
 * callback, which is also used for login, so results always reach the most recently built
 * adapter's listener. A successful share shows a toast and reports task 2 as complete to the
 * server, ignoring the reply. An error or a cancel only shows a toast.
 */
package com.brilanex.heartbeat.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.common.Utils;
import com.brilanex.heartbeat.app.jsonbean.ShareChanels;
import com.brilanex.heartbeat.app.net.http.HttpAction;
import com.brilanex.heartbeat.app.net.http.HttpResponseCallback;
import com.brilanex.heartbeat.app.net.http.NetClient;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONObject;

/**
 * 分享渠道格子。QQ 分享的回调放在静态的 mShareListener 里，页面在 onActivityResult 里交给
 * Tencent.onActivityResultData；QQ 分享前要授权时的回调 mLoginListener 与它相同。
 */
public class ShareGridAdapter extends BaseAdapter {
    public static IUiListener mLoginListener, mShareListener;

    private Context context;
    private List<ShareChanels> mList;

    public ShareGridAdapter(Context ctx, List<ShareChanels> list) {
        context = ctx;
        mList = list;
        // The listener is static, so it captures only the application Context and never the page
        // that built the adapter.
        final Context appContext = ctx.getApplicationContext();
        mShareListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                Utils.showShortToast(appContext, "分享成功");
                // Task id 2 is the daily QQ share; the server's TASK_COMPLETE push settles the task screen.
                RequestParams params = new RequestParams();
                params.put("taskId", 2);
                // Both callbacks are empty, so a failed report is neither retried nor shown to the
                // user.
                new NetClient(appContext).post(HttpAction.TaskComlete, params, new HttpResponseCallback() {
                    @Override
                    public void onResponseSuccess(JSONObject data) {
                    }

                    @Override
                    public void onResponseFailure(String errorCode, String info) {
                    }
                });
            }

            @Override
            public void onError(UiError e) {
                Utils.showShortToast(appContext, "分享失败：" + e.errorMessage);
            }

            @Override
            public void onCancel() {
                Utils.showShortToast(appContext, "分享已取消");
            }
        };
        mLoginListener = mShareListener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_share, parent, false);
        }
        ((TextView) convertView).setText(mList.get(position).getName());
        return convertView;
    }
}
