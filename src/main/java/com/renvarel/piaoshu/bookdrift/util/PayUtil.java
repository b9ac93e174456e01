/*
 * Launches a WeChat or Alipay payment from a server reply whose "charge" entry holds the signed
 * order. For WeChat, a PayReq is built from the fields of the charge object. For Alipay, the
 * charge is passed on as a raw order string. WeChat being absent or too old is reported to the
 * caller's Handler, while parse errors are only logged.
 */
package com.renvarel.piaoshu.bookdrift.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付工具类
 */
public class PayUtil {

	/**
	 * Message codes sent to the Handler. PAY_FLAG carries the Alipay result map in obj. The other
	 * two report that WeChat is missing or too old, and they carry no payload.
	 */
	public static final int PAY_FLAG=3;
	public static final int WX_UNISTALL = 4;
	public static final int WX_UNSUPPORT = 5;

	// 启动微信支付
	public static void startWXPay(Handler handler, String result, IWXAPI msgApi) {
		if (!msgApi.isWXAppInstalled()) {
			Message msg = new Message();
			msg.what = WX_UNISTALL;
			handler.sendMessage(msg);
		} else if (!msgApi.isWXAppSupportAPI()) {
			Message msg = new Message();
			msg.what = WX_UNSUPPORT;
			handler.sendMessage(msg);
		} else {
			try {
				JSONObject resJSON = new JSONObject(result);
				if (resJSON != null && resJSON.has("charge")) {
					resJSON = resJSON.getJSONObject("charge");
					PayReq req = new PayReq();
					req.appId = resJSON.getString("appid");
					req.partnerId = resJSON.getString("partnerid");
					req.prepayId = resJSON.getString("prepayid");
					req.nonceStr = resJSON.getString("noncestr");
					req.timeStamp = resJSON.getString("timestamp");
					req.packageValue = resJSON.getString("package");
					req.sign = resJSON.getString("sign");
					msgApi.sendReq(req);
				} else {
					Log.i("PayUtil", "支付失败");
				}
			} catch (Exception e) {
				Log.e("WXPayUntil", e.getMessage());
			}
		}
	}

	// 启动支付宝支付
	public static void startAliPay(final Activity activity, String result,
			Handler handler) {
		try {
			JSONObject resJSON = new JSONObject(result);

			if (resJSON != null && resJSON.has("charge")) {
				// Unlike the WeChat path, charge is read here as a string. payV2 waits for the
				// payment to finish, and its result map is passed back through the Handler.
				final String orderInfo = resJSON.getString("charge");
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				Map<String,String> payResult = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = PAY_FLAG;
				msg.obj = payResult;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Log.e("AliaPay", e.getMessage());
		}
	}
}
