/*
 * Confirmation dialog fragment that mutes or unmutes every non-admin member of the current chat
 * room at once and reports the new state to the server. The room and live-session ids come from
 * the host activity in onAttach. The confirm click runs the chat SDK call on a new thread and
 * posts the outcome to a handler, which updates the button text and closes the dialog. isMuting is
 * static, so every instance in the process shares the toggle state.
 */
package com.renvarel.piaoshu.live.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.live.activity.LiveBaseFragment;
import com.renvarel.piaoshu.live.activity.LiveStartActivity;
import com.renvarel.piaoshu.live.thread.LiveNoTalkTask;
import com.renvarel.piaoshu.live.thread.SendOfficialMsgTask;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

public class BanSpeakDialog extends LiveBaseFragment {
    private Dialog dialog;
    private View view;
    private TextView btn_confirm;
    private TextView btn_cancel;
    /**
     * onCreateView reads this again, so a reopened dialog labels its button from the last
     * successful toggle.
     */
    private static boolean isMuting = false; // 是否禁言状态
    private String chatRoomId;
    private String ls_id;
    /**
     * Created without a Looper, it binds to the Looper of the thread that creates the fragment,
     * and handleMessage runs there; this is how results from the worker thread reach the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 300 means the SDK call succeeded and isMuting has already flipped, so the label
                // now names the next action.
                case 300:
                    if (isMuting) {
                        btn_confirm.setText("取消禁言");
                    } else {
                        btn_confirm.setText("全部禁言");
                    }
                    getDialog().dismiss(); // 成功后关闭Dialog
                    break;
                // 301 means the SDK threw, so the state and the label stay as they were.
                case 301:
                    ToastUtil.showShort(getActivity(), "你没有权限禁言");
                    getDialog().dismiss();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With any other host activity, both ids stay null.
        if (activity instanceof LiveStartActivity) {
            this.chatRoomId = ((LiveStartActivity) activity).getChatroomId();
            this.ls_id = ((LiveStartActivity) activity).getLsId();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ban_speak, container, false);
        btn_confirm = (TextView) view.findViewById(R.id.btn_confirm);
        btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        if (isMuting) {
            btn_confirm.setText("取消禁言");
        } else {
            btn_confirm.setText("全部禁言");
        }
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The admin list is removed from the member list, so this button never mutes or
                // unmutes admins.
                final List<String> muteList = EMClient.getInstance().chatroomManager().getChatRoom(chatRoomId).getMemberList();
                List<String> adminList = EMClient.getInstance().chatroomManager().getChatRoom(chatRoomId).getAdminList();
                muteList.removeAll(adminList);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The SDK call comes first, so if it throws, neither server task is
                            // sent and isMuting does not change. Unmuting sends message type "7"
                            // and no-talk flag "0", while muting sends "6" and "1".
                            if (isMuting) {
                                EMClient.getInstance().chatroomManager().unMuteChatRoomMembers(chatRoomId, muteList);
                                // 发送禁言状态到服务器
                                new SendOfficialMsgTask(getActivity()).execute("7", ls_id, "");
                                new LiveNoTalkTask(getActivity()).execute(HXSDKHelper.getInstance().getHXId(),
                                        ls_id, "0");
                                isMuting = false;
                                handler.sendEmptyMessage(300);
                            } else {
                                // Long.MAX_VALUE is passed as the mute duration.
                                EMClient.getInstance().chatroomManager().muteChatRoomMembers(chatRoomId, muteList, Long
                                        .MAX_VALUE);
                                // 发送禁言状态到服务器
                                new SendOfficialMsgTask(getActivity()).execute("6", ls_id, "");
                                new LiveNoTalkTask(getActivity()).execute(HXSDKHelper.getInstance().getHXId(),
                                        ls_id, "1");
                                isMuting = true;
                                handler.sendEmptyMessage(300);
                            }
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(301);
                        }
                    }
                }).start();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        return view;
    }

    @Override
    public int setFragmentHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onResume() {
        initParams();
        super.onResume();
    }
}
