/*
 * Shows a three-tab pager of chat, friend and call-record pages under a title bar with a back
 * control and a clear control. The base class builds the pager from createSubTitle and
 * createSubPage. onPageSelected records the current tab, and that tab decides whether the clear
 * control is shown and which clear prompt onClick opens. The prompt is a dialog activity whose
 * answer comes back through onActivityResult. Confirming there either sends a ClearChat request
 * through MainActivity or clears the third page's call records directly.
 */
package com.brilanex.heartbeat.app.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilanex.heartbeat.app.MainActivity;
import com.brilanex.heartbeat.app.R;
import com.brilanex.heartbeat.app.net.websocket.WSAction;
import com.brilanex.heartbeat.app.view.activity.CustomAlertDialog;
import com.brilanex.heartbeat.app.view.fragment.base.TitleFragmentBase;
import com.brilanex.heartbeat.app.view.page.CallRecordPage;
import com.brilanex.heartbeat.app.view.page.ChatPage;
import com.brilanex.heartbeat.app.view.page.FriendPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Fragment_Msg extends TitleFragmentBase implements View.OnClickListener {

    /**
     * These request codes let onActivityResult tell which confirmation prompt a returning result
     * belongs to.
     */
    private static final int REQUEST_CODE_CLEAR_CHAT = 110;
    private static final int REQUEST_CODE_CLEAR_CALL = 111;

    private TextView txt_right, img_left;

    /**
     * Tab titles: entry i labels page i built in createSubPage, so the two orders must stay
     * aligned.
     */
    private String[] titileList = new String[]{"聊天", "好友", "通话"};
    private MainActivity mainActivity;
    /**
     * Index of the selected tab, updated only by onPageSelected; it starts at 0, matching the base
     * class's startPageIndex of 0.
     */
    private int currentPage;

    @Override
    protected View loadViewLayout(ViewGroup container) {
        // Only a MainActivity host is kept; both back navigation and chat clearing are routed
        // through it.
        if (getActivity() instanceof MainActivity) {
            mainActivity = ((MainActivity) getActivity());
        }

        // Inflated without a parent; the base class caches this view and reuses it on later
        // onCreateView calls.
        rootView = mContext.getLayoutInflater().inflate(R.layout.fragment_chat, null);
        img_left = rootView.findViewById(R.id.img_back);
        img_left.setVisibility(View.VISIBLE);
        txt_right = rootView.findViewById(R.id.txt_right);
        txt_right.setText(getString(R.string.opr_clear));
        txt_right.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        mainActivity = null;
        super.onDestroy();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        img_left.setOnClickListener(this);
        txt_right.setOnClickListener(this);
    }

    @Override
    protected List<String> createSubTitle() {
        return new ArrayList<>(Arrays.asList(titileList));
    }

    @Override
    protected LinkedList<Fragment> createSubPage() {
        LinkedList<Fragment> fragments = new LinkedList<>();
        ChatPage chatPage = new ChatPage();
        fragments.add(chatPage);

        FriendPage friendPage = new FriendPage();
        fragments.add(friendPage);

        CallRecordPage callRecordPage = new CallRecordPage();
        fragments.add(callRecordPage);
        return fragments;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        currentPage = position;
        // The friend page at index 1 has nothing to clear, so the clear control is hidden there
        // and shown on the other two tabs.
        if (currentPage == 1)
            txt_right.setVisibility(View.GONE);
        else
            txt_right.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                mainActivity.switchPage(0);
                break;
            case R.id.txt_right:

                // Any tab other than 0 gets the call prompt; tab 1 never reaches this branch while
                // its control is hidden.
                if (currentPage == 0) {
                    String msg = getResources().getString(R.string.Whether_to_empty_all_chats);
                    // The answer arrives in onActivityResult under REQUEST_CODE_CLEAR_CHAT, and
                    // only RESULT_OK acts on it.
                    startActivityForResult(new Intent(getActivity(), CustomAlertDialog.class)
                            .putExtra("titleIsCancel", true)
                            .putExtra("msg", msg)
                            .putExtra("cancel", true), REQUEST_CODE_CLEAR_CHAT);
                } else {
                    String msg = getResources().getString(R.string.Whether_to_empty_all_call);
                    startActivityForResult(new Intent(getActivity(), CustomAlertDialog.class)
                            .putExtra("titleIsCancel", true)
                            .putExtra("msg", msg)
                            .putExtra("cancel", true), REQUEST_CODE_CLEAR_CALL);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a dismissed prompt, leaves chats and calls untouched; a
        // confirmed call clear goes straight to the page at index 2.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CLEAR_CHAT) {
                Map<String, Object> params = new HashMap<>();
                // Chats are cleared by a websocket request with an empty parameter map rather than
                // by a local change to the chat page.
                mainActivity.sendText(WSAction.ClearChat.getType(), WSAction.ClearChat.getAction(), params);
            } else if (requestCode == REQUEST_CODE_CLEAR_CALL) {
                ((CallRecordPage) fragments.get(2)).clearAllCall();
            }
        }
    }

    public void refreshPage() {
        // fragments stays null if the layout lacks the tab strip or pager, so nothing is refreshed
        // in that case.
        if (fragments != null) {
            switch (currentPage) {
                case 0:
                    ((ChatPage) fragments.get(currentPage)).refreshPage();
                    break;
                // Only the chat tab reacts; refreshing while another tab is selected does nothing.
                default:
                    break;
            }
        }
    }
}
