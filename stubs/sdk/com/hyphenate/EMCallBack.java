// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): result callback.
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
