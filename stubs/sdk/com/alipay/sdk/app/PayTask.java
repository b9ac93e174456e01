// Stand-in for the Alipay SDK (billing service, not rebuilt here): every payment ends unpaid, as cancelled by the user.
package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/** resultStatus "6001" (cancelled by the user), empty result. */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("result", "");
		result.put("memo", "");
		return result;
	}
}
