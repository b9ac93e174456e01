package com.renvarel.piaoshu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.ChatCloud;
import com.renvarel.piaoshu.common.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the job tests: a fresh stub server per test, and helpers that drive screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		ChatCloud.reset();
		HttpUtil.clearCookie();
		// each test is a fresh start of the app, so its singletons begin again as in a new process
		for (Class<?> singleton : new Class<?>[] { com.renvarel.piaoshu.chatmain.db.DbOpenHelper.class,
				com.renvarel.piaoshu.expertshare.db.ExpertShareDbOpenHelper.class,
				com.renvarel.piaoshu.curriculum.data.DataManager.class, com.renvarel.piaoshu.common.AppManager.class }) {
			org.robolectric.util.ReflectionHelpers.setStaticField(singleton, "instance", null);
		}
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		ChatCloud.flush();
		server.stop();
	}

	/** Runs the main looper and lets the app's threads work until the condition holds (10 s at most). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the app run for a while (timers, threads), running the main looper. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T launch(Class<T> activity) {
		return Robolectric.buildActivity(activity).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Waits for the screen that `from` starts next and brings it up as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		final Intent[] next = new Intent[1];
		waitFor(expected.getSimpleName() + " to be started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!expected.getName().equals(next[0].getComponent().getClassName())) {
			fail("expected " + expected.getName() + " but " + next[0].getComponent().getClassName() + " was started");
		}
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	/** The intent of the next screen `from` starts (without bringing it up). */
	public static Intent nextStarted(Activity from) {
		final Intent[] next = new Intent[1];
		waitFor("a screen to be started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	public static void type(Activity activity, int id, String text) {
		EditText edit = (EditText) activity.findViewById(id);
		assertNotNull(edit);
		edit.setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a view of the dialog shown last (e.g. a MessageDialog's message_dialog_confirm). */
	public static void clickInDialog(int id) {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull("no dialog shown", dialog);
		View view = dialog.findViewById(id);
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String latestToast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		return text == null ? null : text.toString();
	}

	/** Waits until the latest toast says this. */
	public static void waitForToast(String text) {
		waitFor("toast \"" + text + "\" (latest: " + latestToast() + ")", () -> text.equals(latestToast()));
	}

	/** Waits until a toast has said this, though a screen still loading behind it may toast later. */
	public static void waitForToastShown(String text) {
		waitFor("toast \"" + text + "\" (latest: " + latestToast() + ")", () -> ShadowToast.showedToast(text));
	}

	/** Waits until a row of a list (the view or one under it) shows this text, then taps it. */
	public static void clickRow(View root, String text) {
		final ListView[] list = new ListView[1];
		final int[] found = new int[1];
		waitFor("a row \"" + text + "\"", () -> (list[0] = rowList(root, text, found)) != null);
		list[0].performItemClick(list[0].getAdapter().getView(found[0], null, list[0]), found[0],
				list[0].getItemIdAtPosition(found[0]));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView rowList(View view, String text, int[] position) {
		if (view instanceof ListView) {
			ListAdapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (adapter.isEnabled(i) && visibleTexts(adapter.getView(i, null, (ListView) view)).contains(text)) {
					position[0] = i;
					return (ListView) view;
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = rowList(((ViewGroup) view).getChildAt(i), text, position);
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	/**
	 * The device's media scanner, which the framework asks to turn a camera intent's file:// output into a
	 * content Uri: here it keeps the file's Uri, so the "camera" writes the photo where the app asked.
	 */
	public static class MediaScanner extends ContentProvider {
		public static void install() {
			Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Hands the result the finished screen set back to the screen that started it for a result. */
	public static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the visible TextViews (buttons included) under a view, in order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
