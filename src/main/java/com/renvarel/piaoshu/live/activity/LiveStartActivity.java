/*
 * Anchor side of a live room. Callers go through startActivity, which puts a serializable
 * RequestBuilder in the intent; onActivityCreate takes chatroomId and ls_id from it, the anchor id
 * from HXSDKHelper and name and avatar from the locally saved user info, and writes them to
 * "SP_ANCHOR_INFO". It then sets up the shared views, runs LiveStartRunnable on a new thread,
 * registers the chat room listener and joins the chat room. The runnable's result comes back
 * through mStartHandler, which may close the activity. Of the builder's fields, this class reads
 * only chatroomId, ls_id and the three share values.
 */
package com.renvarel.piaoshu.live.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.live.thread.LiveStartRunnable;
import com.renvarel.piaoshu.live.utils.ShowUserInfoUtil;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

/**
 * 主播开直播：摄像头预览区（SurfaceView）+ 直播间。推流参数由 LiveListActivity 通过 RequestBuilder 传入，
 * 进入后通知服务器直播开始（liveshare_start），并加入直播的聊天室
 */
public class LiveStartActivity extends LiveBaseActivity {
    private static final String EXTRA_REQUEST = "live_request";
    private RequestBuilder request;
    private String anchorName;
    private String anchorAvatar;

    /**
     * The only launch path that supplies the "live_request" extra, which onActivityCreate needs
     * before it can read any room value.
     */
    public static void startActivity(Context context, RequestBuilder builder) {
        Intent intent = new Intent(context, LiveStartActivity.class);
        intent.putExtra(EXTRA_REQUEST, builder);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_live_start);
        // Intent extras are serialized, so this is a separate copy of the caller's builder.
        request = (RequestBuilder) getIntent().getSerializableExtra(EXTRA_REQUEST);
        chatroomId = request.chatroomId;
        ls_id = request.ls_id;
        isAnchor = true;
        anchorId = HXSDKHelper.getInstance().getHXId();
        UserInfo userInfo = new UserInfoSharedPreferences(this).getUserEntityFromLocalPreference();
        anchorName = userInfo.getNickName();
        anchorAvatar = userInfo.getUserAvatar();

        // 分享文案里的主播名
        getSharedPreferences("SP_ANCHOR_INFO", Context.MODE_PRIVATE).edit()
                .putString("ANCHOR_ID", anchorId)
                .putString("ANCHOR_AVATAR", anchorAvatar)
                .putString("ANCHOR_NAME", anchorName)
                .apply();

