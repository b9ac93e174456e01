/*
 * Shows a one-to-one chat with a single user inside the live room, as a bottom dialog two fifths
 * of the screen tall. The partner's id and name come from the arguments set by newInstance.
 * onActivityCreated reads them, binds a MessageAdapter for that id, marks the conversation read
 * and hides the add-friend tip when the user is already a contact. While resumed it listens for
 * incoming and changed messages and scrolls the list to the newest one. The back button swaps this
 * fragment for the conversation list; closing or dismissing the dialog in any other way also
 * closes that list.
 */
package com.renvarel.piaoshu.live.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.adapter.MessageAdapter;
import com.renvarel.piaoshu.chatmain.dialog.AddNewFreindDialog;
import com.renvarel.piaoshu.chatmain.domain.UserAddEntity;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * 直播间内的单聊弹框
 */
public class LiveChatFragment extends LiveBaseFragment implements View.OnClickListener, EMMessageListener {

    private final String TAG = "LiveChatFragment";
    private static final String ARG_USERNAME = "username";
    private static final String ARG_USER_NO = "user_no";
    private static final String ARG_IS_NORMAL = "isNormalStyle";
    private TextView usernameView;
    private ImageButton back;
    private ListView message_list;
    private EditText edit_text;
    private Button btn_add_friend;
    private MessageAdapter adapter;
    private Button btn_send;
    private ImageView close_chat;

    private String chatUserName;

    private int chatType;//1:单聊 2:群聊
    private ChatFragmentListener listener;
    /**
     * Set by the back button so onDismiss leaves the conversation list open.
     */
    private boolean isTouchBack;
    private LinearLayout ll_add_tips;
    //传进来的参数
    private String user_no;
    private String chatUserId;

