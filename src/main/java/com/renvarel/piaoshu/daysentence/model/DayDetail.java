/*
 * Carries one question between the network code and the daily-question screens. It is Serializable
 * so the screens can pass it as the daydetail Intent extra. DayDetailRunnable.parseDayDetail
 * copies every field as a string from the JSON, counts included, so numbers are kept unparsed.
 */
package com.renvarel.piaoshu.daysentence.model;

import java.io.Serializable;

/**
 * 每日一题：题目、选项、答案解析、顶踩评论数及本人的作答（is_select "0" 为未作答）
 */
public class DayDetail implements Serializable {
	/**
	 * A fixed id keeps the serialized form readable when the object is passed between screens.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These three fields are public; the screens read them directly as well as through the
	 * getters.
	 */
	public String dq_id;
	public String dq_title;
	public String dq_content;
	private String option_a;
	private String option_b;
	private String option_c;
	private String option_d;
	/**
	 * Compared with select_option in the history list to mark a row as right or wrong.
	 */
	private String right_answer;
	private String answer_explain;
	private String up_count;
	private String down_count;
	private String comment_count;
	private String updown;
	/**
	 * "0" means unanswered; the screens choose where to route on this value, and
	 * DailyDetailActivity sets it to "1" after a successful submit.
	 */
	private String is_select;
	/**
	 * The chosen letter, such as "C"; DailyDetailActivity also sets it locally after submitting.
	 */
	private String select_option;

	public String getDq_id() {
		return dq_id;
	}

	public void setDq_id(String dq_id) {
		this.dq_id = dq_id;
	}

	public String getDq_title() {
		return dq_title;
	}

	public void setDq_title(String dq_title) {
		this.dq_title = dq_title;
	}

	public String getDq_content() {
		return dq_content;
	}

	public void setDq_content(String dq_content) {
		this.dq_content = dq_content;
	}

	public String getOption_a() {
		return option_a;
	}

	public void setOption_a(String option_a) {
		this.option_a = option_a;
	}

	public String getOption_b() {
		return option_b;
	}

	public void setOption_b(String option_b) {
		this.option_b = option_b;
	}

	public String getOption_c() {
		return option_c;
	}

	public void setOption_c(String option_c) {
		this.option_c = option_c;
	}

	public String getOption_d() {
		return option_d;
	}

	public void setOption_d(String option_d) {
		this.option_d = option_d;
	}

	public String getRight_answer() {
		return right_answer;
	}

	public void setRight_answer(String right_answer) {
		this.right_answer = right_answer;
	}

	public String getAnswer_explain() {
		return answer_explain;
	}

	public void setAnswer_explain(String answer_explain) {
		this.answer_explain = answer_explain;
	}

	public String getUp_count() {
		return up_count;
	}

	public void setUp_count(String up_count) {
		this.up_count = up_count;
	}

	public String getDown_count() {
		return down_count;
	}

	public void setDown_count(String down_count) {
		this.down_count = down_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getUpdown() {
		return updown;
	}

	public void setUpdown(String updown) {
		this.updown = updown;
	}

	public String getIs_select() {
		return is_select;
	}

	public void setIs_select(String is_select) {
		this.is_select = is_select;
	}

	public String getSelect_option() {
		return select_option;
	}

	public void setSelect_option(String select_option) {
		this.select_option = select_option;
	}
}
