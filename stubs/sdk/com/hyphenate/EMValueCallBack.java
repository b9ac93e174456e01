// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): callback with a value.
package com.hyphenate;

public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int error, String errorMsg);
}
