/*
 * Lists the user's conversations newest first inside the live room and opens the matching screen
 * when one is tapped. loadConversationsWithRecentChat gathers every conversation with messages,
 * adds the new-friends and customer-service conversations when they have none, and sorts them by
 * last message time. onActivityCreated fills the shared conversationList with that result and
 * binds it to a ChatAllHistoryAdapter. On each resume while not hidden, refresh reloads the same
 * list object and notifies the adapter. Tapping an item routes by conversation id to a fixed set
 * of service screens or to a chat, and touching the list hides the keyboard.
 */
package com.renvarel.piaoshu.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookFragmentActivity;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.chatmain.activity.NewFriendsMsgActivity;
import com.renvarel.piaoshu.chatmain.activity.TipsMsgActivity;
import com.renvarel.piaoshu.chatmain.adapter.ChatAllHistoryAdapter;
import com.renvarel.piaoshu.chatmain.db.NickAvatarDao;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.common.util.SharedPreferencesUtils;
import com.renvarel.piaoshu.curriculum.activity.CurriculumActivity;
import com.renvarel.piaoshu.expertshare.activity.ExpertShareActivity;
import com.renvarel.piaoshu.live.utils.KeyBoardUtils;
import com.renvarel.piaoshu.score.activity.ScoreInquiryActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 会话列表的fragment
 */

public class LiveConversationListFragment extends Fragment {
    private ListView listView;
    private ImageView iv_close_fragment;

    private ChatAllHistoryAdapter adapter;
    /**
     * The adapter is built over this very list, so refresh clears and refills it in place instead
     * of replacing it.
     */
    private List<EMConversation> conversationList = new ArrayList<>();

    private InputMethodManager inputMethodManager;

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frgament_live_chat_history, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A conflict flag saved by onSaveInstanceState stops setup here, leaving listView and
        // adapter null; refresh checks adapter for that case.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        //获取有消息记录的EMConversation
        conversationList.addAll(loadConversationsWithRecentChat());
        // Logs the id and body of each conversation's last message; the two added service
        // conversations may have none, hence the null check.
        for (int i = 0; i < conversationList.size(); i++) {
            EMMessage msg = conversationList.get(i).getLastMessage();
            if (msg != null) {
                Log.e("=====", msg.getMsgId() + " " + msg.getBody().toString());

            }
        }


        listView = (ListView) view.findViewById(R.id.list);

