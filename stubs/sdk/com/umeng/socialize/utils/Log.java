// Stand-in for the UMeng social share SDK 4.x (not available here): its log, written to the Android log.
package com.umeng.socialize.utils;

public class Log {
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
