/*
 * Serializable data holder for one book record as the app passes it around: bibliographic data,
 * drift (lending) state, the poster and the current viewer, push-message text, and the group-buy
 * price and cart fields. Most fields are public and also have accessor pairs that read and write
 * the same field, so either path reaches the same value. A few fields are private and can be
 * reached only through their accessors. Most String fields start as empty strings, but
 * know_distance, msg_type and collection_time start null. BookOrder reads getOrderNum() from cart
 * rows to build its totalNum.
 */
package com.renvarel.piaoshu.bookdrift.domain;

import java.io.Serializable;

public class Book implements Serializable{
	public String book_id = "";//书的ID
	public String book_name = "";//书名
	public String book_author = "";//作者
	public String book_isbn = "";//ISBN
	public String book_publisher = "";//出版社
	public String book_pubdate = "";//出版时间
	public int is_exsit_image = 0;//是否存在该图片
	public String book_image_url = "";//图片链接地址   本地加载图片时，存放图片的id号
	public int drift_status = 0;//表示该漂书流通状态（0表示在身边，1表示借阅过，2表示正在借阅，3表示正在漂书中）
	public int drift_owner_status = 0;//漂流主从关系 （表示有的时候是漂流主，有的时候是漂流从 0：表示漂流主，1：表示漂流从）
	public String page_count = "";//页数
	public int is_tips = 0;//是否小贴士
	public String tips_user_no = "";	//小贴士的发布者工号
	public String tips_avatar = "";	//小贴士的发布者头像
	public String tips_user_name = "";	//小贴士发布者的名字	
	public int push_msg_type = 0;//推送消息类型（0：表示该信息为提例推送信息，其中，20：表示“已收到如果xxxx书籍漂书即可获得对方的xxxx书籍”、21：表示“恭喜你！成功完成****书籍对换”、22：表示“你喜欢的****书籍可以与********请对方来换书^_^ ”；1：表示漂书等消息）
	public String push_msg_content = "";//推送消息内容
	public String book_status = "";//书下面状态
	public String user_name = "";//求书藉者用户名  
	public String user_no = "";//求书藉者用户工号  
	public String user_gender = "";//求书藉者用户性别
	public String school_district = "";//所属校区
	public String major = "";		//专业方向
	public String driftbook_remark = "";	//"漂书的备注"
	//当前查看该信息用户的资料
	public String cur_user_name = "";//用户名  
	public String cur_user_no = "";//用户工号  
	public String cur_user_gender = "";//用户性别
	public String cur_user_avatar = "";//用户头像地址
	public String cur_user_school = "";//用户所属学校
	public String bd_user_no = ""; //借书者
	public String bd_user_name = ""; //借书者
	/**
	 * Private and not initialized, so getKnow_distance() returns null until setKnow_distance runs;
	 * the distance is kept as text, not as a number.
	 */
	private String know_distance;//距离	
	private String msg_type;//信息类型	
	/**
	 * Primitive int, so a record that never had this set reads 0.
	 */
	public int borrowed_length;//借书时长
	/**
	 * Defaults to 0, which the encoding above treats as success, so a record whose result was
	 * never set reads as a successful drift.
	 */
	public int drift_result; //漂书成功与否 0:成功 1：失败
	/**
	 * Has no default, so it is null until set, unlike most String fields in this class.
	 */
	public String collection_time; //收藏时间
	// 0 -- 5  5公里范围内  1--10  10公里范围内
	public String drift_scope = "";
	public int drift_num = 0;
	/**
	 * Kept as text here, while the BookProduct table declares time_length as int.
	 */
	public String time_length = "";
	/*** 智能拼团模块字段 ***/
	public int hot_type = 0;		//0表示客栈书籍 , 1表示热点书籍	
	public int book_type = 0;		//0表示普通书( ), 1表示拼团书，2表示抢购书，3表示一口价抢购书，4表示零元购书，-1表示特殊书
	public int fee_type = 0;		//0表示免费书籍，1表示付费书籍
	public float book_original_price = 0f;		//书的原价
	public float book_group_price=0f;		//团购价格
	/**
	 * Declared float, but setIs_group_buy accepts an int, so a count of 3 is stored and read back
	 * as 3.0f.
	 */
	public float is_group_buy = 0f;		//多少人才能拼团
	public float book_current_price = 0f;		//当前价格
	public int is_exsit_goods = 0;		//该书是否有商品出售  0:没有  1:有 
	/**
	 * BookOrder.getTheSameOrder adds this up across cart rows into totalNum; for example, rows
	 * holding 2 and 1 give 3.
	 */
	public int order_num = 0;	//在智能拼团模块购物车中购买的书籍本数
	public int order_status = 0;	//表示当前小组最终的状态 (1 表示拼团 2 表示预购成功 3 表示预购失败 4 表示预购成功，已经付款  5 表示自己掉线以后 ，拼团失败但是自己已经又付款了)
	public String exist_text = "";	//描述发布者该书的成色
	/**
	 * A text flag rather than a boolean or int, so compare it with "1" or "0" as strings.
	 */
	public String new_old = "";	//该书的新旧程度 （1表示最新，0表示旧）

