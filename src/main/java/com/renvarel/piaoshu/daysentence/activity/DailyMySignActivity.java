/*
 * Reuses DailyHistoryActivity's loading, paging and routing, changing only the title and dropping
 * rows whose is_select is "0".
 */
package com.renvarel.piaoshu.daysentence.activity;

/**
 * 我的答题：答题记录（DAILY_GET_HISTORY）中自己答过的题
 */
public class DailyMySignActivity extends DailyHistoryActivity {

	@Override
	protected String getPageTitle() {
		return "我的答题";
	}

	@Override
	protected boolean onlyAnswered() {
		return true;
	}
}
