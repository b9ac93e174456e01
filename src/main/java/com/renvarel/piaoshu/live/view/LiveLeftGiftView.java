/*
 * Compound view for a gift strip that inflates widget_left_gift_view into itself and binds the
 * avatar image and the sender-name and gift-name text views.
 */
package com.renvarel.piaoshu.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * 直播间左侧的礼物条：送礼人头像、昵称和礼物名（由 LiveLeftGiftView_ViewBinding 绑定）
 */
public class LiveLeftGiftView extends RelativeLayout {
    @BindView(R.id.avatar) ImageView avatar;
    @BindView(R.id.name) TextView name;
    @BindView(R.id.gift_name) TextView giftName;

    public LiveLeftGiftView(Context context) {
        this(context, null);
    }

    public LiveLeftGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here; inflation must come first, since ButterKnife.bind
     * finds the avatar, name and gift_name views among the inflated children and fails without
     * them.
     */
    public LiveLeftGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_left_gift_view, this);
        ButterKnife.bind(this);
    }
}
