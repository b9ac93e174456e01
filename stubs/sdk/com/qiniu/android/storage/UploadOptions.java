// Stand-in for the Qiniu upload SDK 7.x (its cloud can't be reached here): custom "x:" variables and the MIME type of an upload.
package com.qiniu.android.storage;

import java.util.HashMap;
import java.util.Map;

public final class UploadOptions {
	final Map<String, String> params = new HashMap<String, String>();
	final String mimeType;
	final boolean checkCrc;

	/** Only "x:" params with a non-empty value are sent; the progress and cancel hooks are not offered. */
	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc, Object progressHandler,
			Object cancellationSignal) {
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey().startsWith("x:") && e.getValue() != null && e.getValue().length() > 0) {
					this.params.put(e.getKey(), e.getValue());
				}
			}
		}
		this.mimeType = mimeType == null || mimeType.length() == 0 ? "application/octet-stream" : mimeType;
		this.checkCrc = checkCrc;
	}
}