        iv_close_fragment = (ImageView) view.findViewById(R.id.close_fragment);
        iv_close_fragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this fragment from whichever manager holds it.
                getFragmentManager().beginTransaction().remove(LiveConversationListFragment.this).commit();
            }
        });

        adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversationList);
        listView.setAdapter(adapter);

        // Resolved once, before any click, and captured by the listener below.
        final String cantChatWithSelfTip = getResources().getString(R.string.Cant_chat_with_yourself);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                EMConversation conversation = adapter.getItem(position);
                String username = conversation.conversationId();
                // Tapping the signed-in user's own conversation only shows a toast.
                if (username.equals(PiaoshuApplication.getInstance().getUserName()))
                    Toast.makeText(getActivity(), cantChatWithSelfTip, Toast.LENGTH_SHORT).show();
                else {
                    // Fixed service ids are checked before the generic case; each opens its own
                    // screen instead of a plain chat.
                    if (username.equals("10001")) {
                        // 漂书消息
                        Intent intent = new Intent(getActivity(), BookFragmentActivity.class);
                        startActivity(intent);

                    } else if (username.equals("10002")) {
                        // 成绩消息
                        Intent intent = new Intent(getActivity(), ScoreInquiryActivity.class);
                        startActivity(intent);

                    } else if (username.equals("10003")) {
                        // 课表消息
                        Intent intent = new Intent(getActivity(), CurriculumActivity.class);
                        startActivity(intent);

                    } else if (username.equals("10000")) {
                        // 在线客服
                        Intent intent = new Intent(getActivity(),
                                ChatActivity.class);
                        intent.putExtra("userId", username);
                        // A saved nickname for this id wins; otherwise the fixed label below is
                        // sent.
                        NickAvatar nickAvatar = new NickAvatarDao(getActivity()).getNickAvatarsList().get(username);
                        if (nickAvatar != null) {
                            intent.putExtra("userNick", nickAvatar.getUserNickname());
                        } else {
                            intent.putExtra("userNick", "在线客服");
                        }
                        startActivity(intent);

                    } else if (username.equals("10005")) {
                        // 进入TipsMsgActivity
                        Intent intent = new Intent(getActivity(),
                                TipsMsgActivity.class);
                        intent.putExtra("userId", username);
                        startActivity(intent);
                    } else if (username.equals("10006")) {
                        Intent intent = new Intent(getActivity(),
                                ExpertShareActivity.class);
                        intent.putExtra("userId", username);
                        startActivity(intent);
                    } else if ("10007".equals(username)) {
                        //新朋友
                        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getActivity(),
                                "item_new_friends" + PiaoshuApplication.getInstance().getUserInfo().getUserNo());
                        sharedPreferencesUtils.put("count", 0);
                        startActivity(new Intent(getActivity(),
                                NewFriendsMsgActivity.class));
                    } else {
                        // 进入聊天页面
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        // Group conversations pass chatType 2 with the group id; one-to-one chats
                        // pass the user id plus any cached nickname and avatar, or empty strings
                        // when none is cached.
                        if (conversation.isGroup()) {  // 群聊
                            intent.putExtra("chatType", 2);
                            intent.putExtra("groupId", username);
                        } else {   // 单聊
                            intent.putExtra("userId", username);
                            if (getActivity() != null) {
                                NickAvatar nickAvatar = new NickAvatarDao(getActivity()).getNickAvatarsList().get(username);
                                if (nickAvatar != null) {
                                    intent.putExtra("userNick", nickAvatar.getUserNickname());
                                    intent.putExtra("userAvatar", nickAvatar.getUserAvatar());
                                } else {
                                    intent.putExtra("userNick", "");
                                    intent.putExtra("userAvatar", "");
                                }
                            }
                        }
                        startActivity(intent);

                    }
                }
            }
        });

        // 注册上下文菜单
        registerForContextMenu(listView);


        //隐藏键盘的事件
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still handle the touch for scrolling and clicks.
                KeyBoardUtils.hideKeyboard(listView);
                return false;
            }
        });
    }

    /**
     * 获取有消息记录的EMConversation的list
     * 并根据EMConversation的lastMessage进行排序
     */
    private List<EMConversation> loadConversationsWithRecentChat() {
        // Each conversation is paired with its last message time so sorting works on the number
        // alone.
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // Iterates while holding the map's own lock, so other code synchronizing on that map
        // cannot change it mid-loop.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                // Conversations without messages are left out, since they have no last message
                // time.
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation
                            .getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        // Passing true creates the new-friends conversation if it does not exist, so it can be
        // added below even with no history.
        EMConversation newFriendsRecord = EMClient.getInstance().chatManager().getConversation("10007", EMConversation.EMConversationType.Chat, true);
        //遍历所有的会话，当新朋友有过聊天记录时，就不进行手动添加了
        Boolean exsit_friend = false;

        for (Pair<Long, EMConversation> longEMConversationPair : sortList) {
            String userName = longEMConversationPair.second.conversationId();
            if ("10007".equals(userName)) {
                exsit_friend = true;
            }
        }

        // When new friends has no messages it is added anyway, dated by the saved timestamp; a
        // missing value and the default value both give the same default constant.
        if (!exsit_friend) {
            // Read from MainActivity's shared preferences helper, which returns the default when
            // the key is unset.
            Long timeStamp = (Long) MainActivity.preferencesUtils.get("timestamp", 1432837625420L);
            if (timeStamp != null && timeStamp != 1432837625420L) {
                sortList.add(new Pair<>(timeStamp, newFriendsRecord));
            } else {
                sortList.add(new Pair<>(1432837625420L, newFriendsRecord));
            }
        }
        // Customer service is added the same way when absent, always at the default timestamp, and
        // is created if missing for that purpose.
        EMConversation customConver = EMClient.getInstance().chatManager().getConversation("10000", EMConversation.EMConversationType.Chat, true);
        Boolean exsit_custom = false;
        for (Pair<Long, EMConversation> longEMConversationPair : sortList) {
            if (longEMConversationPair.second.conversationId().equals("10000")) {
                exsit_custom = true;
            }
        }

        if (!exsit_custom) {
            sortList.add(new Pair<>(1432837625420L, customConver));
        }

        // A failing sort is logged and loading carries on with the list in whatever order it then
        // holds, so every collected conversation is still returned.
        try {
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<EMConversation> list = new ArrayList<EMConversation>();
        // Only the conversations are returned; the sort keys are dropped.
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                // Descending by time: for times 200 and 100 the 200 entry returns -1 and goes
                // first; equal times return 0 and, because Collections.sort is stable, keep their
                // insertion order.
                if (con1.first.longValue() == con2.first.longValue()) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records a conflict or removed-account state from the host MainActivity;
        // onActivityCreated reads the conflict flag back on recreation.
        if (((MainActivity) getActivity()).isConflict) {
            outState.putBoolean("isConflict", true);
        } else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
            outState.putBoolean("account_removed", true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments skip the reload. The first resume also reloads, which clears what
        // onActivityCreated added, so nothing is listed twice.
        if (!isHidden()) {
            refresh();
        }
    }

    private boolean hidden;

    public void refresh() {
        // Clearing first keeps the reload from duplicating entries already shown.
        conversationList.clear();
        conversationList.addAll(loadConversationsWithRecentChat());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
