/*
 * Runs the screen shared by both kinds of live room: it binds the common top bar, message view and
 * audience avatar strip, joins the Hyphenate chat room, and keeps the audience list and count in
 * step with room events. A successful join posts a local rules notice and starts floating hearts.
 * It then initializes the message view on the UI thread and calls showMemberList, which fetches
 * members on a worker thread and hands them to GetAvatarListRunnable; that runnable reports back
 * through mHandler into avatarList. Views touched by these callbacks come from initCommonView, and
 * chatroomId must be set, so both must happen before joinChatRoom. Message notification, sound and
 * vibration are off from onCreate until onDestroy.
 */
package com.renvarel.piaoshu.live.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.TopToast;
import com.renvarel.piaoshu.live.adapter.AvatarAdapter;
import com.renvarel.piaoshu.live.thread.GetAvatarListRunnable;
import com.renvarel.piaoshu.live.thread.GetNickAvatarTask;
import com.renvarel.piaoshu.live.thread.LiveOverTask;
import com.renvarel.piaoshu.live.thread.SendOfficialMsgTask;
import com.renvarel.piaoshu.live.utils.AnimationUtil;
import com.renvarel.piaoshu.live.utils.KeyBoardUtils;
import com.renvarel.piaoshu.live.utils.ShowUserInfoUtil;
import com.renvarel.piaoshu.live.view.PeriscopeLayout;
import com.renvarel.piaoshu.live.view.RoomMessagesView;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * 首先抽离两种视频共用部分，不同部分交给子类去实现
 */
