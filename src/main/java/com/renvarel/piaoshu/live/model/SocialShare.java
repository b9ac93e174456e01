/*
 * Live-room sharing that only forwards the context and cookie path to SocializationShare and adds
 * nothing of its own.
 */
package com.renvarel.piaoshu.live.model;

import android.content.Context;

import com.renvarel.piaoshu.common.SocializationShare;

/**
 * 直播分享，与 common.SocializationShare 相同（沿用其各平台的分享内容设置）
 */
public class SocialShare extends SocializationShare {

    public SocialShare(Context context, String cookiePath) {
        super(context, cookiePath);
    }
}
