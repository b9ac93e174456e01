/*
 * Sends a cancel-order or confirm-receipt request on a background thread and reports the server's
 * status to a Handler, optionally with the list row to update and its new order status code.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线程，进行修改订单的操作 
 *
 */
public class OpearateOrderThrad extends Thread {
	private Handler mHandler;
	private String user_no;
	private String bo_id;//订单id
	private int opearate_type;//0取消订单，1确认收货
	/**
	 * Row index echoed back in arg1 on success; -1 means the success message carries no row or
	 * status.
	 */
	private int position;//点击的位置
	public static final int CANCEL_ORDER=0;//取消订单
	public static final int CONFIRM_ORDER=1;//确认收货
	private String url;
	/**
	 * @param mHandler handler
	 * @param position 点击的位置，-1表示不修改列表项
	 * @param user_no 用户id
	 * @param bo_id  订单id
	 * @param type 0取消订单，1确认收货
	 * 
	 */
	public OpearateOrderThrad(Handler mHandler,int position, String user_no, String bo_id,
			int type ) {
		super();
		this.mHandler = mHandler;
		this.position=position;
		this.user_no = user_no;
		this.bo_id = bo_id;
		this.opearate_type = type;
	}
	
	@Override
	public void run() {
		HttpUtil httputil = new HttpUtil();
		// Any type other than CONFIRM_ORDER, not only CANCEL_ORDER, goes to the cancel endpoint;
		// url is assigned here each time run executes.
		if(opearate_type==CONFIRM_ORDER){
			url="http://bookserver.example/api1/index.php/book_c/book_confirmReceive";
		}else {
			url="http://bookserver.example/api1/index.php/book_c/book_cancelOrder";
		}
		String resultData = httputil.requestByPostEncode(new String[] {
				"user_no", "bo_id" }, new String[] { user_no,bo_id}, url);
		
		// An empty or status-less reply is reported as OPERATE_ORDER_ERROR, the same code used for
		// an unrecognized status.
		if(!resultData.equals("")&&resultData.indexOf("status")!=-1){
			try {
				JSONObject jsonObject=new JSONObject(resultData);
				String status = jsonObject.getString("status");
				if("RIGHT".equals(status)){
					Message msg=mHandler.obtainMessage();
					msg.what=AssociationConstant.OPERATE_ORDER_SUCCESS;	
					// arg2 is set only together with arg1, so a handler can read the new order
					// status only when a position was given.
					if(position!=-1){
						msg.arg1=position;//需要修改的位置
						if(opearate_type==CONFIRM_ORDER){
							msg.arg2=4;//已收货
						}else{
							msg.arg2=7;//已付款，但已取消
						}
					}
					mHandler.sendMessage(msg);
				}else if("NOTEXIST".equals(status)){
					mHandler.sendEmptyMessage(AssociationConstant.OPERATE_ORDER_NOEXIST);//订单不存在
				}else if("INVALID".equals(status)){
					mHandler.sendEmptyMessage(AssociationConstant.OPERATE_ORDER_INVALID);//非法
				}else{					//未修改订单状态
					mHandler.sendEmptyMessage(AssociationConstant.OPERATE_ORDER_ERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(AssociationConstant.JSON_EXCEPTION);
			}
		}else{	
			mHandler.sendEmptyMessage(AssociationConstant.OPERATE_ORDER_ERROR);
		}
	}
}
