/*
 * Form for adding or editing one delivery address, chosen by the "action" extra. In edit mode the
 * form is filled from the Serializable "distribution" extra, and "position" marks the entry's
 * index. Otherwise the campus comes from the application's user info and the phone from the
 * session. On commit with a non-empty address note, it reads the whole list from the per-phone
 * file, replaces or appends the entry, writes the list back and closes. The choose screen then
 * reloads that file in its onResume.
 */
package com.renvarel.piaoshu.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import unnamed.UserInfo;
import unnamed.CacheDirs;
import unnamed.UserSession;
import unnamed.Distribution;
import unnamed.ObjectFileStore;

public class BookAddrEditActivity extends Activity implements View.OnClickListener {

	Button commitButton;

	View backButton;

	TextView telephoneView;

	EditText campusEdit;

	EditText addrNoteEdit;

	int position;

	/**
	 * Either "edit", "add" or anything else; only the first two change the stored list.
	 */
	String action;

	Distribution editingDistribution;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_addr_edit_aty);
		initViews();
		initData();
	}

	private void initViews() {
		backButton = findViewById(R.id.ibtn_title_bar_back);
		addrNoteEdit = (EditText) findViewById(R.id.et_book_addr_edit_addrnote);
		telephoneView = (TextView) findViewById(R.id.tv_book_addr_to_telephone);
		campusEdit = (EditText) findViewById(R.id.tv_book_addr_edit_to_campus);
		commitButton = (Button) findViewById(R.id.btn_book_addr_edit_commit);
	}

	private void initData() {
		Intent intent = getIntent();
		action = intent.getStringExtra("action");
		if ("edit".equals(action)) {
			editingDistribution = (Distribution) intent
					.getSerializableExtra("distribution");
			// Index into the stored list of the entry being edited; it defaults to 0 when the
			// extra is missing.
			position = intent.getIntExtra("position", 0);
			fillForm(editingDistribution);
		} else {
			UserInfo user = PiaoshuApplication
					.getInstance().getUserInfo();
			campusEdit.setText(user.getCampus());
			// Puts the cursor after the prefilled campus text.
			campusEdit.setSelection(campusEdit.getText().length());
			telephoneView.setText(UserSession.getInstance()
					.getPhone());
		}

		backButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}

	/**
	 * A null distribution leaves every field as the layout set it.
	 */
	private void fillForm(Distribution distribution) {
		if (distribution != null) {
			addrNoteEdit.setText(distribution.addrNote);
			campusEdit.setText(distribution.campus);
			telephoneView.setText(distribution.telephone);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:
			BookAddrEditActivity.this.finish();
			break;
		case R.id.btn_book_addr_edit_commit:
			String campus;
			String telephone;
			String addrNote;
			campus = campusEdit.getText().toString();
			// The telephone comes from a TextView, so the user cannot change it on this form.
			telephone = telephoneView.getText().toString();
			addrNote = addrNoteEdit.getText().toString();
			// 保存配送地址到文件
			if (!addrNote.equals("")) {
				// Reached only when the address note is non-empty; an empty note leaves the screen
				// open and writes nothing.
				String dir = CacheDirs.getPath(
						BookAddrEditActivity.this, "book");
				File bookDir = new File(dir);
				if (!bookDir.exists()) {
					bookDir.mkdirs();
				}

				// Same per-phone path as BookAddrChooseActivity uses, so both screens share one
				// list.
				File distributionFile = new File(dir, UserSession
						.getInstance().getPhone()
						+ "distribution");
				if (!distributionFile.exists()) {
					ArrayList<Distribution> list = new ArrayList<Distribution>();
					ObjectFileStore.write(distributionFile, list);
				}
				Distribution distribution = new Distribution();
				distribution.telephone = telephone;
				distribution.campus = campus;
				distribution.addrNote = addrNote;
				ArrayList<Distribution> tempDistributions = (ArrayList<Distribution>) ObjectFileStore
						.read(distributionFile);
				// Edit overwrites the entry at position, e.g. position 2 in a three-entry list
				// replaces the last one; add appends to the end.
				if ("edit".equals(action)) {
					tempDistributions.set(position, distribution);
				} else {
					if ("add".equals(action)) {
						tempDistributions.add(distribution);
					}
				}
				// The list is written and the screen closes for any action value, even when the
				// list was left unchanged.
				ObjectFileStore.write(distributionFile,
						tempDistributions);
				BookAddrEditActivity.this.finish();
			}

			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