	public int push_num = 0;
	public int match_num = 0;
	public String order_time = "";
	public String drift_time = "";
	public String need_drift_time = "";
	public String order_user_tel = "";
	public String order_user_addr = "";

	/**
	 * Separate from select_status: setting one never updates the other, so the two flags can
	 * disagree.
	 */
	private boolean isSelected;
	private int select_status; // 0 没有选择，1 选择

	/**
	 * Public, yet also wrapped by isUnCommit() and setUnCommit(); both paths touch this one field.
	 */
	public boolean isUnCommit;

	/**
	 * Private with empty-string defaults, unlike the public user fields above, so only
	 * getUser_avatar, getUser_rank and their setters reach these two.
	 */
	private String user_avatar = "";		//用户头像
	private String user_rank = "";			//用户等级

	public boolean isUnCommit() {
		return isUnCommit;
	}

	public void setUnCommit(boolean unCommit) {
		isUnCommit = unCommit;
	}


	public String getPush_msg_content() {
		return push_msg_content;
	}
	public void setPush_msg_content(String push_msg_content) {
		this.push_msg_content = push_msg_content;
	}

	public String getTips_user_no() {
		return tips_user_no;
	}
	public void setTips_user_no(String tips_user_no) {
		this.tips_user_no = tips_user_no;
	}
	public String getTips_avatar() {
		return tips_avatar;
	}
	public void setTips_avatar(String tips_avatar) {
		this.tips_avatar = tips_avatar;
	}
	public String getTips_user_name() {
		return tips_user_name;
	}
	public void setTips_user_name(String tips_user_name) {
		this.tips_user_name = tips_user_name;
	}
	public int getPush_msg_type() {
		return push_msg_type;
	}
	public void setPush_msg_type(int push_msg_type) {
		this.push_msg_type = push_msg_type;
	}
	public int getIs_tips() {
		return is_tips;
	}
	public void setIs_tips(int is_tips) {
		this.is_tips = is_tips;
	}
	public String getBook_status() {
		return book_status;
	}
	public void setBook_status(String book_status) {
		this.book_status = book_status;
	}
	/**
	 * Returns null when setCollection_time was never called.
	 */
	public String getCollection_time() {
		return collection_time;
	}
	public void setCollection_time(String collection_time) {
		this.collection_time = collection_time;
	}
	public String getPage_count() {
		return page_count;
	}
	public void setPage_count(String page_count) {
		this.page_count = page_count;
	}
	public int getBorrowed_length() {
		return borrowed_length;
	}
	public void setBorrowed_length(int borrowed_length) {
		this.borrowed_length = borrowed_length;
	}
	/**
	 * Returns 0 for an unset record, which reads as success under the field's encoding.
	 */
	public int getDrift_result() {
		return drift_result;
	}
	public void setDrift_result(int drift_result) {
		this.drift_result = drift_result;
	}
	public String getBd_user_name() {
		return bd_user_name;
	}
	public void setBd_user_name(String bd_user_name) {
		this.bd_user_name = bd_user_name;
	}
	public String getBd_user_no() {
		return bd_user_no;
	}
	public void setBd_user_no(String bd_user_no) {
		this.bd_user_no = bd_user_no;
	}

	public String getNew_old() {
		return new_old;
	}
	public void setNew_old(String new_old) {
		this.new_old = new_old;
	}
	public String getExist_text() {
		return exist_text;
	}
	public void setExist_text(String exist_text) {
		this.exist_text = exist_text;
	}

