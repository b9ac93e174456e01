/*
 * Tracks activities in a list shared across all instances so that they can all be finished
 * together. Subclasses register themselves with addActivity and are removed again in onDestroy.
 */
package com.renvarel.piaoshu.discovery.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 好书推荐各页面的基类：记录打开的页面，finishAllActivity() 一次关闭全部
 */
public class ManageActivity extends Activity {
	/**
	 * Static, so it holds activities until they are destroyed or finishAllActivity runs.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void finishAllActivity() {
		// Iterates over a copy, so removals from the list cannot disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only tracked activities are affected; subclasses must call addActivity to be tracked.
		activityList.remove(this);
	}
}
