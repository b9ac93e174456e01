// Stand-in for the Hyphenate chat SDK 3.x (the SDK can't be had here): its log, written to the Android log.
package com.hyphenate.util;

import android.util.Log;

public class EMLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