        initCommonView();
        anchor_name.setText(anchorName);
        if (anchorAvatar != null && !"".equals(anchorAvatar)) {
            Picasso.with(this).load(anchorAvatar).placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar).into(anchor_avatar);
        }
        // 主播不能关注自己
        live_email.setVisibility(View.GONE);
        findViewById(R.id.live_share).setOnClickListener(this);

        // Runs on its own thread with mStartHandler passed in to receive the result codes.
        new Thread(new LiveStartRunnable(mStartHandler, anchorId, ls_id)).start();
        addChatRoomChangeListenr();
        joinChatRoom();
    }

    /**
     * LiveStartRunnable 的结果：200 开始成功，201 本场直播已结束，15 数据出错
     */
    private Handler mStartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created with no Looper argument while the activity is constructed, so
            // it belongs to the main thread and handleMessage can show toasts and call finish; any
            // other code is ignored.
            switch (msg.what) {
                case 200:
                    ToastUtil.showShort(LiveStartActivity.this, "直播开始啦");
                    break;
                case 201:
                    ToastUtil.showShort(LiveStartActivity.this, "本场直播已结束");
                    // The session is already over, so the anchor screen closes.
                    finish();
                    break;
                case AssociationConstant.JSON_EXCEPTION:
                    ToastUtil.showShort(LiveStartActivity.this, "系统出错啦");
                    break;
            }
        }
    };

    @Override
    public boolean isLiveType() {
        return true;
    }

    /**
     * Public getters for the inherited chatroomId and ls_id values.
     */
    public String getChatroomId() {
        return chatroomId;
    }

    public String getLsId() {
        return ls_id;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.anchor_info: // 自己的资料卡，可管理禁言
                anchor_info.setEnabled(false);
                NickAvatar nickAvatar = new NickAvatar();
                nickAvatar.setUserNo(anchorId);
                nickAvatar.setUserNickname(anchorName);
                nickAvatar.setUserAvatar(anchorAvatar);
                ShowUserInfoUtil.showUserInfoDialog(this, nickAvatar, true, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        anchor_info.setEnabled(true);
                    }
                });
                break;
            case R.id.live_share:
                // Share values come from the builder, unlike the viewer screen, which reads them
                // from separate extras; nulls are passed on as they are.
                LiveShareFragment.newInstance(request.share_url, request.share_title, request.share_img)
                        .show(getSupportFragmentManager(), "LiveShareFragment");
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * 推流参数（码率、分辨率、摄像头、水印等）及直播间信息
     */
    public static class RequestBuilder implements Serializable {
        /**
         * A fixed serialVersionUID keeps the serialized form stable while the class layout stays
         * compatible.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Fields are package-private so LiveStartActivity reads them directly; each setter returns
         * this for chaining, for example new RequestBuilder().chatroomId(id).ls_id(lsId), and any
         * field never set stays 0, false or null.
         */
        int bestBitrate;
        int cameraFacing;
        int dx;
        int dy;
        int site;
        String rtmpUrl;
        String chatroomId;
        int videoResolution;
        boolean portrait;
        String watermarkUrl;
        int minBitrate;
        int maxBitrate;
        int frameRate;
        int initBitrate;
        String ls_id;
        String share_url;
        String share_title;
        String share_img;

        public RequestBuilder bestBitrate(int bestBitrate) {
            this.bestBitrate = bestBitrate;
            return this;
        }

        public RequestBuilder cameraFacing(int cameraFacing) {
            this.cameraFacing = cameraFacing;
            return this;
        }

        public RequestBuilder dx(int dx) {
            this.dx = dx;
            return this;
        }

        public RequestBuilder dy(int dy) {
            this.dy = dy;
            return this;
        }

        public RequestBuilder site(int site) {
            this.site = site;
            return this;
        }

        public RequestBuilder rtmpUrl(String rtmpUrl) {
            this.rtmpUrl = rtmpUrl;
            return this;
        }

        public RequestBuilder chatroomId(String chatroomId) {
            this.chatroomId = chatroomId;
            return this;
        }

        public RequestBuilder videoResolution(int videoResolution) {
            this.videoResolution = videoResolution;
            return this;
        }

        public RequestBuilder portrait(boolean portrait) {
            this.portrait = portrait;
            return this;
        }

        public RequestBuilder watermarkUrl(String watermarkUrl) {
            this.watermarkUrl = watermarkUrl;
            return this;
        }

        public RequestBuilder minBitrate(int minBitrate) {
            this.minBitrate = minBitrate;
            return this;
        }

        public RequestBuilder maxBitrate(int maxBitrate) {
            this.maxBitrate = maxBitrate;
            return this;
        }

        public RequestBuilder frameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public RequestBuilder initBitrate(int initBitrate) {
            this.initBitrate = initBitrate;
            return this;
        }

        public RequestBuilder ls_id(String ls_id) {
            this.ls_id = ls_id;
            return this;
        }

        public RequestBuilder share_url(String share_url) {
            this.share_url = share_url;
            return this;
        }

        public RequestBuilder share_title(String share_title) {
            this.share_title = share_title;
            return this;
        }

        public RequestBuilder share_img(String share_img) {
            this.share_img = share_img;
            return this;
        }
    }
}
