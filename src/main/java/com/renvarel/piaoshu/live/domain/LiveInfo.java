/*
 * Holds one entry of the live room list as plain fields with a getter and setter for each, and
 * contains no logic. Ids, names, urls, the follow count and the start time are kept as strings,
 * while is_certificated and live_status are ints. Field and accessor names keep the underscore
 * spelling of the list data they carry.
 */
package com.renvarel.piaoshu.live.domain;

/**
 * 直播间列表的一项（liveshare_getList 的 list 元素）
 */
public class LiveInfo {
    private String ls_id;
    private String user_no;
    private String user_name;
    private String user_avatar;
    private String live_title;
    private String one_word;
    private String title_imgurl;
    private String share_url;
    private String chatroom_id;
    /**
     * Stored as a string, so it must be parsed before any numeric use.
     */
    private String follow_num;
    /**
     * Kept as the raw string, with no date parsing.
     */
    private String start_time;
    private String dragflow_url;
    /**
     * Both int fields stay 0 until a setter runs.
     */
    private int is_certificated;
    /**
     * LivePlayerActivity plays a stream only when the live_status extra it receives is 2.
     */
    private int live_status;

    public String getLs_id() {
        return ls_id;
    }

    public void setLs_id(String ls_id) {
        this.ls_id = ls_id;
    }

    public String getUser_no() {
        return user_no;
    }

    public void setUser_no(String user_no) {
        this.user_no = user_no;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getLive_title() {
        return live_title;
    }

    public void setLive_title(String live_title) {
        this.live_title = live_title;
    }

    public String getOne_word() {
        return one_word;
    }

    public void setOne_word(String one_word) {
        this.one_word = one_word;
    }

    public String getTitle_imgurl() {
        return title_imgurl;
    }

    public void setTitle_imgurl(String title_imgurl) {
        this.title_imgurl = title_imgurl;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getChatroom_id() {
        return chatroom_id;
    }

    public void setChatroom_id(String chatroom_id) {
        this.chatroom_id = chatroom_id;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(String follow_num) {
        this.follow_num = follow_num;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getDragflow_url() {
        return dragflow_url;
    }

    public void setDragflow_url(String dragflow_url) {
        this.dragflow_url = dragflow_url;
    }

    public int getIs_certificated() {
        return is_certificated;
    }

    public void setIs_certificated(int is_certificated) {
        this.is_certificated = is_certificated;
    }

    public int getLive_status() {
        return live_status;
    }

    public void setLive_status(int live_status) {
        this.live_status = live_status;
    }
}
