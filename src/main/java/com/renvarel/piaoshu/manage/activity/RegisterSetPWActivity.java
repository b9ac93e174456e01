/*
 * Runs the password-and-nickname step of registration. It checks the input on the UI thread and
 * saves the nickname and password to user-info preferences. A worker thread then posts the stored
 * UserInfo to the registration service. On a RIGHT status it saves profile fields from the reply
 * and starts a nested thread that logs in with the stored phone number and password, then hands
 * off to LoginCommitThread. Results come back to the UI thread as messages to mHandler, which
 * shows toasts, finishes this screen or opens MainActivity.
 */
package com.renvarel.piaoshu.manage.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.common.AppManager;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.util.UtilConstant;
import com.renvarel.piaoshu.manage.thread.LoginCommitThread;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the user enters a nickname and password and confirms the password; tapping confirm
 * registers the account and then logs in automatically.
 */
@Deprecated
public class RegisterSetPWActivity extends BaseActivity implements View.OnClickListener {

    private EditText nicknameEt ;
    private EditText passwordEt ;
    private EditText passwordConfirmEt ;
    /**
     * Holds this activity; the worker threads and mHandler use it as their Context.
     */
    private Context mContext ;
    /**
     * Created again on each valid submit; only mHandler dismisses it, on any message other than
     * REGISTERSUCCESS.
     */
    private Dialog loadingDialog;
    /**
     * EXIST is a case label in mHandler's switch, so its value must differ from 101, 104, 105 and
     * UtilConstant.INTERNET_ERROR or the switch will not compile.
     */
    private final int EXIST = 1;
    /**
     * Checked before the switch, so any other code given this value would be caught by the success
     * branch and never reach its case.
     */
    private final int REGISTERSUCCESS = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with AppManager; mHandler calls AppManager's finishAllActivity after a login
        // succeeds.
        AppManager.getAppManager().addActivity(this);
        this.setContentLayout(R.layout.activity_register_set_pw_username);
        mContext = this ;
        setTitle("注册漂书账号");
        // Runs after setContentLayout because init looks up its views in that layout.
        init() ;
    }

    private void init(){

       nicknameEt = (EditText) findViewById(R.id.register_username_et);
       passwordEt = (EditText) findViewById(R.id.register_password_et);
       passwordConfirmEt = (EditText) findViewById(R.id.register_password_confirm_et);
       Button confirmBtn = (Button) findViewById(R.id.register_confirm_pw_username_btn);
       // Only the confirm button gets a listener; the activity itself is that listener, and
       // onClick tells views apart by id.
       confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.register_confirm_pw_username_btn:
            // Every field is trimmed, so input made only of spaces counts as empty, and the length
            // check uses the trimmed text: "  abc12 " becomes "abc12", which is 5 characters and
            // fails the 6-character minimum.
            String passwordStr = passwordEt.getText().toString().trim();
            String passwordConfirmStr = passwordConfirmEt.getText().toString().trim();
            String nicknameStr = nicknameEt.getText().toString().trim();
            // The checks run in order: nickname empty, password empty, password shorter than 6,
            // confirmation empty, mismatch. The first failure shows its toast, and nothing is
            // saved or sent.
            if(nicknameStr.length()==0){
                Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_SHORT).show();
            }else if(passwordStr.length()==0){
                Toast.makeText(mContext, "密码设置能为空或空格",Toast.LENGTH_SHORT).show();
            }else if(passwordStr.length()<6){
                ToastUtil.showShort(mContext, "密码不能少于6位");
            }else if(passwordConfirmStr.length()==0){
                Toast.makeText(mContext, "确认密码不能为空", Toast.LENGTH_SHORT).show();
            }else if(!passwordStr.equals(passwordConfirmStr)){
                Toast.makeText(mContext, "密码跟确认密码不相同", Toast.LENGTH_SHORT).show();
            }else {
                loadingDialog = CommonDialog.LoadingDialogWithLogo(mContext);
                loadingDialog.show();

                //本地保存密码和昵称
                UserInfoSharedPreferences preferences = new UserInfoSharedPreferences(mContext) ;
                // The worker thread builds its request from getUserEntityFromLocalPreference
                // rather than from these strings, and the later login reads the password back from
                // key fjad5lkfjaa, so both values are saved before the thread starts.
                preferences.putUserInfoToLocalPreference("fjad5lkfjaa", passwordStr);
                preferences.putUserInfoToLocalPreference("Z75eK3Adpm", nicknameStr) ;

                //提交注册信息，成功后自动登录
                new Thread(){
                    @Override
                    public void run() {
                        UserInfo userInfo = new UserInfoSharedPreferences(mContext).getUserEntityFromLocalPreference() ;
                        // paramName and paramValue are parallel arrays: the name at each index is
                        // sent with the value at the same index. A new field must go in at the
                        // same position in both. Note that school_district is paired with
                        // getSchool().
                        String[] paramName = new String[]{"user_no","user_psw","user_nickname","sa_id",
                                "school_sn","institute_sn","major_sn","school_district","institute",
                                "major","grade"};
                        String[] paramValue = new String[]{userInfo.getUserNo(),
                                userInfo.getAppPwd(),
                                userInfo.getNickName(),
                                userInfo.getSaId(),
                                userInfo.getSchoolSn(),
                                userInfo.getInstituteSn(),
                                userInfo.getMajorSn(),
                                userInfo.getSchool(),
                                userInfo.getInstitute(),
                                userInfo.getMajor(),
                                userInfo.getGrade()} ;
                        HttpUtil httpUtil = new HttpUtil() ;
                        // A blocking POST on this worker thread; the reply is parsed as JSON
                        // below.
                        String result = httpUtil.requestByPostEncode(paramName, paramValue, "https://api.bookdrift.example/app1/index.php/users_c/user_regist") ;
                        try {
                            JSONObject jsonObject = new JSONObject(result) ;
                            // RIGHT leads to the success path and EXIST sends EXIST. Any other
                            // status, or a reply that fails to parse, sends INTERNET_ERROR.
                            String status = jsonObject.getString("status") ;
                            if(status.equals("RIGHT")){
                                // Sent before the reply fields are saved and before the login
                                // starts. The handler only toasts for it and leaves the loading
                                // dialog up through the auto-login.
                                mHandler.sendEmptyMessage(REGISTERSUCCESS);
                                UserInfoSharedPreferences preferences = new UserInfoSharedPreferences(mContext);
                                // getString throws JSONException if any of these keys is missing.
                                // The catch below then sends INTERNET_ERROR after REGISTERSUCCESS
                                // has already gone out, and the auto-login never starts.
                                preferences.putUserInfoToLocalPreference("Pu0H5z3tkf", jsonObject.getString("gender"));
                                preferences.putUserInfoToLocalPreference("fg4dhfgj96r", jsonObject.getString("user_avatar"));
                                preferences.putUserInfoToLocalPreference("Dgjq156jig", jsonObject.getString("user_province"));
                                preferences.putUserInfoToLocalPreference("f1a5a4DhEg86", jsonObject.getString("user_city"));
                                preferences.putUserInfoToLocalPreference("s0GF8NNFYp", jsonObject.getString("is_certificated"));

                                //注册成功后直接执行自动登录
                                new Thread(){//开启线程进行登录请求
                                    @Override
                                    public void run() {
                                        UserInfoSharedPreferences preferences = new UserInfoSharedPreferences(mContext) ;
                                        String[] paramName = new String[]{"user_no","user_psw"} ;
                                        // user_no is read from key 21F76EoHv5tKWSMW, where
                                        // RegisterSmsActivity stores the phone number, and
                                        // user_psw from the key saved in onClick. An absent key
                                        // yields "".
                                        String[] paramValue = new String[]{preferences.getUserInfoFromLocalPreference("21F76EoHv5tKWSMW",""),
                                                preferences.getUserInfoFromLocalPreference("fjad5lkfjaa","")} ;
                                        HttpUtil httputil = new HttpUtil() ;
                                        String result = httputil.requestByPostEncode(paramName, paramValue, "https://api.bookdrift.example/app1/index.php/users_c/user_loginV3") ;
                                        try {
                                            JSONObject jsonObject = new JSONObject(result) ;
                                            String status = jsonObject.getString("status") ;
                                            if(status.equals("RIGHT")){
                                                // The user name comes from the UserInfo captured by
                                                // the outer thread, not from the preference read
                                                // just above.
                                                PiaoshuApplication.getInstance().setUserName(userInfo.getUserNo());

                                                // The thread receives mHandler, so the messages it
                                                // sends arrive in the handler below.
                                                LoginCommitThread commitThread = new LoginCommitThread(mContext, mHandler, preferences.getUserInfoFromLocalPreference("21F76EoHv5tKWSMW", ""), preferences.getUserInfoFromLocalPreference("fjad5lkfjaa", ""), true, true) ;
                                                commitThread.start();
                                            }else {
                                                // A login status other than RIGHT is reported as a
                                                // network error, which also dismisses the dialog.
                                                mHandler.sendEmptyMessage(UtilConstant.INTERNET_ERROR);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            mHandler.sendEmptyMessage(UtilConstant.INTERNET_ERROR);
                                        }
                                    }
                                }.start();

                            }else if (status.equals("EXIST")){
                                mHandler.sendEmptyMessage(EXIST);
                            }else {
                                mHandler.sendEmptyMessage(UtilConstant.INTERNET_ERROR);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(UtilConstant.INTERNET_ERROR);
                        }
                    }
                }.start();
            }
            break;

        default:
            break;
        }
    }
    
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can touch the dialog and start activities.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Register success only shows a toast and keeps the dialog showing, because the login
            // still runs; every other code dismisses it first.
            if (msg.what == REGISTERSUCCESS) {
                ToastUtil.showShort(mContext, "注册成功，正在自动登录...");
            } else {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                switch (msg.what) {
                
                case 101: // 登录成功
                    startActivity(new Intent(RegisterSetPWActivity.this, MainActivity.class));
                    // MainActivity is started first, and then AppManager's finishAllActivity is
                    // called.
                    AppManager.getAppManager().finishAllActivity();
                    break;
                case 105: // 用户名不存在
                     Toast.makeText(RegisterSetPWActivity.this,
                     "用户不存在", Toast.LENGTH_SHORT).show();
                     break;
                case EXIST:
                    ToastUtil.showShort(mContext, "该手机号已注册");
                    // An already-registered number ends this screen after the toast.
                    finish() ;
                    break;

                case 104: // 密码错误
                     Toast.makeText(RegisterSetPWActivity.this, "密码错误",
                     Toast.LENGTH_SHORT).show();
                     break;

                case UtilConstant.INTERNET_ERROR: // 网络错误
                     Toast.makeText(RegisterSetPWActivity.this, "亲,网络不给力哦,请检查网络设置或稍后再试",
                     Toast.LENGTH_SHORT).show();
                     break;
                default:
                     break;
                }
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
