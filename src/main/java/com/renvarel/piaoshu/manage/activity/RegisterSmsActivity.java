/*
 * Runs the phone-number step of registration. A TextWatcher arms the next button once the field
 * holds text. A tap checks the 11-digit format and shows a confirmation dialog with the number
 * split into groups. On confirmation, if the device is online, a worker thread posts the number to
 * an existence check. NOTEXIST saves the number to preferences and moves on to
 * RegisterIdentifyNumActivity; every reply is turned into a message for mHandler.
 */
package com.renvarel.piaoshu.manage.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.AppManager;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.ClearEditTextView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * First registration screen: the user enters a phone number and confirms it before the number is
 * checked.
 */
@Deprecated
public class RegisterSmsActivity extends BaseActivity {

    private Context mContext;
    private ClearEditTextView phonEditText;
    private Button nextBtn;
    /**
     * Refreshed on every text change; the click listener and the dialog callback read it when they
     * run, not when they were set.
     */
    private String phoneNum;

    private Dialog loadingDialog;
    /**
     * EXIST, FAIL, RIGHT and FREQUENT are case labels in mHandler, so their values must differ or
     * the switch will not compile.
     */
    private final int EXIST = 1;
    private final int NETERROR = 2;
    private final int FAIL = 3;
    private final int RIGHT = 5;
    private final int FREQUENT = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        this.setContentLayout(R.layout.activity_register_sms);
        setTitle("注册漂书账号");
        mContext = this;
        init();
    }

    public void init() {
        phonEditText = (ClearEditTextView) findViewById(R.id.sms_phone_et);
        nextBtn = (Button) findViewById(R.id.sms_next_btn);
        // Starts unclickable because the field starts empty; onTextChanged switches it on and off
        // from then on.
        nextBtn.setClickable(false);

        // EditText输入框变化后触发TextWatcher方法
        phonEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 拿到输入的手机号
                phoneNum = phonEditText.getText().toString().trim();
                // 任意文字输入，改变nextBtn状态
                if (TextUtils.isEmpty(s)) {
                    nextBtn.setClickable(false);
                } else {
                    // Each non-empty change installs a fresh listener in place of the last one;
                    // all of them read the shared phoneNum field.
                    nextBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // 利用正则判断11位数字是否以 13，14，15，16，17，18，19开头
                            if (isMobileNO(phoneNum)) {
                                MessageDialog dialog = new MessageDialog(mContext);
                                dialog.setDialogMessage("我们将发送验证码短信到这个号码：+86 " + splitPhoneNum(phoneNum)); // 格式拆分手机号码
                                dialog.setDialogTitle("确认手机号码");
                                dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
                                    @Override
                                    public void onClick() {
                                        // Connectivity is checked only when the user confirms;
                                        // when offline, a toast is shown and no request is made.
                                        if (HttpUtil.isConnected(mContext)) {
                                            submitPhoneNum(phoneNum);
                                        } else {
                                            ToastUtil.showShort(mContext, "请检查网络连接");
                                        }
                                    }
                                });

                                dialog.showDialog();
                            } else {
                                Toast.makeText(mContext, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    nextBtn.setClickable(true);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    };

    /**
     * Groups digits in fours from the right, working on the reversed text. With 11 digits,
     * "13812345678" reversed is "87654321831". A space goes in at 4, then at 9 (the step of 5
     * allows for the space just added), and reversing again gives "138 1234 5678". The loop bound
     * is the original length, so no space lands at the end.
     */
    private String splitPhoneNum(String phone) {
        StringBuilder builder = new StringBuilder(phone);
        builder.reverse();
        int len = builder.length();
        for (int i = 4; i < len; i += 5) {
            builder.insert(i, ' ');
        }
        builder.reverse();
        return builder.toString();
    }

    // 利用正则判断11位数字是否以 13，14，15，16，17，18，19开头
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        // Pattern.matches must match the whole string, so 12 digits, spaces or a leading +86 all
        // fail.
        return Pattern.matches("[1][3456789]\\d{9}", mobiles);

    }

    /**
     * 验证手机号码是否已注册
     */
    private void submitPhoneNum(String phoneNum) {
        final String[] paramNames = { "user_no" };
        final String[] paramValues = { phoneNum };

        // mHandler dismisses this dialog for any message it receives.
        loadingDialog = CommonDialog.LoadingDialogWithLogo(mContext);
        loadingDialog.show();

        new Thread() {
            @Override
            public void run() {
                HttpUtil httpUtil = new HttpUtil();
                String result = httpUtil.requestByPostEncode(paramNames, paramValues, "http://api.bookdrift.example/app1/index.php/users_c/user_chkexsitV2");
                System.out.println("result >>>" + result);
                try {
                    // A reply that is not JSON or has no status field lands in the catch and shows
                    // the same failure toast as an unknown status.
                    String status = new JSONObject(result).getString("status");
                    if ("NOTEXIST".equals(status)) {
                        // 本地保存手机号
                        new UserInfoSharedPreferences(mContext).putUserInfoToLocalPreference("21F76EoHv5tKWSMW", phoneNum);

                        mHandler.sendEmptyMessage(RIGHT);// 手机号未注册
                    } else if ("EXIST".equals(status)) {
                        mHandler.sendEmptyMessage(EXIST);
                    } else if ("TOO_MANY".equals(status)) {
                        mHandler.sendEmptyMessage(FREQUENT);
                    } else {
                        mHandler.sendEmptyMessage(FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(FAIL);
                }
            }
        }.start();
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Every reply dismisses the loading dialog before its case runs.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            Intent intent = null;
            switch (msg.what) {
            case EXIST:
                ToastUtil.showShort(mContext, "该手机号已注册");
                break;
            case FAIL:
                ToastUtil.showShort(mContext, "请求验证码失败");
                break;
            case FREQUENT:
                ToastUtil.showShort(RegisterSmsActivity.this, "您的操作过于频繁，请一分钟后重试");
                break;
            case RIGHT: // 发送短信成功
                ToastUtil.showShort(RegisterSmsActivity.this, "验证码已发送");
                // finish() does not stop the rest of this case, so the next screen still starts
                // after this one is closed.
                finish();
                intent = new Intent(mContext, RegisterIdentifyNumActivity.class);
                startActivity(intent);
                break;
            }
        };

    };

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart comes before onResume, and the same page name is passed to onPageEnd in
        // onPause.
        MobclickAgent.onPageStart("SplashScreen"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
        MobclickAgent.onPause(this);
    }

}
