/*
 * Runs a home-screen widget that shows up to two courses of one weekday, with buttons to step
 * between courses and between days. Its state lives in the "curriculum" shared preferences: the
 * shown day, the index of the first shown course, the course count and the last seen date. Each
 * handler writes those keys, then calls setData to rebuild the course list and count, then update
 * to redraw every instance of the widget. onUpdate wires the click intents and starts a repeating
 * alarm whose JUSTUPDATE broadcasts jump back to today once the stored date string differs from
 * the current one.
 */
package com.renvarel.piaoshu.curriculum.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.CalendarUtil;
import com.renvarel.piaoshu.common.util.SDCardUtils;
import com.renvarel.piaoshu.curriculum.activity.CurriculumActivity;
import com.renvarel.piaoshu.curriculum.data.DataManager;
import com.renvarel.piaoshu.curriculum.data.bean.Course;
import com.squareup.picasso.Picasso;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CurriculumWidget extends AppWidgetProvider {
    private final String PRECOURSE = "com.renvarel.piaoshu.action.preverse";    // previous course
    private final String NEXTCOURSE = "com.renvarel.piaoshu.action.nextverse";  // next course
    private final String PREDAY = "com.renvarel.piaoshu.action.preday";        // previous day
    private final String NEXTDAY = "com.renvarel.piaoshu.action.nextday";      // next day
    private final String JUSTUPDATE = "com.renvarel.piaoshu.action.justupdate";    // periodic date check
    private final String UPDATEBEGIN = "com.renvarel.piaoshu.action.updatebegin";  // reset to the first course

    private int currentItem;                    // index of the first of the two courses shown
    private int itemCount;                      // number of courses on the shown day
    /**
     * Reassigned from the same "curriculum" file in onReceive, setData and update, so all three
     * read and write one store.
     */
    private SharedPreferences preferences;

    private String[] days = new String[] {      // weekday names
            "\u661f\u671f\u4e00",
            "\u661f\u671f\u4e8c",
            "\u661f\u671f\u4e09",
            "\u661f\u671f\u56db",
            "\u661f\u671f\u4e94",
            "\u661f\u671f\u516d",
            "\u661f\u671f\u65e5"
    };

    private List<Course> courseList;            // courses of the shown day

    /**
     * Assigned only in onUpdate; when it is null, update builds a fresh layout instead.
     */
    private RemoteViews views;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.i("\u8bfe\u7a0b\u8868\u5c0f\u63d2\u4ef6", "onUpdate");

        // Start with today's courses
        SharedPreferences sharedPreferences = context.getSharedPreferences("curriculum", Context.MODE_PRIVATE);
        // Resets the shown day to today and the shown index to 0. It also records today's date,
        // which the JUSTUPDATE check compares against.
        sharedPreferences.edit()
                .putInt("currentDay", CalendarUtil.getInstance().getCurrentDayOfWeek())
                .putInt("currentItem", 0)
                .putString("currentDate", new SimpleDateFormat("yy-MM-dd", Locale.CHINA).format(System.currentTimeMillis()))
                .apply();

        // Started on every onUpdate; the PendingIntent uses FLAG_UPDATE_CURRENT, so the same alarm
        // is replaced rather than added again.
        startAlarmClock(context);

        views = new RemoteViews(context.getPackageName(), R.layout.curriculum_widget_layout);

        // Each button intent targets this provider with its own action. Because Intent equality
        // compares actions, the four broadcasts stay distinct even though they all use request
        // code 0.
        Intent previousCourseIntent = new Intent(context, CurriculumWidget.class);
        previousCourseIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        previousCourseIntent.setAction(PRECOURSE);
        PendingIntent pendingIntentPreviousCourse = PendingIntent.getBroadcast(context, 0, previousCourseIntent, 0);

        Intent nextCourseIntent = new Intent(context, CurriculumWidget.class);
        nextCourseIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);   // marks the broadcast as a button click
        nextCourseIntent.setAction(NEXTCOURSE);
        PendingIntent pendingIntentNextCourse = PendingIntent.getBroadcast(context, 0, nextCourseIntent, 0);

        Intent previousDayIntent = new Intent(context, CurriculumWidget.class);
        previousDayIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        previousDayIntent.setAction(PREDAY);
        PendingIntent pendingIntentPreviousDay = PendingIntent.getBroadcast(context, 0, previousDayIntent, 0);

        Intent nextDayIntent = new Intent(context, CurriculumWidget.class);
        nextDayIntent.setAction(NEXTDAY);
        nextDayIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        PendingIntent pendingIntentnextDay = PendingIntent.getBroadcast(context, 0, nextDayIntent, 0);

        // Both course slots and the empty-state area open the curriculum activity.
        Intent courseDetailIntent = new Intent(context, CurriculumActivity.class);
        PendingIntent pendingIntentCourseDetail = PendingIntent.getActivity(context, 0, courseDetailIntent, 0);

        views.setOnClickPendingIntent(R.id.curriculum_widget_course1_ll, pendingIntentCourseDetail);
        views.setOnClickPendingIntent(R.id.curriculum_widget_course2_ll, pendingIntentCourseDetail);
        views.setOnClickPendingIntent(R.id.currirulum_widget_remain_ll, pendingIntentCourseDetail);
        views.setOnClickPendingIntent(R.id.curiculum_widget_prev, pendingIntentPreviousCourse);
        views.setOnClickPendingIntent(R.id.curiculum_widget_next, pendingIntentNextCourse);
        views.setOnClickPendingIntent(R.id.curriculum_widget_left_iv, pendingIntentPreviousDay);
        views.setOnClickPendingIntent(R.id.curriculum_widget_right_iv, pendingIntentnextDay);

        // Both values default to an empty string. The first is loaded into the avatar view with
        // Picasso only when it is non-empty, using the default avatar on error; the second is
        // shown as plain text.
        String avatarUrl = new UserInfoSharedPreferences(context).getUserInfoFromLocalPreference("fg4dhfgj96r", "");
        String userName = new UserInfoSharedPreferences(context).getUserInfoFromLocalPreference("Z75eK3Adpm", "");
        if (!"".equals(avatarUrl)) {
            Picasso.with(context).load(avatarUrl)
                    .error(R.drawable.default_avatar)
                    .into(views, R.id.curiculum_widget_avatar, appWidgetIds);
        }
        views.setTextViewText(R.id.curriculum_widget_nikename_tv, userName);

        // Pushes the click wiring and user info before any course data is filled in.
        appWidgetManager.updateAppWidget(appWidgetIds, views);

        // setData must run before update, because update reads the itemCount and courseList that
        // setData stores.
        setData(context);
        update(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("\u8bfe\u7a0b\u8868\u5c0f\u63d2\u4ef6", "onReceive");
        // Loaded on every broadcast, since the branches below read and write shown-day and index
        // keys.
        preferences = context.getSharedPreferences("curriculum", Context.MODE_PRIVATE);

        if (intent.getAction().equals(JUSTUPDATE)){
            String preferencesDate = preferences.getString("currentDate", "");
            String currentDate = new SimpleDateFormat("yy-MM-dd", Locale.CHINA).format(System.currentTimeMillis());
            assert preferencesDate != null;
            // Only a change of date string triggers a reset and redraw, so the frequent alarm
            // ticks cost nothing else within one day.
            if (!preferencesDate.equals(currentDate)){  // the day has changed
                preferences.edit()
                        .putInt("currentDay", CalendarUtil.getInstance().getCurrentDayOfWeek())
                        .putInt("currentItem", 0)
                        .putString("currentDate", currentDate)
                        .apply();

                setData(context);
                update(context);
            }
            super.onEnabled(context);
        } else if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
            String action =intent.getAction();

            // Falls back to today when no day has been stored yet.
            int currentDay = preferences.getInt("currentDay", CalendarUtil.getInstance().getCurrentDayOfWeek());
            currentItem = preferences.getInt("currentItem", 0);

            if (action.equals(PREDAY)) {
                // Days run 1 to 7 and wrap around: 1 goes back to 7, and on NEXTDAY 7 goes forward
                // to 1. Changing the day always shows its first course.
                currentDay = currentDay == 1 ? 7 : currentDay - 1;
                currentItem = 0;
            } else if (action.equals(NEXTDAY)) {
                currentDay = currentDay == 7 ? 1 : currentDay + 1;
                currentItem = 0;
            } else if (action.equals(PRECOURSE)) {
                // Returns early at the first course without saving or redrawing; this also skips
                // super.onReceive.
                if (currentItem == 0) {
                    return;
                }
                currentItem--;
            } else if (action.equals(NEXTCOURSE)) {
                itemCount = preferences.getInt("itemCount", 0);
                // With itemCount 5 and currentItem 3, items 3 and 4 are shown and 5-3=2<3 stops
                // the step. With currentItem 2, 5-2=3 allows moving to 3.
                if (itemCount - currentItem < 3) {  // the last two courses are already shown
                    return;
                }
                currentItem++;
            }

            // Saved before setData and update, which read the day and index back from preferences.
            // apply updates the in-memory values at once.
            preferences.edit()
                    .putInt("currentDay", currentDay)
                    .putInt("currentItem", currentItem)
                    .apply();

            setData(context);
            update(context);
        } else if (intent.getAction().equals(UPDATEBEGIN)) {
            preferences.edit().putInt("currentItem", 0).apply();

            setData(context);
            update(context);
        }

        // Lets the base provider dispatch standard widget broadcasts to onUpdate, onEnabled,
        // onDeleted and onDisabled.
        super.onReceive(context, intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.i("\u8bfe\u7a0b\u8868\u5c0f\u63d2\u4ef6", "onDeleted");
    }

    @Override
    public void onEnabled(Context context) {
        Log.i("\u8bfe\u7a0b\u8868\u5c0f\u63d2\u4ef6", "onEnabled");
        SharedPreferences sharedPreferences = context.getSharedPreferences("curriculum", Context.MODE_PRIVATE);
        // Seeds the date baseline when the first widget instance is added.
        sharedPreferences.edit()
                .putString("currentDate", new SimpleDateFormat("yy-MM-dd", Locale.CHINA).format(System.currentTimeMillis()))
                .apply();

        // Start the service
        Intent intent = new Intent(context, CurriculumService.class);
        context.startService(intent);

        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        Log.i("\u8bfe\u7a0b\u8868\u5c0f\u63d2\u4ef6", "onDisabled");

        // Cancels the date-check alarm before stopping the service when the last instance is
        // removed.
        stopAlarmClock(context);

        // Stop the service
        Intent intent = new Intent(context, CurriculumService.class);
        context.stopService(intent);

        super.onDisabled(context);
    }

    /**
     * Returns the courses of the given weekday in the given week, sorted by start class.
     * @param weekly
     * @param weekNum
     * @param context
     * @return List<Course>
     */
    private List<Course> getCourseByWeeklyAndWeekNum(int weekly, String weekNum, Context context) {
        // The matching courses are collected in DataManager order and then sorted in place.
        List<Course> result = new ArrayList<>();
        List<Course> allCourse = DataManager.getDataManager(context).getAllCourse();

        Iterator<Course> courseIterator = allCourse.iterator();

        while (courseIterator.hasNext()) {
            Course course = courseIterator.next();
            // The weekNum field is matched as a comma-wrapped token, so searching for week 1 looks
            // for ",1," and does not match ",11,12,".
            if ((course.getWeekly() == weekly) && (course.getWeekNum().contains("," + weekNum + ","))) {
                result.add(course);
            }
        }

        // Sort by start class
        if (result.size() > 1) {
            // Bubble sort ascending by start class. The strict comparison keeps courses with equal
            // start classes in their original order.
            for (int i = 0; i < result.size() - 1; i++) {
                for (int j = 0; j < result.size() - i - 1; j++) {
                    if (result.get(j).getStartClass() > result.get(j + 1).getStartClass()) {
                        Course temCourse = result.get(j);
                        result.set(j, result.get(j + 1));
                        result.set(j + 1, temCourse);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Loads the courses of the shown day and stores their count.
     * @param context
     */
    private void setData(Context context) {
        preferences = context.getSharedPreferences("curriculum", Context.MODE_PRIVATE);

        // An empty "OneDayCourseCount" means no curriculum has been imported. In that case
        // courseList and the stored itemCount are left unchanged.
        if (!"".equals(preferences.getString("OneDayCourseCount", ""))) {   // a curriculum has been imported
            SharedPreferences.Editor editor = preferences.edit();

            String weekNumNow = CalendarUtil.getInstance().getWeekNumNow(context);
            // Drops the first and last character of the week value; the lookup then wraps the
            // trimmed value in commas.
            weekNumNow = weekNumNow.substring(1, weekNumNow.length() - 1);

            // Loads the course list for the stored shown day, defaulting to today.
            int weekly = preferences.getInt("currentDay", CalendarUtil.getInstance().getCurrentDayOfWeek());
            courseList = getCourseByWeeklyAndWeekNum(weekly, weekNumNow, context);
            // Persisted so a later NEXTCOURSE click can check the bound without rebuilding the
            // list.
            editor.putInt("itemCount", courseList.size());

            editor.apply();
        }
    }

    /**
     * Refreshes the widget views.
     * @param context
     */
    private void update(Context context) {
        // Reuses the views built in onUpdate when this instance has them.
        RemoteViews views = this.views != null ? this.views : new RemoteViews(context.getPackageName(), R.layout.curriculum_widget_layout);

        preferences = context.getSharedPreferences("curriculum", Context.MODE_PRIVATE);

        // Stored days 1 to 7 map to array indexes 0 to 6; the default of 1 selects the first name.
        views.setTextViewText(R.id.curriculum_widget_weekday_tv, days[preferences.getInt("currentDay", 1) - 1]);

        if (!"".equals(preferences.getString("OneDayCourseCount", ""))) {   // a curriculum has been imported
            itemCount = preferences.getInt("itemCount", 0);
            currentItem = preferences.getInt("currentItem", 0);

            // The course area and the message area are shown alternately, so exactly one of them
            // is visible.
            if (itemCount > 0) {
                views.setViewVisibility(R.id.curriculum_widget_course_ll, View.VISIBLE);
                views.setViewVisibility(R.id.currirulum_widget_remain_ll, View.GONE);

                // The two slots show courseList entries currentItem and currentItem + 1.
                Course course1 = courseList.get(currentItem);
                views.setTextViewText(R.id.curriculum_widget_course1_course, course1.getTitle());
                views.setTextViewText(R.id.curriculum_widget_course1_place, " " + course1.getPlace());
                int course1s = course1.getStartClass();
                // The period runs from the start class to start + classes - 1; for example, start
                // 3 with 2 classes displays "3-4".
                views.setTextViewText(R.id.curriculum_widget_course1_period, course1s + "-" + (course1s + course1.getClasses() - 1));

                if (itemCount >= 2) {
                    views.setViewVisibility(R.id.curriculum_widget_course2_place, View.VISIBLE);

                    Course course2 = courseList.get(currentItem + 1);
                    views.setTextViewText(R.id.curriculum_widget_course2_course, course2.getTitle());
                    views.setTextViewText(R.id.curriculum_widget_course2_place, " " + course2.getPlace());
                    int course2s = course2.getStartClass();
                    views.setTextViewText(R.id.curriculum_widget_course2_period, course2s + "-" + (course2s + course2.getClasses() - 1));
                    // The arrow images show whether stepping is possible. With 4 courses and
                    // currentItem 2, 2+2>=4 shows the next arrow in its pressed state.
                    if (currentItem + 2 >= itemCount) {     // no further course
                        views.setImageViewResource(R.id.curiculum_widget_next, R.drawable.ic_widget_next_pressed);
                    } else {
                        views.setImageViewResource(R.id.curiculum_widget_next, R.drawable.ic_widget_next_normal);
                    }
                    if (currentItem > 0) {
                        views.setImageViewResource(R.id.curiculum_widget_prev, R.drawable.ic_widget_prev_normal);
                    } else {
                        views.setImageViewResource(R.id.curiculum_widget_prev, R.drawable.ic_widget_prev_pressed);
                    }

                    // With exactly two courses there is nowhere to step, so both arrows get the
                    // pressed image.
                    if (itemCount == 2) {
                        views.setImageViewResource(R.id.curiculum_widget_prev, R.drawable.ic_widget_prev_pressed);
                        views.setImageViewResource(R.id.curiculum_widget_next, R.drawable.ic_widget_next_pressed);
                    }
                } else {    // only one course: clear the second slot
                    // Clears the second slot's text and hides its place, since it would otherwise
                    // keep a value from an earlier day. Both arrows show as pressed.
                    views.setTextViewText(R.id.curriculum_widget_course2_period, "");
                    views.setTextViewText(R.id.curriculum_widget_course2_course, "");
                    views.setViewVisibility(R.id.curriculum_widget_course2_place, View.GONE);
                    views.setImageViewResource(R.id.curiculum_widget_prev, R.drawable.ic_widget_prev_pressed);
                    views.setImageViewResource(R.id.curiculum_widget_next, R.drawable.ic_widget_next_pressed);
                }
            } else {    // no course on this day
                views.setViewVisibility(R.id.curriculum_widget_course_ll, View.GONE);
                views.setViewVisibility(R.id.currirulum_widget_remain_ll, View.VISIBLE);
                // The message for a day that has no courses.
                views.setTextViewText(R.id.currirulum_widget_remain_Tv, "\u4eca\u5929\u597d\u50cf\u6ca1\u8bfe\u0e05(\u00b4\u30fb\u03c9\u30fb\u00b4)\u0e05");
            }
        } else {    // no curriculum imported yet
            views.setViewVisibility(R.id.curriculum_widget_course_ll, View.GONE);
            views.setViewVisibility(R.id.currirulum_widget_remain_ll, View.VISIBLE);
            // The message shown before any curriculum has been imported.
            views.setTextViewText(R.id.currirulum_widget_remain_Tv, "\u5148\u5bfc\u5165\u4e00\u4e0b\u8bfe\u8868\u5427\n\u0e05(\u00b4\u30fb\u03c9\u30fb\u00b4)\u0e05");
        }

        // Redraws every instance of this provider, not only the ids passed to onUpdate.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, CurriculumWidget.class);
        int[] appWidgetId = manager.getAppWidgetIds(thisWidget);
        manager.updateAppWidget(appWidgetId, views);
    }

    private void writeToCatlog(String string) {
        try {
            File file = new File(SDCardUtils.getFileFolder("catchlog") + "/log.txt");
            FileWriter fileWriter = new FileWriter(file,true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            String time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(Calendar.getInstance().getTime());
            bufferedWriter.write(time + string);
            bufferedWriter.newLine();
            bufferedWriter.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a repeating alarm that checks for a date change.
     * @param context
     */
    private void startAlarmClock(Context context) {
        Log.i("\u8bfe\u7a0b\u8868\u5c0f\u63d2\u4ef6", "startAlarmClock");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CurriculumWidget.class);
        intent.setAction(JUSTUPDATE);
        // The same component and action are used in stopAlarmClock, so the PendingIntents match
        // and cancel removes this alarm.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME fires first right away and does not wake a sleeping device. On newer
        // Android versions, setRepeating intervals are inexact, so ticks may be spaced further
        // apart.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(),
                5 * 1000,         // every 5 seconds
                pending);
    }

    /**
     * Cancels the repeating alarm.
     * @param context
     */
    private void stopAlarmClock(Context context) {
        Log.i("\u8bfe\u7a0b\u8868\u5c0f\u63d2\u4ef6", "stopAlarmClock");

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CurriculumWidget.class);
        intent.setAction(JUSTUPDATE);
        // Rebuilt to be equal to the PendingIntent from startAlarmClock, which is what
        // AlarmManager.cancel matches on.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pending);

        super.onDisabled(context);
    }
}
