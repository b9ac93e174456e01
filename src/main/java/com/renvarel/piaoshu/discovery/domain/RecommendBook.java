/*
 * Plain holder for one recommended book: its id, name, cover image URL, and recommendation and
 * comment counts. All are kept as strings, with getters and setters and no checks.
 */
package com.renvarel.piaoshu.discovery.domain;

/**
 * 推荐书
 */
public class RecommendBook {
	private String br_id;
	private String book_name;
	private String book_img_url;
	private String recommend_num;
	private String comment_num;

	public String getBr_id() {
		return br_id;
	}

	public void setBr_id(String br_id) {
		this.br_id = br_id;
	}

	public String getBook_name() {
		return book_name;
	}

	public void setBook_name(String book_name) {
		this.book_name = book_name;
	}

	public String getBook_img_url() {
		return book_img_url;
	}

	public void setBook_img_url(String book_img_url) {
		this.book_img_url = book_img_url;
	}

	public String getRecommend_num() {
		return recommend_num;
	}

	public void setRecommend_num(String recommend_num) {
		this.recommend_num = recommend_num;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}
}
