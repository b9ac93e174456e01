/*
 * Base for the live room's bottom dialogs. onCreate applies the no-title BottomDialogFragment
 * style and registers the instance in a static list shared by every subclass, and onDestroy
 * unregisters it. onStart makes the window background transparent and sizes the window to full
 * width, with the height the subclass returns. Subclasses call initParams to pin the window to the
 * bottom, and dismissAllFreagment closes every registered dialog at once.
 */
package com.renvarel.piaoshu.live.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renvarel.piaoshu.R;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveBaseFragment extends DialogFragment {

    /**
     * Shared across all instances, so any subclass can close dialogs opened by others.
     */
    private static List<DialogFragment> fragmentList = new ArrayList<>();

    /**
     * 初始化弹框属性
     */
    protected void initParams() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * 告诉基类fragment 高度的参数
     */
    abstract public int setFragmentHeight();

    @Override
    public void onStart() {
        super.onStart();
        //这段代码是去掉通知框一灰色背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        //这段代码是保证通知框横向铺满，高度由子类决定
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, setFragmentHeight());
    }


    public void addFragment(DialogFragment fragment) {
        if (fragment != null) {
            fragmentList.add(fragment);
        }
    }

    public void removeFragment(DialogFragment fragment) {
        fragmentList.remove(fragment);
    }

    public void dismissAllFreagment() {
        // Walks from the last index down so the remaining indices stay valid if a dismissal
        // removes its entry.
        for (int i = fragmentList.size() - 1; i >= 0; i--) {
            DialogFragment fragment = fragmentList.get(i);
            fragment.dismiss();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        removeFragment(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialogFragment);
        addFragment(this);
    }
}
