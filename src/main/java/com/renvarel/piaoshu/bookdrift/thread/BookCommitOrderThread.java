/*
 * Serializes the selected books of a BookOrder into a JSON array and posts it with the order's
 * user, school, order number and address id. The outcome goes to the handler. The array travels as
 * a string form field, and a success carries pay_price and pay_sn in the message's Bundle.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单：只提交购物篮中选中的书籍（select_status为1）
 * 成功发送43，obj为提示文字，data中带pay_price和pay_sn；失败发送44，obj为原因；解析异常发送15
 */
public class BookCommitOrderThread extends Thread {
	private BookOrder order;
	private Handler handler;

	public BookCommitOrderThread(BookOrder order, Context context, Handler handler) {
		this.order = order;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			JSONArray productArr = new JSONArray();
			for (Book book : order.goodsList) {
				// Books with any other select_status are left out: with 3 books of which 2 are
				// selected, productArr holds 2 objects. If none is selected, the order is still
				// posted with "[]".
				if (book.getSelect_status() == 1) {
					JSONObject object = new JSONObject();
					object.put("user_no", book.getUserNo());
					object.put("you_book_id", book.getBookID());
					object.put("book_isbn", book.getBookIsbn());
					object.put("order_quantity", book.getOrderNum());
					productArr.put(object);
				}
			}
			// name and value are matched by index, so both arrays must keep the same order.
			String[] name = { "user_no", "school_sn", "order_sn", "address_id", "productArr" };
			String[] value = { order.user_no, order.school_sn, order.sn, order.address.getAddress_id(),
					productArr.toString() };
			String result = new HttpUtil().requestByPostEncode(name, value, AssociationConstant.COMMIT_ORDER_V2);

			Message msg = handler.obtainMessage();
			if (!"".equals(result) && result.indexOf("status") != -1) {
				JSONObject object = new JSONObject(result);
				if ("RIGHT".equals(object.getString("status"))) {
					msg.what = AssociationConstant.COMMIT_ORDER_SUCCESS;
					msg.obj = object.optString("detail", "订单提交成功");
					Bundle data = new Bundle();
					// getString throws if either field is missing, which turns a RIGHT reply into
					// JSON_EXCEPTION instead of COMMIT_ORDER_SUCCESS.
					data.putString("pay_price", object.getString("pay_price"));
					data.putString("pay_sn", object.getString("pay_sn"));
					msg.setData(data);
				} else {
					msg.what = AssociationConstant.COMMIT_ORDER_FAIL;
					msg.obj = object.optString("detail", "订单提交失败");
				}
			} else {
				msg.what = AssociationConstant.COMMIT_ORDER_FAIL;
				msg.obj = "服务器异常,请重试";
			}
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(AssociationConstant.JSON_EXCEPTION);
		}
	}
}
