/*
 * Lets the user add a delivery address or, when started with IS_MODIFY true, edit or delete the
 * Address passed under ORDER_ADDRESS. initData seeds the "save_address_preference" store, and that
 * store carries the dormitory choice between the picker and the submit step. Tapping the dormitory
 * row starts GetAddrOneRunnable on a worker thread, which reports back to the handler. On code 203
 * the handler opens ChooseDormitoryFragment and, when it closes, shows the stored address_one and
 * address_two pair. Submitting validates the form, then runs ModifyOrderAddrTask or
 * AddOrderAddrTask. Deleting runs DeleteAddressTask after the user confirms.
 */
package com.renvarel.piaoshu.manage.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.ChooseDormitoryFragment;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.PhoneNumUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.util.Util;
import com.renvarel.piaoshu.manage.domain.Address;
import com.renvarel.piaoshu.manage.thread.AddOrderAddrTask;
import com.renvarel.piaoshu.manage.thread.DeleteAddressTask;
import com.renvarel.piaoshu.manage.thread.GetAddrOneRunnable;
import com.renvarel.piaoshu.manage.thread.ModifyOrderAddrTask;

import java.util.ArrayList;

public class EditOrderAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText tv_user_name; // 收货人名字
	private EditText edt_user_phone; // 收货人手机
	private String phone_num;
	private TextView tv_user_school_district; // 校区
	private TextView tv_user_dormitory; // 宿舍地址
	private EditText edt_addr_three; // 详细地址
	private Button tv_address_commit; // 确定按钮

	private String uda_id;
	private Dialog mDl;
	private ImageView iv_clear_phone;

	/**
	 * Keys of the intent extras a caller uses to start this screen in edit mode with the address
	 * to edit.
	 */
	public final static String IS_MODIFY = "is_modify_address";
	public final static String ORDER_ADDRESS = "order_address";
	public static final int MODIFY_ADDRESS_RESULT_CODE = 333;
	public static final int ADD_ADDRESS_RESULT_CODE = 444;
	public static final int DELETE_ADDRESS_RESULT_CODE = 555;

	private boolean is_modify;
	private Address address;

	private String user_no;
	private String name;
	private String school_sn;
	private String school_district;

	private String address_one;
	private String address_two;
	private String dormitory_location;
	private String address_third;
	private Thread mGetAddressThread;
	/**
	 * Latest list received on code 203; it is cleared and refilled for each result, so repeated
	 * taps do not pile up entries.
	 */
	private ArrayList<String> list_addr_one = new ArrayList<String>();
	private SharedPreferences address_info;

	private ChooseDormitoryFragment chooseDormitoryFragment;

	/**
	 * Built with the no-argument constructor during activity creation, so it runs on the main
	 * thread, where the dialog, toast and fragment calls below are allowed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every reply from the worker, success or error, closes the loading dialog first.
			if (mDl != null && mDl.isShowing()) {
				mDl.dismiss();
			}
			switch (msg.what) {
			case 203:

				ArrayList<String> temp = (ArrayList<String>) msg.obj;
				list_addr_one.clear();
				list_addr_one.addAll(temp);

				// A new picker is built for each result and gets the list as its "address_one"
				// argument.
				chooseDormitoryFragment = new ChooseDormitoryFragment();
				chooseDormitoryFragment
						.setOnDismissListener(new ChooseDormitoryFragment.onDismissListener() {

							@Override
							public void onDismiss() {

								// Reads the same two preference keys that initData seeds and the
								// submit step reads, so the text shown and the values sent come
								// from one source.
								String addr_one = address_info.getString(
										"address_one", "");
								String addr_two = address_info.getString(
										"address_two", "");
								tv_user_dormitory
										.setText(addr_one + addr_two);

							}
						});
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("address_one", list_addr_one);
				chooseDormitoryFragment.setArguments(bundle);
				chooseDormitoryFragment.show(getSupportFragmentManager(),
						"ChooseDormitoryFragment");

				break;
			// Codes 204, 205 and 404 all produce the same server-error toast.
			case 204:
			case 205:
			case 404:
				ToastUtil.showShort(EditOrderAddressActivity.this, "服务器出错，无法获取数据");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_edit_order_address);
		setTitle("收获地址修改");
		setRightTextView("删除");

		// initData must run first because initView fills the fields from address, name and
		// school_district.
		initData();
		initView();

	}

	private void initData() {
		Intent intent = getIntent();
		is_modify = intent.getBooleanExtra(IS_MODIFY, false);

		// In edit mode the intent must also carry ORDER_ADDRESS, or getAddress_id throws a
		// NullPointerException.
		if (is_modify) {
			address = (Address) intent.getSerializableExtra(ORDER_ADDRESS);
			uda_id = address.getAddress_id();

		}
		UserInfoSharedPreferences sp = new UserInfoSharedPreferences(
				EditOrderAddressActivity.this);
		// Each value falls back to "" when the key is absent; school_sn and school_district are
		// later sent to GetAddrOneRunnable.
		name = sp.getUserInfoFromLocalPreference("Z75eK3Adpm", "");
		user_no = HXSDKHelper.getInstance().getHXId();
		school_sn = sp.getUserInfoFromLocalPreference("jdkaHFDe25", "");
		school_district = sp.getUserInfoFromLocalPreference("mDLoTeiZHz", "");

		
		address_info = getSharedPreferences("save_address_preference",
				MODE_PRIVATE);
		// Starts from the edited address's dormitory (none for a new one), so a choice left over
		// from an earlier visit never reaches the submit step. commit() writes synchronously.
		SharedPreferences.Editor editor = address_info.edit();
		editor.putString("address_one", is_modify ? address.getAddress_one() : "");
		editor.putString("address_two", is_modify ? address.getAddress_two() : "");
		editor.commit();

	}

	private void initView() {
		tv_user_name = (EditText) findViewById(R.id.tv_user_name);
		edt_user_phone = (EditText) findViewById(R.id.tv_user_phone);
		tv_user_school_district = (TextView) findViewById(R.id.tv_user_school_district);
		tv_user_dormitory = (TextView) findViewById(R.id.tv_user_dormitory);
		edt_addr_three = (EditText) findViewById(R.id.edt_addr_three);
		tv_address_commit = (Button) findViewById(R.id.tv_address_commit);
		iv_clear_phone = (ImageView) findViewById(R.id.iv_clear_phone);

		tv_address_commit.setOnClickListener(this);
		iv_clear_phone.setOnClickListener(this);
		tv_user_dormitory.setOnClickListener(this);

		// address is non-null only in edit mode; a new address is prefilled with the stored name
		// and district, and user_no goes into the phone field.
		if (address != null) {
			tv_user_name.setText(address.getName());
			edt_user_phone.setText(address.getPhone_num());
			tv_user_school_district.setText(address.getSchool_district());
			tv_user_dormitory.setText(address.getAddress_one()
					+ address.getAddress_two());
			edt_addr_three.setText(address.getAddress_three());
		} else {
			tv_user_name.setText(name);
			tv_user_school_district.setText(school_district);
			edt_user_phone.setText(user_no);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear_phone:
			edt_user_phone.setText("");
			break;
		case R.id.tv_user_dormitory:
			// The loading dialog is created on first use and reused on later taps.
			if (mDl == null) {
				mDl = CommonDialog.LoadingDialogWithLogo(this);
			}
			mDl.show();
			// A new fetch starts only if no earlier one is still running, so repeated taps do not
			// start parallel requests; the dialog is shown either way.
			if (mGetAddressThread == null || !mGetAddressThread.isAlive()) {
				mGetAddressThread = new Thread(new GetAddrOneRunnable(user_no,
						school_sn, school_district, handler));
				mGetAddressThread.start();
			}

			break;
		case R.id.tv_address_commit:
			phone_num = edt_user_phone.getText().toString().trim();
			if (phone_num == null || "".equals(phone_num)) {
				ToastUtil.showShort(this,
						"你的手机号还未填写，请完善");
				return;
			}
			// Checks run in this order: empty phone, empty dormitory text, then phone format; the
			// first failure shows a toast and stops the submit.
			dormitory_location = tv_user_dormitory.getText().toString().trim();
			if (dormitory_location == null || "".equals(dormitory_location)) {
				ToastUtil.showShort(this,
						"你还未选择宿舍位置，请完善");
				return;
			}
			// 判断手机号的合法性
			if (!PhoneNumUtil.isMobileNO(phone_num)) {
				ToastUtil.showShort(this,
						"请填写正确的手机号码");
				return;
			}
			mDl = CommonDialog.LoadingDialogWithLogo(this);
			mDl.show();

			// The dormitory parts are sent from preferences, not from the text view; the text view
			// only serves the emptiness check.
			address_one = address_info.getString("address_one", "");
			address_two = address_info.getString("address_two", "");
			address_third = edt_addr_three.getText().toString().trim();
			if (address_third == null) {
				address_third = "";
			}
			// Both arrays hold eight strings in a fixed order. Edit sends address id, getHXId,
			// name, phone, district, one, two, three. Add drops the address id and puts
			// Util.get20RandomDigital(user_no) after the phone.
			if (is_modify) {
				new ModifyOrderAddrTask(this)
						.execute(new String[] { address.getAddress_id(),
								HXSDKHelper.getInstance().getHXId(),
								tv_user_name.getText().toString().trim(),
								edt_user_phone.getText().toString().trim(),
								school_district, address_one, address_two,
								address_third });
			} else {
				new AddOrderAddrTask(this)
						.execute(new String[] {
								HXSDKHelper.getInstance().getHXId(),
								tv_user_name.getText().toString().trim(),
								edt_user_phone.getText().toString().trim(),
								Util.get20RandomDigital(user_no), school_district, address_one, address_two,
								address_third });
			}
			break;
		}
	}

	@Override
	protected void onTitleRightTvClicked(View v) {
		super.onTitleRightTvClicked(v);
		// Deletion needs an existing address, so it is offered only in edit mode.
		if (!is_modify) {
			ToastUtil.showShort(this, "只有已添加的地址才能删除哦");
		} else {
			MessageDialog messageDialog = new MessageDialog(this);
			messageDialog.setDialogTitle("提示");
			messageDialog.setDialogMessage("是否删除该地址？");
			messageDialog.setPosText("删除地址");
			messageDialog
					.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

						@Override
						public void onClick() {

							// uda_id was copied from the edited address in initData.
							new DeleteAddressTask(EditOrderAddressActivity.this)
									.execute(new String[] { user_no, uda_id });
						}
					});
			messageDialog.showDialog();
		}

	}
}
