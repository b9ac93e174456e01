/*
 * Gives date strings for the seven days of a Monday-first week, today's weekday numbered Monday 1
 * to Sunday 7, leap-year and month-length answers, and a timetable week label. getDaysOfWeek
 * relies on getMondayPlus to step back from today to Monday. getWeekNumNow stores an offset in
 * SharedPreferences, and that offset plus the calendar's week of year gives the label's week
 * number.
 */
package com.renvarel.piaoshu.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 *
 * @ClassName: CalendarUtil
 * @Description: 取得周一到周日的哪一天
 *
 */

public class CalendarUtil {
	private static CalendarUtil instance;

	private CalendarUtil() {};

	public static synchronized CalendarUtil getInstance() {
		if (instance == null) {
			synchronized (CalendarUtil.class) {
				if (instance == null) {
					instance = new CalendarUtil();
				}
			}
		}
		return instance;
	}


	/**
	 * 
	 * @param offSet 和当前周相差的周数 0为当前周1为下一周，-1为上一周
	 */
	public String[] getDaysOfWeek(int offSet) {
		String[] dofW = new String[7];
		long oneDayMM = 24 * 60 * 60 * 1000;
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);// 设置一个星期的第一天为星期一
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		// Days from today back to this Monday: 0 on Monday, -6 on Sunday.
		int monOffSet = getMondayPlus();
		for (int i = 0; i < 7; i++) {
			// Adds whole days in milliseconds to the current time. On a Wednesday with offSet 1,
			// monOffSet is -2, so i 0 gives +5 days, which is next Monday. The time of day is
			// carried along but not printed.
			dofW[i] = sdf.format(cal.getTime().getTime() + (monOffSet + offSet * 7 + i) * oneDayMM);
		}
		return dofW;
	}

	/**
	 * 得到某月有多少天数
	 */
	@SuppressWarnings("unused")
	private int getMonthMaxDay(int month, int year) {
		int day = 0;
		// Any month outside 1 to 12 returns 0.
		switch (month) {
		case 1:
			day = 31;
			break;
		case 2:
			if (isLeapYear(year))
				day = 29;
			else
				day = 28;
			break;
		case 3:
			day = 31;
			break;
		case 4:
			day = 30;
			break;
		case 5:
			day = 31;
			break;
		case 6:
			day = 30;
			break;
		case 7:
			day = 31;
			break;
		case 8:
			day = 31;
			break;
		case 9:
			day = 30;
			break;
		case 10:
			day = 31;
			break;
		case 11:
			day = 30;
			break;
		case 12:
			day = 31;
			break;
		}
		return day;
	}

	public boolean isLeapYear(int year) {
		// Century years count only when divisible by 400, so 2000 is a leap year and 1900 is not;
		// other years count when divisible by 4.
		if (year % 100 == 0 && year % 400 == 0)
			return true;
		if (year % 100 != 0 && year % 4 == 0)
			return true;
		return false;
	}

	private int getMondayPlus() {
		Calendar cd = Calendar.getInstance();
		// 获得今天是一周的第几天，星期日是第一天，星期二是第二天......
		int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK) - 1; // 因为按中国礼拜一作为第一天所以这里减1

		if (dayOfWeek == 0) {
			dayOfWeek = 7;
		}
		// Friday is 5, so this returns -4, the step back to Monday.
		return -dayOfWeek + 1;
	}
	
	/**
	 * 判断本周是的课表周数
	 */
	public String getWeekNumNow(Context mContext){
		String weekStr;
		Calendar.getInstance().setFirstDayOfWeek(Calendar.MONDAY);// 设置一个星期的第一天为星期一
		//获取储存当前周与网络获取的周的差值
		SharedPreferences preferences = mContext.getSharedPreferences("curriculum"
				, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The offset is stored as text; an empty string means none has been saved yet.
		String weekClDiffNow = preferences.getString("NOWWEEK_2_CALENDAR_WFY", "");
        if("".equals(weekClDiffNow)){
            //获取网络周数出错
            if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)==1){
                // On Sunday (DAY_OF_WEEK 1) the stored offset is one higher, which the Sunday
                // decrement below cancels. With WEEK_OF_YEAR 10, Sunday stores -8 and gives
                // -8+10-1 = 1; other days store -9 and give 1, so today becomes week 1.
                editor.putString("NOWWEEK_2_CALENDAR_WFY",
                        String.valueOf(1-Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)+1)
                ).apply();
            }else{
                editor.putString("NOWWEEK_2_CALENDAR_WFY",
                        String.valueOf(1-Calendar.getInstance().get(Calendar.WEEK_OF_YEAR))
                ).apply();
            }
			weekStr = "第1周";
        }else{
			int rs = Integer.parseInt(weekClDiffNow) + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
			// Any computed week outside 1 to 25 is shown as week 25.
			if (rs < 1 || rs > 25) {
				weekStr = "第25周";
			} else {
				if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)==1){
					// Sunday is shifted back one week to match the +1 stored on a Sunday.
					rs = rs - 1;
					weekStr = "第" + rs + "周";
				}else{
					weekStr = "第" + rs + "周";
				}
			}
		}
		return weekStr;
	}

	/**
	 *
	 * @return int 返回今天的星期数，星期一为1，星期日为7
	 */
	public int getCurrentDayOfWeek() {
		int dayOfWeek = 0;
		Calendar cal = Calendar.getInstance();
		// Calendar numbers Sunday 1 to Saturday 7; subtracting 1 and mapping 0 to 7 gives Monday 1
		// to Sunday 7.
		dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)-1;
		//表明为星期日
		if(dayOfWeek == 0){
			dayOfWeek = 7;
		}
		return dayOfWeek;
	}
}
