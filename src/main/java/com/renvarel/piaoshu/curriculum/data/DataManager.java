/*
 * Stores courses in one SQLite table through a single process-wide instance built on the
 * application context, and every instance method is synchronized. getAllCourse maps each row to a
 * Course in id order, and toValues maps a Course back to columns without its id. Inserts write the
 * new row id back onto the Course, so later saves become updates. isCourseConfict compares a
 * course with everything getAllCourse returns.
 */
package com.renvarel.piaoshu.curriculum.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvarel.piaoshu.curriculum.data.bean.Course;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程表的本地存储（SQLite 表 course）
 */
public class DataManager {
	private static final String DB_NAME = "curriculum.db";
	private static final String TABLE = "course";
	private static DataManager instance;
	private SQLiteOpenHelper helper;

	private DataManager(Context context) {
		// The database is at version 1 with an empty onUpgrade, so the table is created only when
		// the database file is first made.
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, place TEXT,"
						+ " teacher TEXT, classes INTEGER, start_class INTEGER, weekly INTEGER, week_num TEXT,"
						+ " week_num_str TEXT, term TEXT, term_num TEXT, same_period_count INTEGER,"
						+ " background_id INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DataManager getDataManager(Context context) {
		if (instance == null) {
			// Using the application context keeps the singleton from holding on to whichever
			// Activity first asked for it.
			instance = new DataManager(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized List<Course> getAllCourse() {
		List<Course> list = new ArrayList<Course>();
		// Rows come back ordered by id. The blank flag has no column, so every loaded course has
		// blank false.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			Course course = new Course();
			course.setId(cursor.getInt(cursor.getColumnIndex("id")));
			course.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			course.setPlace(cursor.getString(cursor.getColumnIndex("place")));
			course.setTeacher(cursor.getString(cursor.getColumnIndex("teacher")));
			course.setClasses(cursor.getInt(cursor.getColumnIndex("classes")));
			course.setStartClass(cursor.getInt(cursor.getColumnIndex("start_class")));
			course.setWeekly(cursor.getInt(cursor.getColumnIndex("weekly")));
			course.setWeekNum(cursor.getString(cursor.getColumnIndex("week_num")));
			course.setWeekNumStr(cursor.getString(cursor.getColumnIndex("week_num_str")));
			course.setTerm(cursor.getString(cursor.getColumnIndex("term")));
			course.setTerm_num(cursor.getString(cursor.getColumnIndex("term_num")));
			course.setSamePeriodCourseCount(cursor.getInt(cursor.getColumnIndex("same_period_count")));
			course.setCourseBackgroundId(cursor.getInt(cursor.getColumnIndex("background_id")));
			list.add(course);
		}
		cursor.close();
		return list;
	}

	/** 新增一门课，并把数据库编号记到 course 上 */
	public synchronized void addCourse(Course course) {
		// insert returns the new row id, or -1 on failure, and that value is stored so
		// addOrUpdateCourse later updates the row instead of inserting it again.
		course.setId((int) helper.getWritableDatabase().insert(TABLE, null, toValues(course)));
	}

	/** 已保存过的课（有编号）更新，否则新增 */
	public synchronized void addOrUpdateCourse(Course course) {
		// AUTOINCREMENT ids start at 1, so a never-saved Course with the default id of 0 is
		// inserted.
		if (course.getId() > 0) {
			helper.getWritableDatabase().update(TABLE, toValues(course), "id=?",
					new String[] { String.valueOf(course.getId()) });
		} else {
			addCourse(course);
		}
	}

	public synchronized void deleteCourse(Course course) {
		helper.getWritableDatabase().delete(TABLE, "id=?", new String[] { String.valueOf(course.getId()) });
	}

	public synchronized void clearCourse() {
		helper.getWritableDatabase().delete(TABLE, null, null);
	}

	/**
	 * 与已保存的其他课程冲突：同一星期、节次有重叠、且至少有一周相同
	 */
	public synchronized boolean isCourseConfict(Course course) {
		int start = course.getStartClass();
		// Periods are inclusive: starting at 3 with 2 classes covers periods 3 and 4. That
		// overlaps a course covering 4 and 5 but not one covering 5 and 6.
		int end = start + course.getClasses() - 1;
		for (Course other : getAllCourse()) {
			// Skipping the same id stops a saved course from conflicting with its own row while it
			// is being edited.
			if (other.getId() == course.getId() || other.getWeekly() != course.getWeekly()) {
				continue;
			}
			int otherEnd = other.getStartClass() + other.getClasses() - 1;
			if (other.getStartClass() > end || otherEnd < start) {
				continue;
			}
			// Splitting ",1,2," gives "", "1" and "2", and the empty piece is skipped. Each week
			// is matched with commas on both sides, so week 1 does not match ",11,".
			for (String week : course.getWeekNum().split(",")) {
				if (!"".equals(week) && other.getWeekNum() != null && other.getWeekNum().contains("," + week + ",")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * id is left out so the database assigns it on insert and an update never changes it; blank is
	 * not stored either.
	 */
	private ContentValues toValues(Course course) {
		ContentValues values = new ContentValues();
		values.put("title", course.getTitle());
		values.put("place", course.getPlace());
		values.put("teacher", course.getTeacher());
		values.put("classes", course.getClasses());
		values.put("start_class", course.getStartClass());
		values.put("weekly", course.getWeekly());
		values.put("week_num", course.getWeekNum());
		values.put("week_num_str", course.getWeekNumStr());
		values.put("term", course.getTerm());
		values.put("term_num", course.getTerm_num());
		values.put("same_period_count", course.getSamePeriodCourseCount());
		values.put("background_id", course.getCourseBackgroundId());
		return values;
	}
}
