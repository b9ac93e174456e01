/*
 * Turns each broadcast it receives into a connect or a disconnect callback. It decides by
 * HttpUtil.isConnected at that moment, not by the intent's contents. Broadcasts that arrive before
 * a listener is set are dropped.
 */
package com.renvarel.piaoshu.chatmain.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvarel.piaoshu.common.util.HttpUtil;

/**
 * 网络状态变化的广播接收者，按当前是否联网回调监听
 */
public class NetReciver extends BroadcastReceiver {

	private OnNetChangeListenner listener;

	public void setOnNetChangeListener(OnNetChangeListenner listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener == null) {
			return;
		}
		if (HttpUtil.isConnected(context)) {
			listener.onNetConnect();
		} else {
			listener.onNetDisconnect();
		}
	}

	public interface OnNetChangeListenner {
		void onNetConnect();

		void onNetDisconnect();
	}
}
