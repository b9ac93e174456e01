/*
 * Compound view that inflates layout_barrage into itself and binds its two RelativeLayout tracks,
 * container1 and container2.
 */
package com.renvarel.piaoshu.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.renvarel.piaoshu.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * 弹幕层：两条弹幕轨道 container1、container2（由 BarrageLayout_ViewBinding 绑定）
 */
public class BarrageLayout extends RelativeLayout {
    @BindView(R.id.container1) RelativeLayout container1;
    @BindView(R.id.container2) RelativeLayout container2;

    public BarrageLayout(Context context) {
        this(context, null);
    }

    public BarrageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here; inflating with this as root must come before
     * ButterKnife.bind, which looks container1 and container2 up among the inflated children.
     */
    public BarrageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_barrage, this);
        ButterKnife.bind(this);
    }
}
