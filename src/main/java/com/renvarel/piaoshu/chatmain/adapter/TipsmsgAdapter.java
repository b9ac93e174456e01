/*
 * Lists tip messages about book requests, where each row is a map of string values parsed on every
 * bind. Rows whose is_do is 1 show a status label; other rows show action buttons whose text
 * depends on operate_status. Tapping the action button first checks verification through the
 * application. Status 2 or 3 then opens a confirm dialog and posts the operation in an
 * OperateBookTask. Status 4 is passed to the hosting context through OnConfirmBookListener. On a
 * RIGHT reply, the row matched by bt_id is marked done in both the in-memory list and the
 * TipsMsgDao table, and the list redraws.
 */
package com.renvarel.piaoshu.chatmain.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.db.TipsMsgDao;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.hyphenate.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TipsmsgAdapter extends BaseAdapter {

	Context context;
	List<Map<String, Object>> mBookList;
	
	OnConfirmBookListener onConfirmBookListener;
	public TipsmsgAdapter(Context context, List<Map<String, Object>> tipsMsgList) {
		this.context = context;
		this.mBookList = tipsMsgList;
		// The context is cast here, so it must implement OnConfirmBookListener or construction
		// fails with a ClassCastException.
		this.onConfirmBookListener = (OnConfirmBookListener) context;
	}

	@Override
	public int getCount() {
		return mBookList.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return mBookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.row_tips_msg, null, false);
			
			viewHolder.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_tipsmsg_timestamp);
			viewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_tipsmsg_item_name);
			viewHolder.btn_operate = (Button) convertView.findViewById(R.id.btn_tipsmsg_item_operate);
			viewHolder.btn_deny = (Button) convertView.findViewById(R.id.btn_tipsmsg_item_deny);
			viewHolder.tv_operate = (TextView) convertView.findViewById(R.id.tv_tipsmsg_item_operate);
			viewHolder.tv_tips_msg = (TextView) convertView.findViewById(R.id.tv_tipsmsg_item_tips);
			viewHolder.iv_book_image = (ImageView) convertView.findViewById(R.id.iv_tipsmsg_item_image);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
	
		// Every value is read from this map on each bind, so recycled rows always reflect the
		// current item.
		final Map<String, Object> tipsMsg = getItem(position);
		
		// time_stamp is held as a string of epoch milliseconds; a missing or non-numeric value
		// makes parseLong throw.
		long time_stamp = Long.parseLong((String) tipsMsg.get("time_stamp"));
		viewHolder.tv_timestamp.setText(DateUtils.getTimestampString(new Date(time_stamp)));
		
		viewHolder.tv_book_name.setText((String)tipsMsg.get("book_name"));
		
		viewHolder.tv_tips_msg.setText((String)tipsMsg.get("msg"));
		
		int operate_status = Integer.parseInt((String) tipsMsg.get("operate_status"));
		int is_do = Integer.parseInt((String)tipsMsg.get("is_do"));

		// is_do 1 marks a handled row: the buttons are hidden and the label shows the outcome text
		// for status 3, 4 or 2.
		if (is_do == 1) { // 操作完
			viewHolder.btn_operate.setVisibility(View.GONE);
			viewHolder.btn_deny.setVisibility(View.GONE);
			viewHolder.tv_operate.setVisibility(View.VISIBLE);
			if (operate_status == 3) {
				viewHolder.tv_operate.setText("已同意");
			} else if (operate_status == 4) {
				viewHolder.tv_operate.setText("已取书");
			} else if (operate_status == 2) {
				viewHolder.tv_operate.setText("已答复");
			}
		} else {
			viewHolder.tv_operate.setVisibility(View.GONE);
			viewHolder.btn_deny.setVisibility(View.VISIBLE);
			viewHolder.btn_operate.setVisibility(View.VISIBLE);
			if (operate_status == 3) {
				viewHolder.btn_operate.setText("同意");
			} else if (operate_status == 4) {
				viewHolder.btn_operate.setText("拍照确认");
			} else if (operate_status == 2) {
				viewHolder.btn_operate.setText("答复");
			}
		}
		
		// The listener is replaced on every bind so that it captures this row's map, not the map
		// of the row the view was recycled from.
		viewHolder.btn_operate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PiaoshuApplication.getInstance().chkVerifi(context)) {
					// operate_status is read again at click time rather than reusing the bind-time
					// value, so a status written by OperateBookTask is the one acted on.
					final int operate_temp = Integer.parseInt((String)tipsMsg.get("operate_status"));
					final String bp_id = (String)tipsMsg.get("bp_id");
					final String bt_id = (String)tipsMsg.get("bt_id");
					MessageDialog dialog = new MessageDialog(context);
					switch(operate_temp){
					case 2:
						dialog.setDialogTitle("提示");
						dialog.setDialogMessage("确定答复?");
						dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
							
							@Override
							public void onClick() {
								// Argument order is user id, bp_id, bt_id, status, matching
								// params[0] to params[3] in doInBackground; for example status 2
								// is sent as "2".
								new OperateBookTask().execute(HXSDKHelper.getInstance().getHXId(),bp_id, bt_id, operate_temp+"");
							}
						});
						dialog.showDialog();
						break;
					case 3:
						dialog.setDialogTitle("提示");
						dialog.setDialogMessage("确定同意交易?");
						dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
							
							@Override
							public void onClick() {
								new OperateBookTask().execute(HXSDKHelper.getInstance().getHXId(),bp_id, bt_id, operate_temp+"");
							}
						});
						dialog.showDialog();
						break;
					case 4:
						// Status 4 skips the dialog and the network call; the host receives the
						// ids and the status as a string, for example "4".
						onConfirmBookListener.onConfirmBook(bp_id, bt_id, operate_temp+"");
						break;
					}
				} 
			}
		});
		
		String img_url = (String) tipsMsg.get("book_img");
		// An empty image URL clears the image view, so a recycled row does not keep the previous
		// row's picture.
		if (!"".equals(img_url)) {
			Picasso.with(context).load(img_url).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(viewHolder.iv_book_image);
		} else {
			viewHolder.iv_book_image.setImageDrawable(null);	
		}
		return convertView;
	}

	/**
	 * Caches the row's child views in the view's tag so that findViewById runs only when a row is
	 * first inflated.
	 */
	private class ViewHolder {
		TextView tv_timestamp;
		TextView tv_book_name;
		TextView tv_tips_msg;
		Button btn_operate;
		Button btn_deny;
		TextView tv_operate;
		TextView tv_drift_type;
		ImageView iv_book_image;
	}

	// 拍照确认时的回调接口
	public interface OnConfirmBookListener{
		void onConfirmBook(String bp_id, String bt_id, String drift_status);
	}
	
	private class OperateBookTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String user_no = params[0];
			String bp_id = params[1];
			String bt_id = params[2];
			String drift_status = params[3];
			HttpUtil httputil = new HttpUtil();
			// The status travels to the server under the field name drift_status, and the reply
			// echoes it back under the same name.
			return httputil.requestByPostEncode(new String[]{"user_no","bp_id","bt_id","drift_status"}, new String[]{user_no,bp_id,bt_id,drift_status},   "https://app.example/api/index.php/book_c/book_operateProductV3");
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// The body is parsed only if it is non-empty and contains "status"; anything else gets
			// the failure toast.
			if(!result.equals("") && result.indexOf("status")!=-1){
				try {
					JSONObject jsonObject = new JSONObject(result);
					if("RIGHT".equals(jsonObject.getString("status"))){
						boolean flag = false;
						// The row is located by the bt_id in the reply rather than by the tapped
						// position, and the loop stops at the first match.
						for (int i = 0; i < mBookList.size(); i++) {
							if (mBookList.get(i).get("bt_id").equals(jsonObject.getString("bt_id"))) {
								// Storing is_do as "1" makes the next bind show the label instead
								// of the buttons, with text chosen by the returned status.
								mBookList.get(i).put("operate_status", jsonObject.getString("drift_status"));
								mBookList.get(i).put("is_do", "1");
								flag = true;
								
								// The same two columns are written to the database, keyed by
								// bt_id, so the handled state survives reloading the list.
								TipsMsgDao tipsmsgDB = new TipsMsgDao(context);
								ContentValues cv = new ContentValues();
								cv.put("operate_status", jsonObject.getString("drift_status"));
								cv.put("is_do", "1");
								tipsmsgDB.updateTipsMsg(jsonObject.getString("bt_id"), cv);
								
								break;
							}
						}
						if(flag){
							notifyDataSetChanged();
							Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
						}else{
							// When no row has the returned bt_id, the raw reply is shown as the
							// toast text.
							Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
						}
					}else if("INVALID".equals(jsonObject.getString("status"))){
						Toast.makeText(context, "操作无效", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
