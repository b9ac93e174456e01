/*
 * Each start command sends the updatebegin action as an explicit broadcast to CurriculumWidget,
 * and START_STICKY asks the system to restart the service if it is killed.
 */
package com.renvarel.piaoshu.curriculum.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 桌面有课程表小部件时运行（CurriculumWidget.onEnabled 启动、onDisabled 停止），
 * 启动时让小部件按当前的课表刷新一次
 */
public class CurriculumService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent update = new Intent(this, CurriculumWidget.class);
		update.setAction("com.renvarel.piaoshu.action.updatebegin");
		sendBroadcast(update);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is only started and stopped.
		return null;
	}
}
