/*
 * Asks the server to stop a tip message for a user from an AsyncTask and, on success, removes that
 * tip's row from the shown list and refreshes the adapter.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TipsReomveTask extends AsyncTask<String, String, String> {
	
	private List<Book> data;
	private BaseAdapter adapter;
	private Context context;
	private int position;

	public TipsReomveTask(List data,BaseAdapter adapter,Context context,int position){
		this.data=data;
		this.adapter=adapter;
		this.context=context;
		this.position=position;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		// params must hold user_no then push_msg_type, and fewer than two throws
		// ArrayIndexOutOfBoundsException.
		String user_no=params[0];
		String push_msg_type=params[1];
		HttpUtil httpUtil=new HttpUtil();
		return httpUtil.requestByPostEncode(
                new String[] { "user_no", "push_msg_type"},
                new String[] {user_no,push_msg_type}, "http://bookserver.example/api1/index.php/book_c/book_refuseTips");
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(!"".equals(result)&&result.indexOf("status")!=-1){
			try {
				JSONObject jsonObject=new JSONObject(result);
				String status=jsonObject.getString("status");
				// Only RIGHT and ERROR produce a result; any other status shows no message.
				if("RIGHT".equals(status)){
					// This runs on the UI thread and removes the row at position, so position must
					// still index the same tip as when the task started.
					data.remove(position);
					adapter.notifyDataSetChanged();
					ToastUtil.showShort(context, "已移除");
				}else if("ERROR".equals(status)){
					ToastUtil.showShort(context, "操作失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showShort(context, "服务器错误");
			}
		}else{
			ToastUtil.showShort(context, "暂时无法关闭");
		}
	}
}
