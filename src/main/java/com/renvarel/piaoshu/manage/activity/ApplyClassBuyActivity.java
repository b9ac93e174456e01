/*
 * Collects the details for an application: grade, institute, major and class, picked in that order
 * through a ChooseFragment dialog, plus one of three identity buttons. It submits them with
 * ApplyClassbuyTask. Each pick sets its label and clears the labels, flags and tags of every later
 * step, so changing an earlier choice forces the later ones to be chosen again. The four
 * is…Selected flags gate the submit. The selectTag array, passed to each dialog, decides which
 * step a dialog opens at.
 */
package com.renvarel.piaoshu.manage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.ChooseFragment;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.manage.thread.ApplyClassbuyTask;

public class ApplyClassBuyActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_grade;
	private LinearLayout ll_select_grade;
	private LinearLayout ll_select_intitute;
	private TextView tv_institute;
	private LinearLayout ll_select_major;
	private TextView tv_major;
	private TextView tv_class;
	private LinearLayout ll_select_class;
	private TextView btn_identity1;
	private TextView btn_identity2;
	private TextView btn_identity3;

	/**
	 * Whether each of the four steps holds a current choice; submit sends the task only when all
	 * four are true.
	 */
	private boolean isGradeSelected;
	private boolean isInstituteSelected;
	private boolean isMajorSelected;


	private boolean isClassSelected;

	private String select_grade;
	private String select_institute_sn;
	private String select_major_sn;

	private String select_institute;
	private String select_major;
	private String select_class;

	/**
	 * Index into identities of the selected identity button. It starts at 0, matching the button
	 * selected in initView.
	 */
	private int mSelect;
	private int lastSelect;
	private Button btn_apply_commit;
	/**
	 * Per-step tags in the order grade, institute, major, class, matching the dialog's type values
	 * 0 to 3. They are passed to ChooseFragment and read by correctChooseType; onChoose clears
	 * every tag after the chosen step.
	 */
	private boolean[] selectTag = new boolean[4];

	private TextView[] identities = new TextView[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_apply_class_buy);
		setTitle("开通申请");
		initView();
	}

	private void initView() {

		tv_grade = (TextView) findViewById(R.id.tv_grade);
		ll_select_grade = (LinearLayout) findViewById(R.id.ll_select_grade);
		ll_select_intitute = (LinearLayout) findViewById(R.id.ll_select_intitute);
		tv_institute = (TextView) findViewById(R.id.tv_institute);
		tv_major = (TextView) findViewById(R.id.tv_major);
		ll_select_major = (LinearLayout) findViewById(R.id.ll_select_major);
		tv_class = (TextView) findViewById(R.id.tv_class);
		ll_select_class = (LinearLayout) findViewById(R.id.ll_select_class);
		btn_identity1 = (TextView) findViewById(R.id.btn_identity1);
		btn_identity2 = (TextView) findViewById(R.id.btn_identity2);
		btn_identity3 = (TextView) findViewById(R.id.btn_identity3);

		btn_apply_commit = (Button) findViewById(R.id.btn_apply_commit);

		identities[0] = btn_identity1;
		identities[1] = btn_identity2;
		identities[2] = btn_identity3;
		// The first identity starts selected so that the default mSelect of 0 agrees with what the
		// screen shows.
		identities[0].setSelected(true);
		btn_identity1.setOnClickListener(this);
		btn_identity2.setOnClickListener(this);
		btn_identity3.setOnClickListener(this);
		ll_select_grade.setOnClickListener(this);
		ll_select_intitute.setOnClickListener(this);
		ll_select_major.setOnClickListener(this);
		ll_select_class.setOnClickListener(this);
		btn_apply_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_identity1:
			// Each identity button deselects the previous choice before selecting itself, so
			// exactly one of the three stays selected.
			lastSelect = mSelect;
			identities[lastSelect].setSelected(false);
			mSelect = 0;
			identities[mSelect].setSelected(true);
			break;
		case R.id.btn_identity2:
			lastSelect = mSelect;
			identities[lastSelect].setSelected(false);
			mSelect = 1;
			identities[mSelect].setSelected(true);
			break;
		case R.id.btn_identity3:
			lastSelect = mSelect;
			identities[lastSelect].setSelected(false);
			mSelect = 2;
			identities[mSelect].setSelected(true);
			break;
		case R.id.btn_apply_commit:

			// The identity sent is the trimmed visible text of the selected button.
			String identity = identities[mSelect].getText().toString().trim();

			// If any of the four steps is unset, a toast blocks the submit. Otherwise the task
			// gets the HX user id followed by the grade, institute, major and class names and the
			// identity.
			if (!isMajorSelected | !isClassSelected | !isGradeSelected
					| !isInstituteSelected) {

				ToastUtil.showShort(this, "你还有个人信息未选择");
			} else {
				ApplyClassbuyTask task = new ApplyClassbuyTask(this);
				task.execute(HXSDKHelper.getInstance().getHXId(), select_grade,
						select_institute, select_major, select_class, identity);
			}
			break;
		case R.id.ll_select_grade:
			// A tap on any step opens the dialog at the first step whose tag is false, so steps
			// cannot be skipped. For example, tapping class with tags [true, false, false, false]
			// opens the institute step.
			showChooseFragment(correctChooseType(0));
			break;
		case R.id.ll_select_intitute:

			showChooseFragment(correctChooseType(1));

			break;
		case R.id.ll_select_major:

			showChooseFragment(correctChooseType(2));

			break;
		case R.id.ll_select_class:
			showChooseFragment(correctChooseType(3));

			break;
		default:
			break;
		}

	}

	/**
	 * Returns the index of the first false tag, or end when all four tags are true.
	 */
	private int correctChooseType(int end) {

		for (int i = 0; i < selectTag.length; i++) {
			if (!selectTag[i]) {

				return i;
			}
		}

		return end;
	}

	private void showChooseFragment(int type) {

		ChooseFragment chooseFragment = new ChooseFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("choose_type", type);
		bundle.putBooleanArray("select_tag", selectTag);
		// The institute name is added to the dialog's arguments only while an institute choice is
		// current.
		if (isInstituteSelected) {
			bundle.putString("institute", select_institute);
		}
		chooseFragment.setArguments(bundle);
		chooseFragment.setOnChooseListenner(new ChooseFragment.OnChooseListenner() {

			@Override
			public void onChoose(String target, int type, String sn) {
				switch (type) {
				case 0:
					select_grade = target;
					tv_grade.setText(target);

					tv_institute.setText("请选择");
					tv_major.setText("请选择");
					tv_class.setText("请选择");

					isGradeSelected = true;
					isInstituteSelected = false;
					isMajorSelected = false;
					isClassSelected = false;

					break;
				case 1:
					select_institute = target;
					tv_institute.setText(target);

					tv_major.setText("请选择");
					tv_class.setText("请选择");

					isInstituteSelected = true;
					isMajorSelected = false;
					isClassSelected = false;

					select_institute_sn = sn;
					break;
				case 2:
					select_major = target;
					tv_major.setText(target);
					tv_class.setText("请选择");

					isMajorSelected = true;
					isClassSelected = false;

					select_major_sn = sn;
					break;
				case 3:
					select_class = target;
					tv_class.setText(target);

					isClassSelected = true;
					break;
				default:
					break;
				}

				// Example: picking an institute (type 1) clears tags 2 and 3, so no later tap can
				// open the class step until a major is chosen again.
				for (int i = type + 1; i < 4; i++) {
					selectTag[i] = false;
				}
			}
		});
		chooseFragment.show(getSupportFragmentManager(), "ChooseFragment");

	}

}
