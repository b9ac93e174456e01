/*
 * Shows the unbind-phone form and keeps its commit button enabled only while every watched field
 * has text. EditTextCheckUtil reports this through the onAllTextNotEmpty and onHasTextEmpty
 * callbacks. Which fields are watched depends on isVerified: when it is false, the student-number
 * row is hidden and dropped from the list, and the password hint changes. Commit opens
 * ChangePhoneCertificateAct with no extras.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.util.EditTextCheckUtil;

import java.util.ArrayList;
import java.util.List;

public class ChangePhoneActivity extends com.renvarel.piaoshu.common.BaseActivity implements View.OnClickListener, EditTextCheckUtil.EditTextChangeListener {

    private EditText change_phone_number;
    private EditText change_phone_studengt_number;
    private EditText change_phone_psw;
    private Button btn_change_number_commit;
    /**
     * Read only in initView, where it decides whether the student-number field is shown and
     * checked.
     */
    private boolean isVerified = false;//-----------判断是否通过学生认证----------------
    private LinearLayout ll_student_number;
    private List<EditText> editTexts = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_change_phone);
        initView();
        setTitle("解绑手机号");

    }

    private void initView() {
        change_phone_number = (EditText) findViewById(R.id.change_phone_number);
        change_phone_studengt_number = (EditText) findViewById(R.id.change_phone_studengt_number);
        change_phone_psw = (EditText) findViewById(R.id.change_phone_psw);
        btn_change_number_commit = (Button) findViewById(R.id.btn_change_number_commit);
        btn_change_number_commit.setOnClickListener(this);

        ll_student_number = (LinearLayout) findViewById(R.id.ll_student_number);

        //----------判断是否通过学生认证，来确定是否学号编辑框显示
        editTexts.add(change_phone_number);
        editTexts.add(change_phone_studengt_number);
        editTexts.add(change_phone_psw);
        if (!isVerified) {
            ll_student_number.setVisibility(View.GONE);
            editTexts.remove(change_phone_studengt_number);
            change_phone_psw.setHint("请输入软件密码");
        }
        else {
            ll_student_number.setVisibility(View.VISIBLE);
        }

        // The util reports through the two listener methods below. While isVerified is false, it
        // watches two fields: the phone number and the password.
        EditTextCheckUtil util = new EditTextCheckUtil();
        util.setEditTextChangeListener(this);
        util.addAllEditText(editTexts);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_number_commit:
                // No field values are passed, so the next screen starts with no extras.
                startActivity(new Intent(this,ChangePhoneCertificateAct.class));
                break;
        }
    }

    @Override
    public void onAllTextNotEmpty() {
        btn_change_number_commit.setEnabled(true);
    }

    @Override
    public void onHasTextEmpty() {

        btn_change_number_commit.setEnabled(false);
    }
}
