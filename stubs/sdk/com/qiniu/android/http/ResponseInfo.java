// Stand-in for the Qiniu upload SDK 7.x (its cloud can't be reached here): the outcome of an upload.
package com.qiniu.android.http;

public final class ResponseInfo {
	public static final int NetworkError = -1;
	public static final int InvalidFile = -3;
	public static final int InvalidToken = -5;

	/** The HTTP status, or one of the negative codes above. */
	public final int statusCode;
	/** null on success. */
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}