    /**
     * The id is stored under ARG_USER_NO and the name under ARG_USERNAME; no chat type is stored,
     * so onActivityCreated falls back to 1.
     */
    public static LiveChatFragment newInstance(String chatUserId, String chatUserName) {
        LiveChatFragment fragment = new LiveChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, chatUserName);
        args.putString(ARG_USER_NO, chatUserId);
        fragment.setArguments(args);

        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        back = view.findViewById(R.id.ibtn_title_bar_back);
        edit_text = view.findViewById(R.id.edit_text);
        usernameView = view.findViewById(R.id.tv_titlebar_module_name);
        btn_send = view.findViewById(R.id.btn_send);
        message_list = view.findViewById(R.id.message_list);
        close_chat = view.findViewById(R.id.close_chat);
        btn_add_friend = view.findViewById(R.id.btn_add_friend);
        ll_add_tips = view.findViewById(R.id.ll_add_tips);
        close_chat.setOnClickListener(this);
        back.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_add_friend.setOnClickListener(this);
    }

    private boolean isFriend() {
        return PiaoshuApplication.getInstance().getContactList().containsKey(chatUserId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            chatUserId = getArguments().getString(ARG_USER_NO);
            chatUserName = getArguments().getString(ARG_USERNAME);
            chatType = getArguments().getInt("chatType", 1);
            usernameView.setText(chatUserName);
        }
        adapter = new MessageAdapter(getActivity(), chatUserId, message_list);
        message_list.setAdapter(adapter);
        adapter.refreshSelectLast();

        // Passing true creates an empty conversation when none exists yet, so the read mark has a
        // conversation to act on even before any message was exchanged.
        EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(chatUserId, EMConversation.EMConversationType.Chat, true);
        emConversation.markAllMessagesAsRead();
        // Contacts are looked up by chatUserId in the app's contact map; the tip stays visible for
        // anyone not in it.
        if (isFriend()) {
            ll_add_tips.setVisibility(View.GONE);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Pins the dialog window to the bottom of the screen, on top of the full-width sizing done
        // in onStart.
        initParams();
        adapter.refreshSelectLast();
        // Registered here and removed in onStop, so message callbacks refresh the list between
        // onResume and onStop.
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    private void sendMessage(EMMessage message) {
        // The input is cleared before sending; the message already holds the text taken when it
        // was created.
        edit_text.setText("");
        EMClient.getInstance().chatManager().sendMessage(message);
        // Moves the list to the last item so the sent message shows.
        adapter.refreshSelectLast();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the hosting live activity recount unread messages once the chat view goes away.
        if (getActivity() != null && getActivity() instanceof LiveBaseActivity) {
            ((LiveBaseActivity) getActivity()).updateUnreadMsgView();
        }
    }

    public void setChatFragmentListener(ChatFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_title_bar_back://点击回到会话列表
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ConversationListFragment conversationListFragment = (ConversationListFragment) fragmentManager.findFragmentByTag("ConversationListFragment");
                // The removal runs later as a queued transaction, so isTouchBack below is already
                // set by the time the removal runs and any resulting onDismiss reaches this
                // fragment.
                fragmentManager.beginTransaction().remove(this).show(conversationListFragment).commitAllowingStateLoss();

                isTouchBack = true;
                break;
            case R.id.btn_send:
                // Empty input shows a toast and sends nothing.
                if (TextUtils.isEmpty(edit_text.getText())) {
                    Toast.makeText(getActivity(), "消息内容不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                EMMessage message = EMMessage.createTxtSendMessage(edit_text.getText().toString(), chatUserId);
                sendMessage(message);

                break;
            case R.id.btn_add_friend://加好友
                // The request is built for chatUserId; the avatar stored in SP_ANCHOR_INFO is used
                // only when the chat partner is the anchor. Missing keys become empty strings.
                SharedPreferences sp = getActivity().getSharedPreferences("SP_ANCHOR_INFO", Context.MODE_PRIVATE);
                String anchor_id = sp.getString("ANCHOR_ID", "");
                String anchor_avatar = sp.getString("ANCHOR_AVATAR", "");
                String anchor_name = sp.getString("ANCHOR_NAME", "");
                UserAddEntity entity = new UserAddEntity();
                entity.setAvatar(chatUserId != null && chatUserId.equals(anchor_id) ? anchor_avatar : "");
                entity.setUserNo(chatUserId);
                entity.setNickname(chatUserName);
                new AddNewFreindDialog(getActivity(), entity).createDialog();
                break;
            case R.id.close_chat:
                // Closes every open LiveBaseFragment dialog, this one included.
                dismissAllFreagment();
                break;
        }
    }

    View unread_tips;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Looked up in the host activity's layout; it is null when that layout has no such view,
        // and onDismiss then skips the badge.
        unread_tips = activity.findViewById(R.id.unread_tips);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Log.d("HiddenLiveChatFragment", hidden + "");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        /**
         * 没有未读消息时 直接让消息显示隐藏
         */
        if (unread_tips != null) {
            // Uses the total unread count over all conversations, so the badge stays when other
            // chats still have unread messages.
            if (EMClient.getInstance().chatManager().getUnreadMsgsCount() == 0) {
                unread_tips.setVisibility(View.INVISIBLE);
            }
        }


        // After the back button the list was just shown again, so it must stay open.
        if (isTouchBack) return;

        ConversationListFragment conversationListFragment = (ConversationListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ConversationListFragment");
        if (conversationListFragment != null && conversationListFragment.isAdded()) {
            // Closing the chat any other way also takes down the conversation list, found by its
            // tag.
            conversationListFragment.dismiss();
        }
    }

    interface ChatFragmentListener {
        void onDestory();
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // Refreshes on every received batch, whichever conversation it belongs to.
        adapter.refreshSelectLast();
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageRead(List<EMMessage> list) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {
        adapter.refreshSelectLast();
    }

    @Override
    public int setFragmentHeight() {
        // Integer math: a 1920-pixel-tall screen gives 1920 * 2 / 5 = 768 pixels.
        return ScreenUtils.getScreenHeight(getActivity()) * 2 / 5;
    }
}
