/*
 * Registers a new account from a phone number, an SMS code and a password. A code request checks
 * the number, shows a progress dialog and starts GetMessageThread with the shared handler. When
 * the handler gets 1001 it starts a 60-second countdown that keeps the resend button unclickable.
 * Registering checks the form, then RigsterAccountTask posts it together with school identifiers
 * taken from the launching intent. On success the task stores the returned profile in preferences
 * and starts LoginCommitThread with the same handler. That handler's code 101 opens MainActivity
 * and closes every activity tracked by AppManager.
 */
package com.renvarel.piaoshu.manage.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.chatmain.activity.WebViewActivity;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.AppManager;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.util.UtilConstant;
import com.renvarel.piaoshu.manage.thread.GetMessageThread;
import com.renvarel.piaoshu.manage.thread.LoginCommitThread;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSRegisterActiity extends BaseActivity implements View.OnClickListener {



    private Button btn_register;
    /**
     * True while the password field shows plain text; show_psw clicks flip it and swap the
     * transformation method.
     */
    private boolean isShow;
    private final int EXIST = 1;
    private final int REGISTERSUCCESS = 2;
    /**
     * Created fresh by senCode for each code request; the handler dismisses it before acting on
     * any message.
     */
    private ProgressDialog dialog;


    private EditText edit_phone, edit_code, edit_psw;

    private TextView btn_code,school;
    private ImageView show_psw;
    private TextView user_contract;
    private CheckBox check_contract;
    /**
     * Built once in initView, started only after a 1001 reply and cancelled in onDestroy.
     */
    CountDownTimer timer;

    /**
     * Shared by GetMessageThread and LoginCommitThread, which both receive this handler. 101, 104
     * and 105 are login outcomes, and 1001 to 1004 are outcomes of the code request. Any other
     * code only dismisses the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed first so every outcome, including unknown codes, clears the spinner.
            dialog.dismiss();
            switch (msg.what) {
                case 101:
                    startActivity(new Intent(SMSRegisterActiity.this, MainActivity.class));
                    // This activity registered itself with AppManager in onCreate, so it closes
                    // too and Back cannot return to the registration form.
                    AppManager.getAppManager().finishAllActivity();
                    break;
                case 104:
                    Toast.makeText(SMSRegisterActiity.this, "密码错误", Toast.LENGTH_SHORT).show();
                    break;
                case 105:
                    Toast.makeText(SMSRegisterActiity.this, "用户不存在", Toast.LENGTH_SHORT).show();
                    break;
                case UtilConstant.INTERNET_ERROR:
                    ToastUtil.showShort(SMSRegisterActiity.this, "亲,网络不给力哦,请检查网络设置或稍后再试");
                    break;
                case 1001:
                    ToastUtil.showShort(SMSRegisterActiity.this, "验证码已发送");
                    // The countdown starts only on a confirmed send, so a failed or refused
                    // request leaves the code button clickable.
                    startCountTime();
                    break;
                case 1002:
                    ToastUtil.showShort(SMSRegisterActiity.this, "该手机号已注册");
                    break;
                case 1003:
                    ToastUtil.showShort(SMSRegisterActiity.this, "你的操作过于频繁，请一分钟后重试");
                    break;
                case 1004:
                    ToastUtil.showShort(SMSRegisterActiity.this, "验证码发送失败");
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Starts the countdown prepared in initView; its onTick and onFinish callbacks then drive the
     * code button's label and clickability.
     */
    private void startCountTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                timer.start();
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration with AppManager lets the login-success branch finish this screen along with
        // the rest.
        AppManager.getAppManager().addActivity(this);
        setContentLayout(R.layout.activity_smsregister_actiity);
        setTitle("注册");
        initView();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching the code button after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        school = (TextView) findViewById(R.id.school);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_code = (EditText) findViewById(R.id.edit_code);
        btn_code = (TextView) findViewById(R.id.btn_code);
        edit_psw = (EditText) findViewById(R.id.edit_psw);
        show_psw = (ImageView) findViewById(R.id.show_psw);
        user_contract = (TextView) findViewById(R.id.user_contract);
        btn_register = (Button) findViewById(R.id.btn_register);
        check_contract = (CheckBox) findViewById(R.id.check_contract);
        btn_register.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        show_psw.setOnClickListener(this);
        user_contract.setOnClickListener(this);
        // The school name is read from local preferences and only its characters are coloured
        // blue, so the appended suffix keeps the default colour.
        String user_school = new UserInfoSharedPreferences(this).getUserInfoFromLocalPreference("mDLoTeiZHz", "");
        SpannableStringBuilder string = new SpannableStringBuilder(user_school + "的小伙伴");
        string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, user_school.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        school.setText(string);


        // Sixty seconds with one tick per second. A tick at 42300 ms left shows 42 seconds,
        // because integer division drops the remainder. onFinish restores a resend label and makes
        // the button clickable again.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_code.setText("(" + Long.toString(millisUntilFinished / 1000) + "秒)后重试");
                btn_code.setClickable(false);
            }

            @Override
            public void onFinish() {
                btn_code.setText("重发");
                btn_code.setClickable(true);
            }
        };

    }

    private void senCode(String phone) {
        // Assigned to the field the handler later dismisses.
        dialog = new ProgressDialog(this);
        dialog.show();
        new GetMessageThread(handler, this, phone).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code:
                // The trimmed number must pass isMobileNO before any request is sent.
                String phone = edit_phone.getText().toString().trim();
                if (isMobileNO(phone)) {
                    senCode(phone);
                } else {
                    ToastUtil.showShort(SMSRegisterActiity.this, "请输入正确的手机号码");
                }
                break;
            case R.id.show_psw:
                if (!isShow) {
                    // HideReturnsTransformationMethod shows the text as typed; the selected state
                    // lets the eye icon reflect the mode.
                    edit_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    show_psw.setSelected(true);
                    isShow = true;
                } else {
                    edit_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    show_psw.setSelected(false);
                    isShow = false;
                }
                break;

            case R.id.user_contract:
                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("content", "http://books-app.example/app1/web/app_protocol.html");
                startActivity(intent1);
                break;
            // The checks run in order: an empty field, then the unticked agreement, then a short
            // password. The first failure shows its toast and returns. The three school values
            // come from extras of the launching intent and are not checked here.
            case R.id.btn_register:
                String user_no = edit_phone.getText().toString().trim();
                String code = edit_code.getText().toString().trim();

                String psw = edit_psw.getText().toString().trim();
                Intent intent = getIntent();
                String sa_id = intent.getStringExtra("SAID");
                String school_sn = intent.getStringExtra("SCHOOL_SN");
                String school_district = intent.getStringExtra("school");

                if (checkEditHasEmpty()) {
                    ToastUtil.showShort(this, "请填入所有信息");
                    return;
                }
                if (!check_contract.isChecked()) {
                    ToastUtil.showShort(this, "注册前需同意用户使用协议");
                    return;
                }
                // The length is measured after trimming, so "12345 " counts as 5 characters and is
                // rejected.
                if (psw.length() < 6) {
                    ToastUtil.showShort(this, "密码不得少于6位");
                    return;
                }

                RigsterAccountTask task = new RigsterAccountTask(SMSRegisterActiity.this, handler);
                // The argument order must match the indexes read in doInBackground: phone,
                // password, SAID, SCHOOL_SN, school, code.
                task.execute(user_no, psw, sa_id, school_sn, school_district, code);
        }
    }

    /**
     * 验证手机格式
     */
    public boolean isMobileNO(String mobiles) {
        String telRegex = "[1][3456789]\\d{9}";//"[1]"代表第1位为数字1，"[3456789]"代表第二位可以为3、4、5、6、7、8、9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // Null or empty input returns false before matches is called. matches needs the whole
        // string to fit, so "13812345678" passes while "12812345678" fails on the second digit and
        // a 12-digit string fails on length.
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

    private boolean checkEditHasEmpty() {
        // True if any field has no characters; this test uses the raw text, so a field holding
        // only spaces passes here.
        return TextUtils.isEmpty(edit_code.getText())
                || TextUtils.isEmpty(edit_phone.getText())
                || TextUtils.isEmpty(edit_psw.getText());
    }

    /**
     * A span that forwards clicks to a supplied listener and draws its text blue.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            // Delegates to the listener given at construction.
            mListener.onClick(v);

        }

        /**
         * 重写父类updateDrawState方法，设置字体颜色
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // Overridden without calling super, so the library's default underline and link colour
            // are not applied.
            ds.setColor(getResources().getColor(R.color.blue));

        }
    }

    /**
     * 注册功能
     */
    private class RigsterAccountTask extends AsyncTask<String, String, String> {

        private Context mContext;
        /**
         * Passed on to LoginCommitThread after a successful registration, so login results reach
         * the activity's handler.
         */
        private Handler mHandler;

        /**
         * Separate from the activity's dialog field; only this task shows and dismisses it.
         */
        private ProgressDialog dialog;

        public RigsterAccountTask(Context context, Handler handler) {
            this.mContext = context;
            this.mHandler = handler;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(mContext);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The indexes mirror the order used in the execute call in onClick.
            String user_no = params[0];
            String user_psw = params[1];
            String sa_id = params[2];
            String school_sn = params[3];
            String school_district = params[4];
            String code_num = params[5];
            HttpUtil util = new HttpUtil();
            // Field names and values are parallel arrays, so each name pairs with the value at the
            // same index.
            return util.requestByPostEncode(new String[]{"user_no", "user_psw", "sa_id", "school_sn",
                            "school_district", "code_num"},
                    new String[]{user_no, user_psw, sa_id, school_sn, school_district, code_num},
                    "https://books-app.example/app1/index.php/users_c/user_registV2");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();

            // An empty reply or one without "status" returns with no message to the user.
            if ("".equals(s) || -1 == s.indexOf("status")) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(s);

                // On RIGHT the returned profile fields are saved under preference keys, and
                // getString throws if any of them is absent.
                if ("RIGHT".equals(jsonObject.getString("status"))) {

                    UserInfoSharedPreferences userInfoSharedPreferences = new UserInfoSharedPreferences(mContext);
                    userInfoSharedPreferences.putUserInfoToLocalPreference("21F76EoHv5tKWSMW", jsonObject.getString("user_no"));
                    userInfoSharedPreferences.putUserInfoToLocalPreference("fjad5lkfjaa", jsonObject.getString("user_psw"));
                    userInfoSharedPreferences.putUserInfoToLocalPreference("Z75eK3Adpm", jsonObject.getString("user_nickname"));
                    userInfoSharedPreferences.putUserInfoToLocalPreference("fg4dhfgj96r", jsonObject.getString("user_avatar"));
                    userInfoSharedPreferences.putUserInfoToLocalPreference("Pu0H5z3tkf", jsonObject.getString("gender"));
                    userInfoSharedPreferences.putUserInfoToLocalPreference("Dgjq156jig", jsonObject.getString("user_province"));
                    userInfoSharedPreferences.putUserInfoToLocalPreference("f1a5a4DhEg86", jsonObject.getString("user_city"));
                    userInfoSharedPreferences.putUserInfoToLocalPreference("s0GF8NNFYp", jsonObject.getString("is_certificated"));
                    ToastUtil.showShort(mContext, "注册成功！");

                    // The credentials just stored are read back and handed to LoginCommitThread,
                    // which signs the user in automatically.
                    new LoginCommitThread(mContext, mHandler, userInfoSharedPreferences.getUserInfoFromLocalPreference("21F76EoHv5tKWSMW", ""
                    ), userInfoSharedPreferences.getUserInfoFromLocalPreference("fjad5lkfjaa", ""), true, true).start();

                } else if ("EXIST".equals(jsonObject.getString("status"))) {
                    ToastUtil.showShort(mContext, "该手机号码已被注册过");
                } else if ("CODE_ERROR".equals(jsonObject.getString("status"))) {
                    ToastUtil.showShort(mContext, "验证码错误");
                } else if ("TIME_OUT".equals(jsonObject.getString("status"))) {
                    ToastUtil.showShort(mContext, "验证码超时，请重新获取");
                } else {
                    ToastUtil.showShort(mContext, "服务器错误");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showShort(mContext, "服务器错误");
            }
        }
    }


}
