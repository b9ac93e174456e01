/*
 * Shows the user's saved delivery addresses and records the tapped one as the current order
 * address. GetAddressRunnable runs on a background thread and posts to the handler, which replaces
 * the list contents, or empties it when there are no addresses. Choosing a row writes its fields
 * into a preferences store named choose_address plus the user id and closes the screen, so the
 * choice is handed back through that store and not through an intent. Adding an address opens
 * EditOrderAddressActivity with request code 1, and onActivityResult reloads the list and drops
 * the stored choice if that address was deleted.
 */
package com.renvarel.piaoshu.manage.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.util.SharedPreferencesUtils;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.manage.adapter.OrderAddressAdapter;
import com.renvarel.piaoshu.manage.domain.Address;
import com.renvarel.piaoshu.manage.thread.GetAddressRunnable;

import java.util.ArrayList;
import java.util.List;

public class OrderAddrChooseActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv_address;
	private OrderAddressAdapter adapter;
	private List<Address> data = new ArrayList<Address>();
	private Button btn_add_address;

	private Thread mThread;
	private Dialog mDl;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 关闭对话框
			if (mDl != null && mDl.isShowing()) {
				mDl.dismiss();
			}

			// Code 203 replaces the whole list instead of appending, so each reload shows exactly
			// the latest server list, while 204 empties it.
			switch (msg.what) {
			case 203:
				@SuppressWarnings("unchecked")
				ArrayList<Address> temp = (ArrayList<Address>) msg.obj;
				data.clear();
				data.addAll(temp);
				adapter.notifyDataSetChanged();
				break;

			case 204:
				data.clear();
				adapter.notifyDataSetChanged();
				ToastUtil.showShort(OrderAddrChooseActivity.this, "暂无地址，快去新建一个吧");
				break;
			case 205:
				ToastUtil.showShort(OrderAddrChooseActivity.this, "加载地址数据失败");
				break;
			case 404:
				ToastUtil.showShort(OrderAddrChooseActivity.this, "服务器出错，获取地址数据失败");
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_order_addr_choose);
		setTitle("地址");

		initView();

		loadData();
	}

	private void initView() {
		lv_address = (ListView) findViewById(R.id.lv_address);
		btn_add_address = (Button) findViewById(R.id.btn_add_address);

		adapter = new OrderAddressAdapter(data, this);
		lv_address.setAdapter(adapter);
		btn_add_address.setOnClickListener(this);

		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Address address = data.get(position);
				SharedPreferencesUtils choose_address = new SharedPreferencesUtils(OrderAddrChooseActivity.this,
						"choose_address" + HXSDKHelper.getInstance().getHXId());
				choose_address.put("address_id", address.getAddress_id());
				choose_address.put("address_phone", address.getPhone_num());
				choose_address.put("address_one", address.getAddress_one());
				choose_address.put("address_two", address.getAddress_two());
				choose_address.put("address_three", address.getAddress_three());
				choose_address.put("address_school_district", address.getSchool_district());
				choose_address.put("address_user_name", address.getName());
				// No result is set; the caller reads the choice from the preferences store.
				finish();
			}
		});
	}

	private void loadData() {
		mDl = CommonDialog.LoadingDialogWithLogo(this);
		// The dialog is shown on every call, but a new request starts only when no earlier one is
		// still running; the next reply dismisses the most recent dialog.
		mDl.show();

		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread(new GetAddressRunnable(HXSDKHelper.getInstance().getHXId(), handler));
			mThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_address:
			Intent intent = new Intent(this, EditOrderAddressActivity.class);
			// false marks this as creating a new address rather than editing one.
			intent.putExtra("is_modify_address", false);
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// Adding and modifying come back from the edit screen and only require a reload.
			if (resultCode == EditOrderAddressActivity.ADD_ADDRESS_RESULT_CODE
					|| resultCode == EditOrderAddressActivity.MODIFY_ADDRESS_RESULT_CODE) {
				loadData();
			} else if (resultCode == EditOrderAddressActivity.DELETE_ADDRESS_RESULT_CODE) {
				SharedPreferencesUtils choose_address = new SharedPreferencesUtils(OrderAddrChooseActivity.this,
						"choose_address" + HXSDKHelper.getInstance().getHXId());
				String delete_id = (String) choose_address.get("address_id", "");
				// Here data is the returned Intent, which shadows the address list field.
				if (data != null) {
					String address_id = data.getStringExtra("address_id");
					// The whole store is cleared only when the deleted address is the stored
					// choice, so a deleted address is not left selected.
					if (address_id.equals(delete_id)) {
						choose_address.clear();
					}
				}
				loadData();
			}
		}
	}
}
