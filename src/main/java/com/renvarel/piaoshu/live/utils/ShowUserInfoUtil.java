/*
 * Fetches a user's profile from the server and, on success, shows it in an AnchorInfoDialog whose
 * buttons open a ban dialog, a chat pane or the user's profile page. The request is an
 * asynchronous task keyed by the current user's HX id and the target's user number, and all dialog
 * work happens in its success callback. The context must be an AppCompatActivity for the manage
 * and connect buttons, which cast it to reach the support FragmentManager.
 */
package com.renvarel.piaoshu.live.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.live.activity.ConversationListFragment;
import com.renvarel.piaoshu.live.activity.LiveChatFragment;
import com.renvarel.piaoshu.live.thread.GetAudienceInfoTask;
import com.renvarel.piaoshu.live.view.AnchorInfoDialog;
import com.renvarel.piaoshu.live.view.BanSpeakDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowUserInfoUtil {
    /**
     * onDismissListener goes straight to the dialog, so it fires whenever the profile dialog
     * closes, whichever control closed it.
     */
    public static void showUserInfoDialog(final Context context, final NickAvatar nickAvatar, final boolean isAnchor, DialogInterface
            .OnDismissListener onDismissListener) {
        GetAudienceInfoTask task = new GetAudienceInfoTask(context);
        task.setTaskListenner(new GetAudienceInfoTask.OnTaskReturn() {
            @Override
            public void onTaskRight(String result) {
                try {
                    // The reply must hold user_avatar, user_name, gender, school_name and
                    // institute; if any key is missing getString throws, the catch only logs, and
                    // no dialog is shown.
                    JSONObject object = new JSONObject(result);
                    final AnchorInfoDialog anchorInfoDialog = new AnchorInfoDialog(context, isAnchor, onDismissListener);
                    // The page button pairs this number from nickAvatar with the name from the
                    // server reply, not with the nickname held in nickAvatar.
                    final String anchor_no = nickAvatar.getUserNo();
                    String avatar = object.getString("user_avatar");
                    final String anchor_name = object.getString("user_name");
                    String anchor_sex = object.getString("gender");
                    String anchor_school = object.getString("school_name");
                    String anchor_institude = object.getString("institute");
                    anchorInfoDialog.setAnchorInfo(avatar, anchor_name, anchor_sex, anchor_school, anchor_institude);
                    anchorInfoDialog.setBtnListenner(new AnchorInfoDialog.OnBtnClickListenner() {
                        @Override
                        public void onManageBtnClick() {
                            BanSpeakDialog banSpeakDialog = new BanSpeakDialog();
                            banSpeakDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "BanSpeakDialog");
                            anchorInfoDialog.dismiss();
                        }

                        @Override
                        public void onConnectBtnClick() {
                            LiveChatFragment chatFragment = LiveChatFragment.newInstance(nickAvatar.getUserNo(), nickAvatar
                                    .getUserNickname());
                            // Both fragments go into one transaction, with the conversation list
                            // added hidden and the chat fragment shown; commitAllowingStateLoss
                            // avoids the IllegalStateException a plain commit throws once the
                            // activity has saved its state.
                            ConversationListFragment conversationListFragment = new ConversationListFragment();
                            ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                                    .add(conversationListFragment, "ConversationListFragment")
                                    .hide(conversationListFragment)
                                    .add(chatFragment, "LiveChatFragment")
                                    .show(chatFragment)
                                    .commitAllowingStateLoss(); // 添加会话列表
                            anchorInfoDialog.dismiss();
                        }

                        @Override
                        public void onWatchPageBtnClick() {
                            Intent intent = new Intent(context, OthersInfoActivity.class);
                            intent.putExtra("user_no", anchor_no);
                            intent.putExtra("user_nick", anchor_name);
                            context.startActivity(intent);
                            anchorInfoDialog.dismiss();
                        }
                    });
                    anchorInfoDialog.showDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTaskError(String result) {
                // A failed request only shows a toast; no dialog is built.
                ToastUtil.showShort(context, "服务器异常");
            }
        });
        // Argument order matters: the caller's HX id first, then the target's user number.
        task.execute(HXSDKHelper.getInstance().getHXId(), nickAvatar.getUserNo());
    }
}
