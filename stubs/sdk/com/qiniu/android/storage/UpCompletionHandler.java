// Stand-in for the Qiniu upload SDK 7.x (its cloud can't be reached here): called on the main thread when an upload ends.
package com.qiniu.android.storage;

import org.json.JSONObject;

import com.qiniu.android.http.ResponseInfo;

public interface UpCompletionHandler {
	/** response is the server's JSON answer, null when the upload failed. */
	void complete(String key, ResponseInfo info, JSONObject response);
}
