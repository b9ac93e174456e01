/*
 * Builds the book-lending screen as a tabbed pager and drives a class group-buy label above it.
 * The class-buy tab is added only when the user record reports "1"; the lending and selling tabs
 * are always added. initView must run before initData, because the group-buy code uses the label
 * that initView finds. initData starts a server check whose result is written to preferences and
 * then read back by handleIsGroupBuy, which sets the label and may hide it or prefetch the
 * group-buy text. That text is kept in a static field shared with the label's click handler, which
 * either opens the apply dialog at once or first fetches the text behind a loading dialog.
 */
package com.renvarel.piaoshu.bookdrift.viewpagerfragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.BookClassBuy;
import com.renvarel.piaoshu.bookdrift.activity.BookOutBorrow;
import com.renvarel.piaoshu.bookdrift.activity.BookOutBuy;
import com.renvarel.piaoshu.bookdrift.adapter.ViewPageFragmentAdapter;
import com.renvarel.piaoshu.bookdrift.base.BaseViewPagerFragment;
import com.renvarel.piaoshu.bookdrift.base.OnTabReselectListener;
import com.renvarel.piaoshu.bookdrift.thread.ApplyGroupBuyTask;
import com.renvarel.piaoshu.bookdrift.thread.CheckIsGroupTask;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.LoginTeachManage;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.ToastUtil;

/**
 * 图书外借
 */
public class OutBookViewPagerFragment extends BaseViewPagerFragment implements OnTabReselectListener {

    /**
     * Label found in initView; getIsGroup and the task callbacks set its click handler, text and
     * visibility, so it must be assigned before initData runs.
     */
    private TextView tvGroupBuy;
    /**
     * Set to true only when a click starts the content fetch, so getGroupContent's callbacks can
     * tell a user-triggered fetch (dismiss the loader, then show the dialog or a toast) from the
     * silent prefetch in handleIsGroupBuy.
     */
    private boolean isClickGroupBuyTv;
    private Dialog loadingDialog;
    /**
     * Static, so fetched group-buy text is shared by every instance for the life of the process;
     * null means not fetched yet, and that decides between fetching and opening the dialog
     * directly.
     */
    public static String groupBuyContent;
    /**
     * Single message dialog created in getIsGroup and reused by initMessageDialog.
     */
    private MessageDialog dialog;


