/*
 * Filled by GetCommentRunnable with one page's parsed comments; an empty list means that page had
 * none.
 */
package com.renvarel.piaoshu.daysentence.model;

import java.util.ArrayList;

/**
 * 一页每日一题评论
 */
public class DayComment {
	public ArrayList<DayCommentContent> list = new ArrayList<DayCommentContent>();

	public ArrayList<DayCommentContent> getList() {
		return list;
	}
}
