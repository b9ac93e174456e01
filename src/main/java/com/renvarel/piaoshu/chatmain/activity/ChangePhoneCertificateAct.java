/*
 * Collects a new phone number and a verification code, and enables the bind button only while both
 * fields have text. EditTextCheckUtil reports this through onAllTextNotEmpty and onHasTextEmpty.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.util.EditTextCheckUtil;

import java.util.ArrayList;
import java.util.List;

public class ChangePhoneCertificateAct extends com.renvarel.piaoshu.common.BaseActivity implements View.OnClickListener, EditTextCheckUtil.EditTextChangeListener {

    private EditText new_number;
    private EditText verification_code;
    private Button bn_get_code;
    private Button btn_bound;
    private LinearLayout activity_change_phone_certificate;

    private List<EditText> editTexts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_change_phone_certificate);
        setTitle("解绑手机号");
        initView();
    }

    private void initView() {
        new_number = (EditText)findViewById(R.id.new_number);
        verification_code = (EditText)findViewById(R.id.verification_code);
        bn_get_code = (Button)findViewById(R.id.bn_get_code);
        btn_bound= (Button)findViewById(R.id.btn_bound);
        activity_change_phone_certificate = (LinearLayout)findViewById(R.id.activity_change_phone_certificate);

        // Both fields must be added before addAllEditText, because the util receives the list at
        // that call.
        editTexts.add(new_number);
        editTexts.add(verification_code);
        EditTextCheckUtil util = new EditTextCheckUtil();
        util.setEditTextChangeListener(this);
        util.addAllEditText(editTexts);

        // Both buttons route to onClick, which switches on the view id.
        bn_get_code.setOnClickListener(this);
        btn_bound.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onAllTextNotEmpty() {
        // Called when every watched field is non-empty; onHasTextEmpty reverses it as soon as one
        // field is cleared.
        btn_bound.setEnabled(true);
    }

    @Override
    public void onHasTextEmpty() {
        btn_bound.setEnabled(false);
    }
}