    /**
     * Example: with the flag at "1" the tabs are class buy, lend and sell at positions 0 to 2;
     * with any other value, including null, lending moves to position 0 but keeps its tag_2 tag.
     */
    @Override
    protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
        String[] title = {"班级购","出借", "出售"};
        UserInfoSharedPreferences userInfoSharedPreferences = new UserInfoSharedPreferences(getActivity());
        userInfoSharedPreferences.getUserEntityFromLocalPreference();
        String exsitClass = PiaoshuApplication.getInstance().getUserInfo().getExsitClassBuy();
        if("1".equals(exsitClass)) {
            adapter.addTab(title[0], "tag_" + 1, BookClassBuy.class, null);
        }
        adapter.addTab(title[1], "tag_" + 2, BookOutBorrow.class, null);
        adapter.addTab(title[2], "tag_" + 3, BookOutBuy.class, null);

    }

    @Override
    protected void setScreenPageLimit() {
        // With at most three tabs, a limit of two keeps every tab's page alive whichever one is
        // shown.
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView(View view) {
        tvGroupBuy = (TextView) view.findViewById(R.id.tv_book_fragment_is_groupprices);
        tvGroupBuy.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // getIsGroup attaches the label's click handler before it launches its check task, so a
        // tap can be handled while the check is still running.
        getIsGroup();
        authenticateTeachMager();
    }

    @Override
    public void onTabReselect() {
        // 当tab再次被选中时被回调
        try {
            int currentIndex = mViewPager.getCurrentItem();
            // Assumes the child fragment list is ordered like the pager pages; a null pager or
            // list is swallowed by the catch below.
            Fragment currentFragment = getChildFragmentManager().getFragments().get(currentIndex);
            if (currentFragment != null && currentFragment instanceof OnTabReselectListener) {
                OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * 获取班级购的状况
     * 判断是否为班级购，为班级购，显示班级购内容，
     * 和做处理。
     */
    private void getIsGroup() {
        final UserInfoSharedPreferences preferences = new UserInfoSharedPreferences(getActivity());


        dialog = new MessageDialog(getActivity());
        dialog.setDialogTitle("提示");

        tvGroupBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when the stored status is "0"; before the check returns, this reads
                // the value from an earlier session or the empty default, and in that case the
                // click does nothing.
                if(preferences.getUserInfoFromLocalPreference("AGklajgJIG32","").equals("0")) {
                    if(groupBuyContent != null) {
                        initMessageDialog();
                    } else {
                        // Because the flag is set to true next, getGroupContent's callbacks will
                        // dismiss this loading dialog when the fetch ends.
                        getGroupContent();
                        isClickGroupBuyTv = true;
                        loadingDialog = CommonDialog.LoadingDialogWithLogo(getActivity());
                        loadingDialog.show();
                    }
                }
            }
        });

        CheckIsGroupTask task = new CheckIsGroupTask(getActivity(), new CheckIsGroupTask.OnTaskReturn() {

            @Override
            public void onSuccess(String is_group_buy, String content,String contact_name,
                                  String major_class) {
                // Results are stored first because handleIsGroupBuy reads them back from
                // preferences rather than from these parameters.
                preferences.putUserInfoToLocalPreference("AGklajgJIG32", is_group_buy);
                preferences.putUserInfoToLocalPreference("JGG73832giAG", content);
                handleIsGroupBuy();
            }

            @Override
            public void onError(String errorStr) {
                ToastUtil.showShort(getActivity(), errorStr);
                // Hiding the label on failure means no group-buy click can happen on this screen.
                tvGroupBuy.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    private void initMessageDialog() {
        // Uses the dialog created in getIsGroup, so getIsGroup must have run before this is
        // called.
        dialog.setDialogMessage(groupBuyContent);
        dialog.setPosText("申请");
        dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

            @Override
            public void onClick() {
                ApplyGroupBuyTask applyGroupBuyTask = new ApplyGroupBuyTask(HXSDKHelper
                        .getInstance().getHXId(), 2, getActivity(), new ApplyGroupBuyTask.OnApplyGroupBuyResponse() {

                    @Override
                    public void onSuccess(String result) {
                        // "NOTCERT" sends the user to verification; any other text is shown as a
                        // toast and a stored flag is set to "1".
                        if (result.equals("NOTCERT")) {
                            //没有进行身份认证要去认证
                            PiaoshuApplication.getInstance().chkVerifi(getActivity());
                        } else {
                            ToastUtil.showShort(getActivity(), result);
                            UserInfoSharedPreferences userInfoSharedPreferences = new UserInfoSharedPreferences(
                                    getActivity());
                            userInfoSharedPreferences.putUserInfoToLocalPreference("ag6AGga335", "1");
                        }

                    }

                    @Override
                    public void onFail(String result) {
                        ToastUtil.showShort(getActivity(), result);
                    }
                });
                applyGroupBuyTask.execute();
            }
        });
        dialog.showDialog();
    }

    private void handleIsGroupBuy() {
        String is_group_buy = new UserInfoSharedPreferences(getActivity())
                .getUserInfoFromLocalPreference("AGklajgJIG32", "");
        String content = new UserInfoSharedPreferences(getActivity())
                .getUserInfoFromLocalPreference("JGG73832giAG", "");
        tvGroupBuy.setText(content);
        // Example: status "3" hides the label; "0" with no cached text starts a silent fetch, so a
        // later click can open the dialog without waiting.
        switch (is_group_buy) {
            case "3":
                tvGroupBuy.setVisibility(View.GONE);
                break;
            case "0":
                if(groupBuyContent == null){
                    getGroupContent();
                }
                break;
            case "1":

                break;

            case "2":
                break;
        }
    }

    private void getGroupContent() {
        ApplyGroupBuyTask applyGroupBuyTask = new ApplyGroupBuyTask(HXSDKHelper.getInstance()
                .getHXId(), 1, getActivity(), new ApplyGroupBuyTask.OnApplyGroupBuyResponse() {

            @Override
            public void onSuccess(String result) {
                // The text is cached even for the silent prefetch, so later clicks skip the
                // network.
                groupBuyContent = result;
                if(isClickGroupBuyTv){
                    loadingDialog.dismiss();
                    initMessageDialog();
                }
            }

            @Override
            public void onFail(String result) {
                if(isClickGroupBuyTv){
                    loadingDialog.dismiss();
                    ToastUtil.showShort(getActivity(), result);
                }
            }
        });
        applyGroupBuyTask.execute();
    }

    /**
     * 教材要进行教务系统认证
     * 才能获取，提示用户进行认证
     */
    private void authenticateTeachMager() {
        final UserInfoSharedPreferences preferences = new UserInfoSharedPreferences(getActivity());
        String isAuthentication = new UserInfoSharedPreferences(getActivity())
                .getUserInfoFromLocalPreference("s0GF8NNFYp", "");
        // If either stored flag is "1", the prompt is not shown.
        boolean authAndPhoto = "1".equals(isAuthentication);
        isAuthentication = preferences.getUserInfoFromLocalPreference("DAGljagk9302", "");
        boolean print = "1".equals(isAuthentication);
        if (!authAndPhoto && !print) {
            MessageDialog msgDialog = new MessageDialog(getActivity());
            msgDialog.setDialogTitle("提示");
            msgDialog.setDialogMessage("漂书提供与您的专业有关的教材信息，但是需要进行教务系统认证，现在就去认证吗？");
            msgDialog.setPosText("认证");
            msgDialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

                @Override
                public void onClick() {
                    // Both buttons store "1" under this key, so the prompt appears at most once
                    // until that value is cleared.
                    preferences.putUserInfoToLocalPreference("DAGljagk9302", "1");
                    startActivity(new Intent(getActivity(),
                            LoginTeachManage.class));
                }
            });
            msgDialog.setDialogNegClick(new MessageDialog.onDialogBtnNegClick() {

                @Override
                public void onClick() {
                    preferences.putUserInfoToLocalPreference("DAGljagk9302", "1");
                }
            });
            msgDialog.showDialog();
        }
    }

}
