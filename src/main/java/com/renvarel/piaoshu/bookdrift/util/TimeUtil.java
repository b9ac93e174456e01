/*
 * Formats the current time and timestamp strings for display, using three shared static
 * formatters. It also builds a chat-style relative label from a millisecond time. String inputs
 * must follow formatter1's "yyyy-MM-dd HH:mm:ss" shape, and null, empty or unparseable input
 * yields an empty string. The relative label is assembled in one shared StringBuffer.
 */
package com.renvarel.piaoshu.bookdrift.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间处理类
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	public static SimpleDateFormat formatter1 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat formatter2 = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	public static SimpleDateFormat formatter3 = new SimpleDateFormat(
			"MM月dd日");
	private static StringBuffer sb = new StringBuffer();
	
	/**
	 * Durations in milliseconds, built up from the second, with a month taken as 30 days.
	 */
	private static long second = 1000;// 一秒
	private static long minute = second * 60;// 一分
	private static long hour = minute * 60;// 一小时
	private static long day = hour * 24;// 一天
	private static long month = day * 30;// 一月
	private static long year = month * 12; // 一年

	public static String getCurrentTime(){
		Date currTime = new Date(System.currentTimeMillis());
		return formatter1.format(currTime);
	}
	

	public static String getCurrentTime2() {
		Date currTime = new Date();
		return formatter2.format(currTime);
	}

	public static String getCurrentTime3() {
		Date currTime = new Date();
		return formatter3.format(currTime);
	}
	
	// 格式：yyyy-MM-dd HH:mm:ss ===>>> m月dd日
	public static String formatTime3(String time) {
		String str = "";
		if (time == null || "".equals(time)) {
			return str;
		}
		try {
			Date date = formatter1.parse(time);
			// Date.getMonth is zero-based, hence the +1. A time with month 03 and day 05 gives
			// 3月5日.
			int month = date.getMonth() + 1;
			str = month + "月" + date.getDate() + "日";
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return str;
	}

	// 格式：yyyy-MM-dd HH:mm:ss ===>>>> m月dd日 HH:mm
	public static String formatTime4(String time) {
		String str = "";
		if (time == null || "".equals(time)) {
			return str;
		}
		try {
			Date date = formatter1.parse(time);
			int month = date.getMonth() + 1;
			int day = date.getDate();
			int starHour = date.getHours();
			int starMin = date.getMinutes();

			str = month + "月" + day + "日 ";
			// Hour and minute are zero-padded, so hour 8 and minute 7 give "3月5日 08:07".
			if (starHour < 10) {
				str += "0";
			}
			str += starHour + ":";
			if (starMin < 10) {
				str += "0";
			}
			str += starMin;

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return str;
	}
	
	/**
	 * 仿微信时间格式
	 * @param time (long 格式)
	 */
	public static String getWeiXinTime(long time) {
		
		// The buffer is static and reused across calls, so it is emptied before anything is
		// appended.
		sb.delete(0, sb.length());
		
		long currentTime = System.currentTimeMillis();
		long difference = currentTime - time;
		Date date = new Date(time);
		
		String str;
		
		int hour = date.getHours();
		int minus = date.getMinutes();
		// Buckets by elapsed milliseconds, not by calendar day. Under 24 hours gives a period word
		// plus HH:mm, so a time three hours back at 14:05 gives 下午14:05. From 24 to 48 hours gives
		// 昨天 and the period word only. Anything older gives month and day. A future time makes the
		// difference negative, so it falls in the first bucket.
		if(difference<2*day) {
			if(difference<day) {
				if(hour>0 && hour<6) {
					sb.append("凌晨");
				}else if(6<hour && hour<12){
					sb.append("早上");
				}else if(12<hour && hour<18){
					sb.append("下午");
				}else if(18<hour && hour<24){
					sb.append("晚上");
				}
				if(hour<10) {
					sb.append(0);
				}
				sb.append(date.getHours()).append(":");
				if(minus<10) {
					sb.append(0);
				}
				sb.append(date.getMinutes());
			} else {
				sb.append("昨天 ");
				if(hour>0 && hour<6) {
					sb.append("凌晨");
				}else if(6<hour && hour<12){
					sb.append("早上");
				}else if(12<hour && hour<18){
					sb.append("下午");
				}else if(18<hour && hour<24){
					sb.append("晚上");
				}
			
			}
			
			str = sb.toString();
		
		} else {
			str = date.getMonth()+1 + "月" + date.getDate() + "日";
		}
		
		return str;
	}
}
