/*
 * Changes a drift book's status on the server from an AsyncTask and applies the reply to the book
 * at a given position in the shown list. doInBackground posts the request off the UI thread.
 * onPostExecute runs on the UI thread and updates or removes the list entry and refreshes the
 * adapter, or shows a toast or a top-up dialog for the failure statuses.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.renvarel.piaoshu.bookdrift.activity.BookCashActivity;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateDriftTask extends AsyncTask<String, String, String> {
	
	private List<Book> mBookList;
	private BaseAdapter adapter;
	private Context context;
	private int position;

	public OperateDriftTask(Context context,List<Book> bookList,BaseAdapter adapter,int position){
		this.context=context;
		this.mBookList=bookList;
		this.adapter=adapter;
		this.position=position;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected String doInBackground(String... params) {
		// params must hold user_no, bp_id and drift_status in that order, and fewer than three
		// throws ArrayIndexOutOfBoundsException. A fourth element is posted as driftbook_remark.
		String user_no=params[0];
		String bp_id=params[1];
		String drift_status=params[2];
		String resultData="";
		HttpUtil httputil=new HttpUtil();
		if(params.length>=4){
			String reject_reason=params[3];
			resultData = httputil.requestByPostEncode(
	                new String[] { "user_no", "bp_id","drift_status","driftbook_remark" }, new String[] {
	                		user_no,bp_id,drift_status,reject_reason }, 
	                "https://bookserver.example/api1/index.php/book_c/book_operateProductV3");
		}else{
			 resultData = httputil.requestByPostEncode(
	                new String[] { "user_no", "bp_id","drift_status"}, new String[] {
	                		user_no,bp_id,drift_status}, 
	                "https://bookserver.example/api1/index.php/book_c/book_operateProductV3");
		}
		return resultData;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(!result.equals("")&&result.indexOf("status")!=-1){
			try {
				JSONObject jsonObject=new JSONObject(result);
				// The reply's status picks the outcome among RIGHT, INVALID, NOTCURRENCY and
				// NOTCASH; any other status shows nothing to the user.
				String status=jsonObject.getString("status");
				if("RIGHT".equals(status)){
					// The row is changed only when the reply's bp_id equals the BookID at
					// position, so a reply for another book shows a failure toast instead.
					if(mBookList.get(position).getBookID().equals(jsonObject.getString("bp_id"))){
						mBookList.get(position).setDriftStatus(jsonObject.getInt("drift_status"));
						mBookList.get(position).setCurUserNo(jsonObject.getString("cur_user_no"));
						// A returned drift_status of 0 removes the row after updating it, so the
						// list shrinks by one and later positions shift down.
						if(jsonObject.getInt("drift_status")==0){
							mBookList.remove(position);
						}
						adapter.notifyDataSetChanged();
						ToastUtil.showShort(context,"操作成功");
					}else{
						ToastUtil.showShort(context,"操作失败");
					}
				}else if("INVALID".equals(jsonObject.getString("status"))){
					Toast.makeText(context, "操作无效", Toast.LENGTH_SHORT).show();
				}else if("NOTCURRENCY".equals(jsonObject.getString("status"))){
					ToastUtil.showLong(context,"您的书币不够哦，赶快发布几本书吧~");
				}else if("NOTCASH".equals(jsonObject.getString("status"))){
					MessageDialog dialog=new MessageDialog(context);
					dialog.setDialogMessage("您的钱包余额不足，是否前往充值？");
					// Confirming the dialog opens BookCashActivity from the same context passed to
					// the constructor.
					dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick(){
						@Override
						public void onClick(){
							context.startActivity(new Intent(context,BookCashActivity.class));
						}
					});
					dialog.setDialogTitle("提示");
					dialog.showDialog();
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
