/*
 * Keeps the activities registered with it on one static stack, so a flow can finish them all
 * together or by class.
 */
package com.renvarel.piaoshu.common;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理，用于一次关闭注册等多步流程的页面
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * The stack is created together with the first instance, so it exists before any instance
	 * method can use it.
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Class<?> cls) {
		// Iterates over a copy so that removing from activityStack inside the loop is allowed;
		// only activities of exactly that class are finished, not subclasses.
		for (Activity activity : new java.util.ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			activity.finish();
		}
		// Cleared after the loop, so the finished activities are no longer held.
		activityStack.clear();
	}
}
