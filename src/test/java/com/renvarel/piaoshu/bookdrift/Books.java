package com.renvarel.piaoshu.bookdrift;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;


import java.util.ArrayList;
import java.util.List;

/** Helpers of the book tests: what a list shows, row by row, and picking a row as a user taps it. */
class Books {

	/** The visible texts of each row the list's adapter shows (headers and footers included). */
	static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(String.join(" ", AppTest.visibleTexts(row)));
		}
		return rows;
	}

	/** The position of the first row showing this text. */
	static int rowOf(AdapterView<?> list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text + ": " + rows);
	}

	/** Taps the first row showing this text. */
	static void tap(ListView list, String text) {
		int position = rowOf(list, text);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppTest.idleFor(0);
	}

	/** What a pull-down gesture ends in: the layout's refresh listener is called. */
	static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout layout) throws Exception {
		java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	/** Once the list has loaded, taps a menu of the drop-down and the row showing this label in its popup. */
	static void choose(android.app.Activity screen, int menu, String label) {
		android.support.v4.widget.SwipeRefreshLayout loading = (android.support.v4.widget.SwipeRefreshLayout) screen
				.findViewById(R.id.refresh_layout);
		AppTest.waitFor("the list to load", () -> !loading.isRefreshing());
		AppTest.click(screen, menu);
		PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		tap((ListView) popup.getContentView().findViewById(R.id.drift_type_list), label);
	}
}