public abstract class LiveBaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected static final String TAG = "LiveBaseActivity";
    private static final int GET_MEMEBER_LIST = 44;

    protected RoomMessagesView messageView;

    protected RecyclerView horizontalRecyclerView;
    protected TextView tv_audience_num;//观众数

    //topbar views
    protected LinearLayout anchor_info;
    protected CircleImageView anchor_avatar;
    protected ImageView live_email;//关注按钮
    protected TextView anchor_name;
    protected TextView looker_num;

    protected ImageView iv_close;//关闭直播
    protected ImageView iv_message;
    protected LinearLayout ll_top_bar;
    protected RelativeLayout live_bottom_bar;
    //直播相关信息
    protected boolean isAnchor;//是否是主播
    /**
     * Chat room id; starts empty, so a subclass must assign it before joinChatRoom, because the
     * join, the message filter, the local notice and the leave in onDestroy all use it.
     */
    protected String chatroomId = "";//直播的聊天室ID
    protected String anchorId;//主播的环信id
    /**
     * Live session id sent with the end-of-live report and the official message request; empty
     * unless a subclass sets it.
     */
    protected String ls_id = "";

    protected boolean isMessageListInited;
    protected PeriscopeLayout periscope_layout;
    protected RelativeLayout rl_live_view;

    protected AvatarAdapter avatarAdapter;
    /**
     * Becomes true only in the join success callback; until then member join and exit events do no
     * nickname or avatar lookups.
     */
    private boolean isJoinChatRoom;//是否加入聊天室
    protected EMChatRoomChangeListener chatRoomChangeListener;//chatroom变化监听
    protected EMChatRoom chatroom;//聊天室

    List<String> toShowList = Collections.synchronizedList(new LinkedList<String>());

    /**
     * True while an avatar fetch thread has been started; any message handled by mHandler clears
     * it.
     */
    private boolean isLoading;
    private int pageSize = 10;
    private List<NickAvatar> messageList = new ArrayList<>();
    /**
     * Synchronized because it is filled both by the member fetch thread in showMemberList and by
     * the onMemberJoined listener.
     */
    private List<String> memberList = Collections.synchronizedList(new ArrayList<String>());//聊天室成员
    /**
     * Also the backing list of AvatarAdapter, which is given this same reference, so
     * updateAudienceNum only needs to notify the adapter after changing it.
     */
    private List<NickAvatar> avatarList = new ArrayList<>();//在horizontal recycle view展示的头像和昵称
    private View unread_tips;

    protected boolean isCurrentRunningForeground = true;//当前界面是否在最前端

    /**
     * Remembers that Wi-Fi was seen connected, so the warning fires once per drop rather than on
     * every broadcast.
     */
    private boolean isLastWifiConnected = false;
    /**
     * For example, Wi-Fi connects and the flag is set; later Wi-Fi is down while mobile is up, so
     * the toast shows and the flag clears. If both are down, nothing is shown and the flag stays
     * set until mobile comes up.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            //没有移动网络或wifi模块的设备上为null
            if (mobNetInfo == null || wifiNetInfo == null) {
                return;
            }
            Log.d(TAG, "mobile " + mobNetInfo.isConnected() + " wifi " + wifiNetInfo.isConnected());
            if (!isLastWifiConnected && wifiNetInfo.isConnected()) {
                isLastWifiConnected = true;
            }
            if (isLastWifiConnected && mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
                isLastWifiConnected = false;
                ToastUtil.showLong(context, "Wifi连接已断开，请注意流量哦");
            }
        }
    };

    /**
     * 具体子类的Activity重写
     */
    protected abstract void onActivityCreate(@Nullable Bundle savedInstanceState);

    /**
     * 判断当前的房间的来源
     */
    public abstract boolean isLiveType();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass sets up its layout and room data here, after the platform onCreate and
        // before notifications are muted and the receiver is registered.
        onActivityCreate(savedInstanceState);
        // Turns off message notification, sound and vibration for the whole live session;
        // onDestroy passes true to restore them.
        setVoiceAndShake(false);
        //网络变化监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(connectionReceiver, intentFilter);
    }


    /**
     * 初始化common activity里面的View
     */
    protected void initCommonView() {
        ll_top_bar = (LinearLayout) findViewById(R.id.ll_top_bar);
        rl_live_view = (RelativeLayout) findViewById(R.id.rl_live_view);
        unread_tips = findViewById(R.id.unread_tips);
        messageView = (RoomMessagesView) findViewById(R.id.message_view);

        horizontalRecyclerView = (RecyclerView) findViewById(R.id.horizontal_recycle_view);
        tv_audience_num = (TextView) findViewById(R.id.tv_audience_num);
        live_bottom_bar = (RelativeLayout) findViewById(R.id.live_bottom_bar);
        iv_close = (ImageView) findViewById(R.id.live_close);
        iv_message = (ImageView) findViewById(R.id.live_message);
        iv_close.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        periscope_layout = (PeriscopeLayout) findViewById(R.id.periscope_layout);

        anchor_avatar = (CircleImageView) findViewById(R.id.anchor_avatar);
        anchor_name = (TextView) findViewById(R.id.anchor_name);
        // Looks up the same view id as tv_audience_num, so both fields point to one TextView.
        looker_num = (TextView) findViewById(R.id.tv_audience_num);
        anchor_info = (LinearLayout) findViewById(R.id.anchor_info);
        anchor_info.setOnClickListener(this);
        live_email = (ImageView) findViewById(R.id.live_email);
        live_email.setOnClickListener(this);
    }

    /**
     * Hides the bottom bar and close button and shows the input box; afterSendComment reverses
     * each of these steps.
     */
    private void showInputView() {
        live_bottom_bar.setVisibility(View.INVISIBLE);
        iv_close.setVisibility(View.INVISIBLE);
        messageView.setShowInputView(true);

        //延时显示键盘
        messageView.getInputView().requestFocus();
        messageView.getInputView().requestFocusFromTouch();
        // The keyboard is shown 200 ms after focus is requested. Because this is a posted
        // Runnable, the Handler runs it directly and never calls handleMessage, so isLoading is
        // not touched.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyBoardUtils.showKeyboard(messageView.getInputView());
            }
        }, 200);

        //发送消息时隐藏,TopBar
        AnimationUtil.hideFromTop(this, ll_top_bar);
    }


    /**
     * Only the close and message buttons are handled here; clicks on anchor_info and live_email
     * fall to the default branch.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_close:
                // The anchor must confirm in a dialog, and only the positive button calls
                // endLiving; a viewer leaves at once with finish().
                if (isAnchor) {
                    MessageDialog dialog = new MessageDialog(this);
                    dialog.setDialogTitle("提示");
                    dialog.setDialogMessage("确定要退出直播吗?");
                    dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
                        @Override
                        public void onClick() {
                            endLiving();
                        }
                    });
                    dialog.showDialog();
                } else {
                    finish();
                }
                break;
            case R.id.live_message:
                //发送消息时隐藏底部的bar,显示输入框
                showInputView();
                break;
            default:
                break;
        }

    }

    /**
     * The same flag goes to all three settings of the shared HXSDKHelper model, so notification,
     * sound and vibration are always switched together.
     */
    protected void setVoiceAndShake(boolean isOpen) {
        HXSDKHelper.getInstance().getModel().setSettingMsgNotification(isOpen);
        HXSDKHelper.getInstance().getModel().setSettingMsgSound(isOpen);
        HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(isOpen);
    }


    /**
     * 结束直播/退出
     */
    protected void endLiving() {
        // In this class ending a live only reports the end data; it does not finish the activity.
        countLiveDetail();
    }

    /**
     * 上报直播结束数据
     */
    protected void countLiveDetail() {
        // Sends the current user's Hyphenate id and ls_id, along with the room type from
        // isLiveType.
        new LiveOverTask(this, isLiveType()).execute(new String[]{
                HXSDKHelper.getInstance().getHXId(), ls_id
        });
    }

    /**
     * 加入到聊天室，获取chatroom
     */
    protected void joinChatRoom() {
        // On success the callback sets the join flag, stores the room, posts the rules notice
        // locally, requests an official message in one room type, then initializes the message
        // list and starts the hearts. On failure only a toast and a log entry follow, so the
        // message view and member list are never set up.
        EMClient.getInstance().chatroomManager().joinChatRoom(chatroomId, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(EMChatRoom value) {
                isJoinChatRoom = true;
                chatroom = value;
                String messageContent = "请大家在直播互动中遵守平台规则，请勿谈论设计政治、暴恐、时政等有关内容，如有违规，平台将给予封号处理，谢谢童鞋们的配合";
                initLocalText(messageContent);
                // The official message request, with the code "2", ls_id and the user's id, is
                // made only when isLiveType() returns false.
                if (!isLiveType()) {
                    new SendOfficialMsgTask(LiveBaseActivity.this).execute(new String[]{
                            "2", ls_id, HXSDKHelper.getInstance().getHXId()
                    });
                }
                // Must follow the assignment of chatroom above, since showMemberList reads its
                // admin list.
                onMessageListInit();
                showFloatHeart();
            }

            @Override
            public void onError(int error, String errorMsg) {
                ToastUtil.showShort(LiveBaseActivity.this, "加入聊天室失败,请退出重试");
                Log.d(TAG, errorMsg + "加入聊天室失败");
            }
        });
    }


    /**
     * 在本地会话中插入一条提示消息
     */
    protected void initLocalText(String content) {
        // The message is appended to the local chat room conversation, created if missing because
        // of the true argument, and is never sent to the server, so only this device shows it.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody txtBody = new EMTextMessageBody(content);
        message.addBody(txtBody);
        message.setTo(chatroomId);
        // The sender is fixed to the id written here, not the current user.
        message.setFrom("10008");
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatroomId, EMConversation.EMConversationType.ChatRoom, true);
        conversation.appendMessage(message);
    }

    /**
     * 添加chatroom的各种监听,比如有人离开，进入房间
     */
    protected void addChatRoomChangeListenr() {
        chatRoomChangeListener = new EMChatRoomChangeListener() {
            @Override
            public void onChatRoomDestroyed(String roomId, String roomName) {
                // A destroyed room is only logged; the activity stays open.
                if (roomId.equals(chatroomId)) {
                    EMLog.e(TAG, " room : " + roomId + " with room name : " + roomName + " was destroyed");
                }
            }

            //聊天室中有人加入
            @Override
            public void onMemberJoined(String roomId, String participant) {
                //加入后添加到群聊成员中
                memberList.add(participant);
                //已加入聊天室时才获取头像和昵称
                if (isJoinChatRoom) {
                    new GetNickAvatarTask(LiveBaseActivity.this).setCallBack(new GetNickAvatarTask.CallBack() {
                        @Override
                        public void onCallBack(NickAvatar nickAvatar) {
                            // Duplicate entries are screened with NickAvatar.equals before adding,
                            // and the count is refreshed only when something was added.
                            if (!avatarList.contains(nickAvatar)) {
                                avatarList.add(nickAvatar);
                                updateAudienceNum();
                            }
                        }
                    }).execute(participant);
                }
                Log.d(TAG, "member : " + participant + " join the room : " + roomId);
            }

            @Override
            public void onMemberExited(String roomId, String roomName, String participant) {
                Log.d(TAG, "member : " + participant + " leave the room : " + roomId + " room name : " + roomName);
                if (!isJoinChatRoom) {
                    return;
                }
                // The leaving member's nickname and avatar are fetched first, because entries in
                // avatarList are matched by user number from that result.
                new GetNickAvatarTask(LiveBaseActivity.this)
                        .setCallBack(new GetNickAvatarTask.CallBack() {
                            @Override
                            public void onCallBack(NickAvatar nickAvatar) {
                                String user_no = nickAvatar.getUserNo();
                                // Walking from the end keeps indexes valid while removing, and
                                // every entry with that user number is removed, not just the
                                // first.
                                for (int i = avatarList.size() - 1; i >= 0; i--) {
                                    if (avatarList.get(i).getUserNo().equals(user_no)) {
                                        avatarList.remove(i);
                                    }
                                }
                                updateAudienceNum();
                            }
                        }).execute(participant);
            }

            @Override
            public void onRemovedFromChatRoom(String s, String s1, String s2) {

            }

            //全体禁言
            @Override
            public void onMuteListAdded(String s, List<String> list, long l) {
                // The room id and mute list are ignored, so any mute list addition shows the
                // notice and disables the message button; the work is posted to the UI thread
                // because it changes views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TopToast.show("主播已开启全体禁言", LiveBaseActivity.this, R.layout.layout_live_tips);
                        iv_message.setEnabled(false);
                    }
                });
                Log.d(TAG, "onMuteListAdded");
            }

            //取消全体禁言
            @Override
            public void onMuteListRemoved(String s, List<String> list) {
                Log.d(TAG, "onMuteListRemoved");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TopToast.show("禁言已取消，你可以发言了", LiveBaseActivity.this, R.layout.layout_live_tips);
                        // Re-enables the message button disabled in onMuteListAdded, again for any
                        // removal regardless of its arguments.
                        iv_message.setEnabled(true);
                    }
                });
            }

            @Override
            public void onAdminAdded(String s, String s1) {

            }

            @Override
            public void onAdminRemoved(String s, String s1) {

            }

            @Override
            public void onOwnerChanged(String s, String s1, String s2) {

            }
        };
        //set listener
        EMClient.getInstance().chatroomManager().addChatRoomChangeListener(chatRoomChangeListener);
    }

    /**
     * 展示点赞的小心心
     */
    private void showFloatHeart() {
        // Runs until the activity is finishing; the condition is checked once per loop, so it can
        // still add one more heart after finish is called.
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            periscope_layout.addHeart();
                        }
                    });
                    try {
                        // nextInt(400) yields 0 to 399, so the pause is 400 to 799 ms, e.g. 400 +
                        // 250 = 650 ms.
                        Thread.sleep(400 + new Random().nextInt(400));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private Thread mAvatarThread;

    /**
     * Called from the member fetch thread. A new fetch starts only if no earlier one is still
     * alive, and the runnable gets a copy of memberList, so later joins do not alter the list it
     * is reading.
     */
    private void loadAvtarData() {
        //线程未在运行时才启动
        if (mAvatarThread == null || !mAvatarThread.isAlive()) {
            //开启获取昵称和头像线程
            mAvatarThread = new Thread(new GetAvatarListRunnable(mHandler, new ArrayList<String>(memberList)));
            mAvatarThread.start();
            isLoading = true;
        }
    }


    /**
     * Created as a field on the main thread, so its messages are handled on the UI thread. Codes:
     * 1 carries new NickAvatar entries, 2 and JSON_EXCEPTION mean a server error, and 3 means no
     * more members. Every message clears isLoading first.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isLoading = false;
            switch (msg.what) {
                case 1:
                    // The sender of code 1 must put a List<NickAvatar> in obj; the cast is
                    // unchecked.
                    List<NickAvatar> temp = (List<NickAvatar>) msg.obj;
                    avatarList.addAll(temp);
                    updateAudienceNum();
                    break;
                // Code 2 is also sent by showMemberList when fetching members throws.
                case 2:
                    ToastUtil.showShort(LiveBaseActivity.this, "服务器错误");
                    break;
                case 3:
                    ToastUtil.showShort(LiveBaseActivity.this, "只有这么多人了");
                    break;
                case AssociationConstant.JSON_EXCEPTION:
                    ToastUtil.showShort(LiveBaseActivity.this, "服务器错误");
                    break;
            }
        }
    };

    /**
     * Returns true only if a running process named after this package has foreground importance; a
     * null process list gives false.
     */
    protected boolean isRunningForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Registered on resume and removed in onStop, so messages arriving while the screen is
        // stopped do not refresh the view.
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
    }

    //环信消息监听
    EMMessageListener msgListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // A chat room message is keyed by its target (the room id) and a one-to-one message by
            // its sender, which also reveals the unread marker; the view is refreshed only when
            // the key equals chatroomId.
            for (EMMessage message : messages) {
                String username;
                // 聊天室消息
                if (message.getChatType() == EMMessage.ChatType.ChatRoom) {
                    username = message.getTo();
                } else {
                    // 单聊消息
                    username = message.getFrom();
                    Log.d(TAG, username);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unread_tips.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // 如果是当前会话的消息，刷新聊天页面
                if (username.equals(chatroomId)) {
                    messageView.refreshSelectLast();
                }
            }
        }

        // 收到透传消息
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            // Only the last message of the batch has its action read; earlier command messages in
            // the same batch are not looked at.
            EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) messages.get(messages.size() - 1).getBody();
            String action = cmdMsgBody.action();
            if ("cmd_gift".equals(action)) {
                // 礼物消息暂不处理
            }
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {

        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {

        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object in) {
            // Refreshes only after onMessageListInit has called messageView.init, because the view
            // has no room before that.
            if (isMessageListInited) {
                messageView.refresh();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Leaves the room named by chatroomId, unregisters the network receiver and restores
        // notification, sound and vibration.
        super.onDestroy();
        EMClient.getInstance().chatroomManager().leaveChatRoom(chatroomId);
        unregisterReceiver(connectionReceiver);
        connectionReceiver = null;
        setVoiceAndShake(true);
        Log.d(TAG, "onDestroy");
    }

    //隐藏输入框，恢复底部栏和TopBar
    protected void afterSendComment() {
        // Reverses showInputView: the bars come back, the top bar slides in, and the input box and
        // keyboard are hidden.
        live_bottom_bar.setVisibility(View.VISIBLE);
        iv_close.setVisibility(View.VISIBLE);
        AnimationUtil.showFromTop(this, ll_top_bar);
        messageView.setShowInputView(false);
        KeyBoardUtils.hideKeyboard(messageView.getInputView());
    }

    //解除环信消息监听
    @Override
    protected void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
    }

    /**
     * Binds the horizontal strip to avatarList, then rebuilds memberList from the room's admins
     * before adding the fetched members. The fetch is a blocking network call, so it runs on its
     * own thread, which then starts the avatar load.
     */
    void showMemberList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalRecyclerView.setLayoutManager(layoutManager);
        avatarAdapter = new AvatarAdapter(this, avatarList, isLiveType());
        Log.d(TAG, chatroomId);
        horizontalRecyclerView.setAdapter(avatarAdapter);
        memberList.clear();
        // Requires chatroom to be non-null, which holds when this is reached through the join
        // success callback.
        memberList.addAll(chatroom.getAdminList());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for members from 0 with Integer.MAX_VALUE as the size, so all members
                    // come back in one call.
                    List<String> temp = EMClient.getInstance().chatroomManager().fetchChatRoomMembers(chatroomId, 0, Integer.MAX_VALUE);
                    memberList.addAll(temp);
                    loadAvtarData();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Does nothing before the message list is initialized; afterwards the loop stops at the first
     * one-to-one conversation with unread messages.
     */
    protected void updateUnreadMsgView() {
        if (isMessageListInited) {
            Collection<EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations().values();
            for (EMConversation emConversation : conversations) {
                if (emConversation.getType() == EMConversation.EMConversationType.Chat && emConversation.getUnreadMsgCount() > 0) {
                    break;
                }
            }
        }
    }

    /**
     * Sets the message view's callbacks, binds it to chatroomId, shows it and marks the list
     * initialized, then loads the member strip, all on the UI thread.
     */
    protected void onMessageListInit() {
        //可能在回调线程中调用，切换到UI线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageView.setMessageViewListener(new RoomMessagesView.MessageViewListener() {
                    @Override
                    public void onMessageSend(String content) {
                        EMMessage message = EMMessage.createTxtSendMessage(content, chatroomId);
                        // In barrage mode the message carries the is_barrage_msg attribute set to
                        // true, which the receiving side can read.
                        if (messageView.isBarrageShow) {
                            message.setAttribute("is_barrage_msg", true);
                        }
                        message.setChatType(EMMessage.ChatType.ChatRoom);
                        message.setMessageStatusCallback(new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                messageView.refreshSelectLast();
                            }

                            @Override
                            public void onError(int i, String s) {
                                ToastUtil.showShort(LiveBaseActivity.this, "消息发送失败！");
                            }

                            @Override
                            public void onProgress(int i, String s) {
                                // A toast is shown on every progress callback the SDK reports for
                                // this message.
                                ToastUtil.showShort(LiveBaseActivity.this, "正在发送中！");
                            }
                        });
                        EMClient.getInstance().chatManager().sendMessage(message);
                    }

                    @Override
                    public void onItemClickListener(View v, NickAvatar nickAvatar) {
                        //弹窗关闭前禁止重复点击
                        v.setEnabled(false);
                        // The user info dialog gets true only when the clicked user is the current
                        // user and isLiveType() is true; otherwise false. Either way dismissing it
                        // re-enables the clicked view.
                        if (nickAvatar.getUserNo().equals(HXSDKHelper.getInstance().getHXId()) && isLiveType()) {
                            ShowUserInfoUtil.showUserInfoDialog(LiveBaseActivity.this, nickAvatar, true, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    v.setEnabled(true);
                                }
                            });
                        } else {
                            ShowUserInfoUtil.showUserInfoDialog(LiveBaseActivity.this, nickAvatar, false, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    v.setEnabled(true);
                                }
                            });
                        }
                    }

                    @Override
                    public void onHideSendContainer(View v) {
                        afterSendComment();
                    }

                });
                messageView.init(chatroomId);
                messageView.setVisibility(View.VISIBLE);
                // Set after init so onMessageChanged and updateUnreadMsgView only act on a bound
                // view.
                isMessageListInited = true;
                updateUnreadMsgView();
                //在消息界面初始化后，展示listview中的member
                showMemberList();
            }
        });
    }


    /**
     * 设置最新的观众人数
     */
    private void updateAudienceNum() {
        // Callers include background callbacks, so the view work is posted to the UI thread; it
        // requires avatarAdapter, which showMemberList creates.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count is the number of entries in avatarList, e.g. three entries show "3人".
                tv_audience_num.setText(avatarList.size() + "人");
                avatarAdapter.notifyDataSetChanged();
            }
        });
    }

}
