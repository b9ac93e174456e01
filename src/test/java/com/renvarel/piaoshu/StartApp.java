package com.renvarel.piaoshu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvarel.piaoshu.chatmain.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start, as the README's start command runs it: the stub server, then SplashActivity as the
 * launcher starts it; timers and threads run, each screen the app starts is brought up, and the screen it
 * rests on is printed. With no saved login it rests on LoginActivity.
 */
public class StartApp extends AppTest {

	/** Starts the app from its launcher screen and returns the screen it rests on. */
	public static Activity startFromLauncher() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity current = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		long quietSince = System.currentTimeMillis();
		long deadline = System.currentTimeMillis() + 30000;
		// the splash screen always moves on, so the app rests only on a later screen
		while ((System.currentTimeMillis() - quietSince < 3000 || current instanceof SplashActivity)
				&& System.currentTimeMillis() < deadline) {
			idleFor(100);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent()
						.getClassName());
				current = Robolectric.buildActivity(screen, next).setup().get();
				quietSince = System.currentTimeMillis();
			}
		}
		return current;
	}

	public static String describe(Activity screen) {
		return "The app rests on " + screen.getClass().getSimpleName() + ": "
				+ visibleTexts(screen.getWindow().getDecorView());
	}

	@Test
	public void startsOnLoginWithoutSavedLogin() throws Exception {
		Activity screen = startFromLauncher();
		System.out.println(describe(screen));
		assertEquals("LoginActivity", screen.getClass().getSimpleName());
	}
}
