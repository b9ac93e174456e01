/*
 * Lists one-to-one chat conversations that hold at least one message, ordered by the time of their
 * last message, newest first, in a fragment whose height is two fifths of the screen. Tapping a
 * row resolves a nickname through NickAvatarDao, hides this fragment and adds a LiveChatFragment
 * for that user. The list is rebuilt on resume and whenever the fragment is shown again.
 * conversationList is the same instance handed to the adapter, so refresh clears and refills it in
 * place instead of replacing it.
 */
package com.renvarel.piaoshu.live.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.adapter.ChatAllHistoryAdapter;
import com.renvarel.piaoshu.chatmain.db.NickAvatarDao;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 直播间内的私信会话列表弹框：列出有消息的单聊会话，点击打开 LiveChatFragment（本弹框隐藏，
 * LiveChatFragment 的返回键再把它显示出来）
 */
public class ConversationListFragment extends LiveBaseFragment {
    private ListView listView;
    private ChatAllHistoryAdapter adapter;
    /**
     * Shared with ChatAllHistoryAdapter by reference; giving this field a new list would leave the
     * adapter showing the old one.
     */
    private List<EMConversation> conversationList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_conversation_list, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        view.findViewById(R.id.close_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversationList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The conversation id is used as the other user's id.
                String userId = adapter.getItem(position).conversationId();
                // The whole nickname map is read from the DAO on each tap; with no entry for the
                // id, the raw id becomes the display name.
                NickAvatar nickAvatar = new NickAvatarDao(getActivity()).getNickAvatarsList().get(userId);
                String userName = nickAvatar != null ? nickAvatar.getUserNickname() : userId;
                LiveChatFragment chatFragment = LiveChatFragment.newInstance(userId, userName);
                // Hiding instead of removing keeps this fragment and its list alive, so coming
                // back only needs a show, which reaches onHiddenChanged(false);
                // commitAllowingStateLoss lets the transaction run even after the activity has
                // saved its state.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .hide(ConversationListFragment.this)
                        .add(chatFragment, "LiveChatFragment")
                        .commitAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initParams();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 从单聊返回时刷新未读数和最后一条消息
        if (!hidden) {
            refresh();
        }
    }

    /**
     * 有消息记录的单聊会话，按最后一条消息的时间从新到旧
     */
    private void refresh() {
        conversationList.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Group and chat room conversations and empty conversations are left out; an empty
            // conversation would also have no last message for the comparator to read.
            if (conversation.getType() == EMConversation.EMConversationType.Chat
                    && conversation.getAllMessages().size() != 0) {
                conversationList.add(conversation);
            }
        }
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation c1, EMConversation c2) {
                long t1 = c1.getLastMessage().getMsgTime();
                long t2 = c2.getLastMessage().getMsgTime();
                // Orders newest first without subtracting longs: t1 = 100 and t2 = 200 return 1,
                // so c2 sorts before c1.
                return t1 == t2 ? 0 : (t2 > t1 ? 1 : -1);
            }
        });
        // Notifies only after sorting, because the adapter reads this same list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public int setFragmentHeight() {
        // Multiplies before dividing in integer math: a 1920-pixel screen gives 1920 * 2 / 5 =
        // 768.
        return ScreenUtils.getScreenHeight(getActivity()) * 2 / 5;
    }
}
