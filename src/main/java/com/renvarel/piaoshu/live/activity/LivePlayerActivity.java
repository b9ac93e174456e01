/*
 * Viewer side of a live room. It reads the room's values from the intent extras, stores the
 * anchor's id, avatar and name in the "SP_ANCHOR_INFO" preferences, sets up the shared views of
 * LiveBaseActivity, and plays the pull stream in a VideoView only when live_status is 2. Then it
 * registers the chat room listener and joins the chat room, whether or not a stream plays. Clicks
 * on follow, the anchor card and share are handled here; any other click goes to the base class,
 * and playback is stopped in onDestroy.
 */
package com.renvarel.piaoshu.live.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.live.thread.AttentionLiveTask;
import com.renvarel.piaoshu.live.utils.ShowUserInfoUtil;
import com.squareup.picasso.Picasso;

/**
 * 观众看直播：拉流地址在 VideoView 中播放，加入直播的聊天室。
 * 参数由 LiveListActivity / LiveDetailActivity 传入（live_video_url、live_ls_id、live_anchor_*、
 * live_chatroom_id、is_no_talk、live_status，列表进入时另有 share_url/share_title/share_img）
 */
public class LivePlayerActivity extends LiveBaseActivity {
    private VideoView videoView;
    private String anchorName;
    private String anchorAvatar;
    private String share_url;
    private String share_title;
    private String share_img;

    @Override
    protected void onActivityCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_live_player);
        // Every value comes from this bundle; getInt gives 0 for a missing key, so a missing
        // is_no_talk leaves sending enabled and a missing live_status counts as not live.
        Bundle bundle = getIntent().getExtras();
        String videoUrl = bundle.getString("live_video_url");
        ls_id = bundle.getString("live_ls_id");
        anchorId = bundle.getString("live_anchor_id");
        anchorName = bundle.getString("live_anchor_name");
        anchorAvatar = bundle.getString("live_anchor_avatar");
        chatroomId = bundle.getString("live_chatroom_id");
        int is_no_talk = bundle.getInt("is_no_talk");
        int live_status = bundle.getInt("live_status");
        share_url = bundle.getString("share_url");
        share_title = bundle.getString("share_title");
        share_img = bundle.getString("share_img");
        isAnchor = false;

        // 直播间里的加好友、分享文案读取的主播信息
        getSharedPreferences("SP_ANCHOR_INFO", Context.MODE_PRIVATE).edit()
                .putString("ANCHOR_ID", anchorId)
                .putString("ANCHOR_AVATAR", anchorAvatar)
                .putString("ANCHOR_NAME", anchorName)
                .apply();

        initCommonView();
        anchor_name.setText(anchorName);
        // With no avatar url, the avatar view keeps the picture it already has.
        if (anchorAvatar != null && !"".equals(anchorAvatar)) {
            Picasso.with(this).load(anchorAvatar).placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar).into(anchor_avatar);
        }
        // 被禁言时不能发消息
        if (is_no_talk == 1) {
            iv_message.setEnabled(false);
        }
        View shareBtn = findViewById(R.id.live_share);
        // Only a null share_url hides the button; an empty string still shows it.
        if (share_url != null) {
            shareBtn.setOnClickListener(this);
        } else {
            shareBtn.setVisibility(View.GONE);
        }

        videoView = (VideoView) findViewById(R.id.video_view);
        // 只有直播中（2）才有流可拉，其他状态只提示
        if (live_status == 2 && videoUrl != null) {
            // Playback starts only once the stream is prepared, and setVideoURI comes last so both
            // listeners are in place before preparation begins.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ToastUtil.showShort(LivePlayerActivity.this, "直播加载失败");
                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog of its own and does not call a completion listener.
                    return true;
                }
            });
            videoView.setVideoURI(Uri.parse(videoUrl));
        } else {
            TextView tips = (TextView) findViewById(R.id.tv_live_tips);
            tips.setText("主播暂时不在直播哦");
            tips.setVisibility(View.VISIBLE);
        }

        // The chat room is joined even when no stream plays, so viewers can still chat while the
        // anchor is away.
        addChatRoomChangeListenr();
        joinChatRoom();
    }

    @Override
    public boolean isLiveType() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_email: // 关注直播
                // The button is disabled while the request runs, so repeated taps send one follow;
                // success hides it, failure enables it again.
                live_email.setEnabled(false);
                new AttentionLiveTask(new AttentionLiveTask.OnTaskReturn() {
                    @Override
                    public void onSuccess() {
                        ToastUtil.showShort(LivePlayerActivity.this, "关注成功");
                        live_email.setVisibility(View.GONE);
                    }

                    @Override
                    public void onfailed() {
                        live_email.setEnabled(true);
                        ToastUtil.showShort(LivePlayerActivity.this, "关注失败");
                    }
                }).execute(HXSDKHelper.getInstance().getHXId(), ls_id, "1");
                break;
            case R.id.anchor_info: // 主播资料卡
                // Disabled while the card is open and enabled again in onDismiss, so quick double
                // taps open one dialog.
                anchor_info.setEnabled(false);
                NickAvatar nickAvatar = new NickAvatar();
                nickAvatar.setUserNo(anchorId);
                nickAvatar.setUserNickname(anchorName);
                nickAvatar.setUserAvatar(anchorAvatar);
                ShowUserInfoUtil.showUserInfoDialog(this, nickAvatar, false, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        anchor_info.setEnabled(true);
                    }
                });
                break;
            case R.id.live_share:
                LiveShareFragment.newInstance(share_url, share_title, share_img)
                        .show(getSupportFragmentManager(), "LiveShareFragment");
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy to stop the video and free its player, even when no video
        // URI was ever set.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