	/**
	 * Reads only the boolean flag; select_status is not consulted.
	 */
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean selected) {
		isSelected = selected;
	}
	/**
	 * Changes only the int flag; isSelected keeps its value.
	 */
	public void setSelect_status(int select_status) {
		this.select_status = select_status;
	}
	public int getSelect_status() {
		return select_status;
	}

	/**
	 * Returns null until setKnow_distance has run.
	 */
	public String getKnow_distance() {
		return this.know_distance;
	}
	/**
	 * Returns null until setMsg_type has run.
	 */
	public String getMsg_type() {
		return msg_type;
	}
	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}
	public void setKnow_distance(String know_distance) {
		this.know_distance = know_distance;
	}
	/**
	 * The accessor is named in camelCase while the field is book_id; both refer to the same value.
	 */
	public String getBookID() {
		return book_id;
	}
	public void setBookID(String book_id) {
		this.book_id = book_id;
	}
	// 团购价格
	public float getBook_group_price() {
		return book_group_price;
	}
	public void setBook_group_price(float book_group_price) {
		this.book_group_price = book_group_price;
	}

	// 拼团人数
	public float getIs_group_buy() {
		return is_group_buy;
	}
	/**
	 * The int argument widens to float on assignment.
	 */
	public void setIs_group_buy(int is_group_buy) {
		this.is_group_buy = is_group_buy;
	}
	
	public String getBookName() {
		return book_name;
	}
	public void setBookName(String book_name) {
		this.book_name = book_name;
	}

	public String getBookAuthor() {
		return book_author;
	}
	public void setBookAuthor(String book_author) {
		this.book_author = book_author;
	}
	public String getBookIsbn() {
		return book_isbn;
	}
	public void setBookIsbn(String book_isbn) {
		this.book_isbn = book_isbn;
	}
	public String getBookPublisher() {
		return book_publisher;
	}
	public void setBookPublisher(String book_publisher) {
		this.book_publisher = book_publisher;
	}
	public String getBookPubdate() {
		return book_pubdate;
	}
	public void setBookPubdate(String book_pubdate) {
		this.book_pubdate = book_pubdate;
	}	
	/**
	 * Reads is_exsit_image, which is 0 unless set.
	 */
	public int getIsExsitImage() {
		return this.is_exsit_image;
	}
	public void setIsExsitImage(int is_exsit_image) {
		this.is_exsit_image = is_exsit_image;
	}	
	public String getBookImageURL() {
		return book_image_url;
	}
	public void setBookImageURL(String book_image_url) {
		this.book_image_url = book_image_url;
	}
	/**
	 * Returns drift_status; the field's note lists the meanings of codes 0 to 3.
	 */
	public int getDriftStatus() {
		return this.drift_status;
	}
	public void setDriftStatus(int drift_status) {
		this.drift_status = drift_status;
	}
	public int getDriftOwnerStatus() {
		return this.drift_owner_status;
	}
	public void setDriftOwnerStatus(int drift_owner_status) {
		this.drift_owner_status = drift_owner_status;
	}	
	public String getUserName() {
		return user_name;
	}
	public void setUserName(String user_name) {
		this.user_name = user_name;
	}
	public String getUserGender() {
		return user_gender;
	}
	public void setUserGender(String user_gender) {
		this.user_gender = user_gender;
	}
	public String getUserNo() {
		return user_no;
	}
	public void setUserNo(String user_no) {
		this.user_no = user_no;
	}	
	public void setCurUserName(String cur_user_name) {
		this.cur_user_name = cur_user_name;
	}
	public String getCurUserNo() {
		return cur_user_no;
	}
	public void setCurUserNo(String cur_user_no) {
		this.cur_user_no = cur_user_no;
	}	
	public String getCurUserName() {
		return cur_user_name;
	}
	public void setCurUserGender(String cur_user_gender) {
		this.cur_user_gender = cur_user_gender;
	}
	public String getCurUserGender() {
		return cur_user_gender;
	}
	public void setCurUserAvatar(String cur_user_avatar) {
		this.cur_user_avatar = cur_user_avatar;
	}
	public String getCurUserAvatar() {
		return cur_user_avatar;
	}
	public void setCurUserSchool(String cur_user_school) {
		this.cur_user_school = cur_user_school;
	}
	public String getCurUserSchool() {
		return cur_user_school;
	}
	public String getSchoolDistrict() {
		return school_district;
	}
	public void setSchoolDistrict(String school_district) {
		this.school_district = school_district;
	}
	public String getMajor() {
		return major;
	}
	public void setMajor(String major) {
		this.major = major;
	}

	public String getDriftRemark() {
		return driftbook_remark;
	}
	public void setDriftRemark(String driftbook_remark) {
		this.driftbook_remark = driftbook_remark;
	}	

	public String getDriftScope() {
		return drift_scope;
	}
	public void setDriftScope(String drift_scope) {
		this.drift_scope = drift_scope;
	}

	public int getDriftNum() {
		return drift_num;
	}
	public void setDriftNum(int drift_num) {
		this.drift_num = drift_num;
	}
	/**
	 * Returns text, so parse it before doing any arithmetic on the length.
	 */
	public String getTimeLength() {
		return time_length;
	}
	public void setTimeLength(String time_length) {
		this.time_length = time_length;
	}	


	public int getHotType() {
		return hot_type;
	}
	public void setHotType(int hot_type) {
		this.hot_type = hot_type;
	}
	
	public int getBookType() {
		return book_type;
	}
	public void setBookType(int book_type) {
		this.book_type = book_type;
	}	
	
	public int getFeeType() {
		return fee_type;
	}
	public void setFeeType(int fee_type) {
		this.fee_type = fee_type;
	}
	
	public float getBookOriginalPrice() {
		return book_original_price;
	}
	public void setBookOriginalPrice(float book_original_price) {
		this.book_original_price = book_original_price;
	}	
	
	/**
	 * Returns 0f until a price is set, the same as getBookOriginalPrice.
	 */
	public float getBookCurrentPrice() {
		return book_current_price;
	}
	public void setBookCurrentPrice(float book_current_price) {
		this.book_current_price = book_current_price;
	}	
	
	public int getIsExsitGoods() {
		return is_exsit_goods;
	}
	public void setIsExsitGoods(int is_exsit_goods) {
		this.is_exsit_goods = is_exsit_goods;
	}	

	/**
	 * Number of copies for this cart row, 0 by default; BookOrder adds this value into totalNum.
	 */
	public int getOrderNum() {
		return order_num;
	}
	public void setOrderNum(int order_num) {
		this.order_num = order_num;
	}	

	/**
	 * Returns 0 for an unset record; 0 is not one of the status codes 1 to 5 listed on the field.
	 */
	public int getOrderStatus() {
		return this.order_status;
	}
	public void setOrderStatus(int order_status) {
		this.order_status = order_status;
	}		

	public int getPushNum() {
		return push_num;
	}
	public void setPushNum(int push_num) {
		this.push_num = push_num;
	}
	public int getMatchNum() {
		return match_num;
	}
	public void setMatchNum(int match_num) {
		this.match_num = match_num;
	}
	public String getOrderTime() {
		return order_time;
	}
	public void setOrderTime(String order_time) {
		this.order_time = order_time;
	}
	public String getNeedDriftTime() {
		return need_drift_time;
	}
	public void setNeedDriftTime(String need_drift_time) {
		this.need_drift_time = need_drift_time;
	}

	public String getDriftTime() {
		return drift_time;
	}
	public void setDriftTime(String drift_time) {
		this.drift_time = drift_time;
	}

	public String getOrderUserTel() {
		return order_user_tel;
	}
	public void setOrderUserTel(String order_user_tel) {
		this.order_user_tel = order_user_tel;
	}
	public String getOrderUserAddr() {
		return order_user_addr;
	}
	public void setOrderUserAddr(String order_user_addr) {
		this.order_user_addr = order_user_addr;
	}

	/**
	 * This accessor and its setter are the only way to reach the private avatar field.
	 */
	public String getUser_avatar() {
		return user_avatar;
	}
	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	/**
	 * This accessor and its setter are the only way to reach the private rank field.
	 */
	public String getUser_rank() {
		return user_rank;
	}
	public void setUser_rank(String user_rank) {
		this.user_rank = user_rank;
	}
}
