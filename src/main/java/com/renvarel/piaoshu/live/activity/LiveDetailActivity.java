/*
 * Shows the details of one live room, named by the ls_id extra of the launching Intent, and lets
 * the user watch it, share it, follow or unfollow it, or open the anchor's profile. onCreate binds
 * the views in initView and then starts GetLiveDetailTask with the room ID and the current HX ID.
 * That task reads the first item of the reply's list and fills both the views and the fields
 * (title, stream URL, chat room ID, anchor data, share URL, follow state and count). The click
 * handlers later read those same fields, so they depend on the fetch having finished.
 */
package com.renvarel.piaoshu.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.live.thread.AttentionLiveTask;
import com.renvarel.piaoshu.live.thread.CheckLiveStatusTask;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LiveDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton back;
    private CircleImageView anchor_avatar;
    private TextView anchor_name;
    private TextView anchor_introduction;
    private ImageView img_cover;
    private TextView live_start_time;
    private TextView live_title;
    private TextView tv_follow_num;
    private TextView btn_follow;
    private TextView anchor_introduction_detail;

    /**
     * Room ID taken from the Intent extra under LS_ID, which is the key LiveListActivity uses. It
     * is sent to every server task and to the player.
     */
    private String ls_id; //  直播室ID
    public static final String LS_ID = "ls_id" ;

    private TextView btn_share;
    private FrameLayout fl_watch_live; // 点击观看直播
    private LinearLayout ll_anchor_info; // 点击进入主播资料

    /**
     * Set from the reply's chatroom_id and passed to LivePlayerActivity as live_chatroom_id.
     */
    private String chatRoomId; // 直播室聊天室ID

    private String user_no;
    private String avatar_url;
    private String name;
    private String title;
    /**
     * Local copy of the follower count. A successful follow or unfollow moves it by one so the
     * label can change without fetching the details again.
     */
    private int follow_num;
    private String cover_url;
    private String dragflow_url;
    /**
     * Only the exact string "1" counts as followed. Any other value, including null before the
     * fetch, counts as not followed, so the first tap follows.
     */
    private String is_attention; // 是否关注
    private String share_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_detail);


        ls_id = this.getIntent().getStringExtra(LS_ID) ;

        initView();

        // 获取数据
        GetLiveDetailTask task = new GetLiveDetailTask();
        // Order matters: doInBackground reads params[0] as the room ID and params[1] as the user
        // ID. CheckLiveStatusTask below takes the reverse order.
        task.execute(new String[]{ls_id, HXSDKHelper.getInstance().getHXId()});

    }

    private void initView() {
        anchor_avatar = (CircleImageView) this.findViewById(R.id.anchor_avatar);
        anchor_name = (TextView) this.findViewById(R.id.anchor_name);
        anchor_introduction = (TextView) this.findViewById(R.id.anchor_introduction);
        img_cover = (ImageView) this.findViewById(R.id.img_cover);
        live_start_time = (TextView) this.findViewById(R.id.live_start_time);
        live_title = (TextView) this.findViewById(R.id.live_title);
        tv_follow_num = (TextView) this.findViewById(R.id.tv_follow_num);
        btn_follow = (TextView) this.findViewById(R.id.btn_follow);
        btn_follow.setOnClickListener(this);
        anchor_introduction_detail = (TextView) this.findViewById(R.id.anchor_introduction_detail);
        back = (ImageButton) this.findViewById(R.id.back);

        ll_anchor_info = (LinearLayout) this.findViewById(R.id.ll_anchor_info);
        ll_anchor_info.setOnClickListener(this);
        back.setOnClickListener(this);
        btn_share = (TextView) this.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        fl_watch_live = (FrameLayout) this.findViewById(R.id.fl_watch_live);
        fl_watch_live.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Disabled so repeated taps cannot start several checks at once. Both callbacks
                // turn it back on.
                fl_watch_live.setEnabled(false);

                // The arguments are the HX ID first and ls_id second. The listener runs with the
                // room status and the mute flag once the check returns.
                new CheckLiveStatusTask(LiveDetailActivity.this, new CheckLiveStatusTask.OnCheckLiveStatusListenner() {

                    @Override
                    public void onLiveStatus(int status, int is_no_talk) {

                        fl_watch_live.setEnabled(true);


                        // Case 1 falls through to 2 and 3, so all three statuses open the player
                        // the same way. Any other status only re-enables the view.
                        switch (status) {
                        case 1:

                        case 2:
                        case 3:

                            Intent intent = new Intent() ;

                            Bundle bundle = new Bundle() ;

                            bundle.putString("live_title", title);
                            bundle.putString("live_video_url", dragflow_url);
                            bundle.putString("live_ls_id", ls_id);
                            bundle.putInt("live_decode_type", 1);
                            bundle.putString("live_anchor_name", name);
                            bundle.putString("live_anchor_id", user_no);
                            bundle.putString("live_anchor_avatar", avatar_url);
                            bundle.putString("live_chatroom_id", chatRoomId); //  聊天室ID

                            // is_no_talk and status come from this fresh check, not from the
                            // detail reply, so the player gets the current values.
                            bundle.putInt("is_no_talk", is_no_talk); // 是否被禁言
                            bundle.putInt("live_status", status); // 状态

                            intent.putExtras(bundle) ;
                            intent.setClass(LiveDetailActivity.this, LivePlayerActivity.class); // 直播 播放Activity
                            startActivity(intent) ;

                            break;

                        default:

                            break;
                        }
                    }

                    @Override
                    public void onLiveFullPeople() {

                        fl_watch_live.setEnabled(true);
                        ToastUtil.showShort(LiveDetailActivity.this, "抱歉，由于直播室太多人，请稍后再试");
                    }
                }).execute(new String[] {HXSDKHelper.getInstance().getHXId(), ls_id}) ;
            }
        });

        // The cast requires the parent of fl_watch_live to be a LinearLayout, or a
        // ClassCastException is thrown here. The height is set to the value
        // ScreenUtils.getScreenWidth returns.
        LinearLayout.LayoutParams flp = (LinearLayout.LayoutParams) fl_watch_live.getLayoutParams();
        flp.height = ScreenUtils.getScreenWidth(this);
        fl_watch_live.setLayoutParams(flp);
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view ID for back, share, anchor info and follow. The watch area has its
        // own listener in initView.
        switch (v.getId()) {
        case R.id.back:

            finish();
            break;

        case R.id.btn_share:

            // Share data comes from the fields set by GetLiveDetailTask: share_url, title and
            // cover_url.
            LiveShareFragment shareFragment = LiveShareFragment.newInstance(share_url, title, cover_url) ;
            shareFragment.show(getSupportFragmentManager(), "LiveShareFragment");
            break;

        case R.id.ll_anchor_info: // 主播信息

            Intent intent = new Intent(LiveDetailActivity.this, OthersInfoActivity.class);
            intent.putExtra("user_no", user_no);
            intent.putExtra("user_nick", name);
            startActivity(intent);
            break;

        case R.id.btn_follow:
            // When already followed, the tap unfollows and sends action "2". Otherwise it follows
            // and sends action "1".
            if ("1".equals(is_attention)) {

                AttentionLiveTask task = new AttentionLiveTask(new AttentionLiveTask.OnTaskReturn() {


                    @Override
                    public void onSuccess() {

                        // The pre-decrement writes the new value, for example 10 becomes 9. The
                        // label and is_attention change only after the server reports success.
                        tv_follow_num.setText(--follow_num + "");
                        btn_follow.setText("关注");
                        is_attention = "0";
                    }

                    @Override
                    public void onfailed() {

                        ToastUtil.showShort(LiveDetailActivity.this, "取消关注失败");

                    }
                });
                // The arguments are the HX ID, the room ID and then the action code.
                task.execute(HXSDKHelper.getInstance().getHXId(), ls_id, "2");

            } else {

                AttentionLiveTask task = new AttentionLiveTask(new AttentionLiveTask.OnTaskReturn() {


                    @Override
                    public void onSuccess() {

                        // The pre-increment shows the new count at once, for example 9 becomes 10.
                        tv_follow_num.setText(++follow_num + "");
                        btn_follow.setText("已关注");
                        is_attention = "1";

                    }

                    @Override
                    public void onfailed() {

                        ToastUtil.showShort(LiveDetailActivity.this, "关注失败");

                    }
                });

                task.execute(HXSDKHelper.getInstance().getHXId(), ls_id, "1");

            }
            break;

        default:
            break;
        }
    }
    
    /**
     * doInBackground posts ls_id and user_no and returns the raw reply. onPostExecute parses that
     * reply and writes both the activity's fields and its views.
     */
    private class GetLiveDetailTask extends AsyncTask<String, String, String> {
        
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String[] params) {

            // These locals shadow the activity fields of the same names. They only feed the
            // request, and the fields are set later in onPostExecute.
            String ls_id = params[0];
            String user_no = params[1];
            
            String url = "http://liveshare.example/app1/index.php/liveshare_c/liveshare_getDetail";
            
            HttpUtil httpUtil = new HttpUtil();
            
            // The key and value arrays pair up by index: ls_id goes with the room ID and user_no
            // with the user ID.
            String resultData = httpUtil.requestByPostEncode(new String[]{
                "ls_id","user_no"
            }, new String[]{
                    ls_id,user_no
            }, url);
            
            return resultData;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The reply is parsed only when it is non-empty and contains the text "status". Any
            // other reply shows the server-error toast.
            if(!"".equals(result)&&result.indexOf("status")!=-1){
                try {
                    JSONObject jsonObject  = new JSONObject(result);
                    
                    // With "RIGHT" the list is read. With "ERROR" a toast appears. Any other
                    // status, or a reply without a list, leaves the screen unchanged and shows no
                    // message.
                    if("RIGHT".equals(jsonObject.getString("status"))){
                        if(jsonObject.has("list")){
                            
                            JSONArray jsonArray = jsonObject.getJSONArray("list");

                            // Only the first element is used. An empty array makes getJSONObject
                            // throw a JSONException, which ends in the catch toast.
                            JSONObject object = jsonArray.getJSONObject(0);

                            avatar_url = object.getString("user_avatar");
                            cover_url = object.getString("title_imgurl");
                            // An empty or null URL skips the Picasso load, so the view keeps
                            // whatever drawable it already has.
                            if (cover_url != null && !"".equals(cover_url))
                                Picasso
                                        .with(LiveDetailActivity.this)
                                        .load(cover_url)
                                        .placeholder(R.drawable.default_image)
                                        .error(R.drawable.default_image)
                                        .into(img_cover);
                            if (avatar_url != null && !"".equals(avatar_url))
                                Picasso
                                        .with(LiveDetailActivity.this)
                                        .load(avatar_url)
                                        .placeholder(R.drawable.default_avatar)
                                        .error(R.drawable.default_avatar)
                                        .into(anchor_avatar);
                            name = object.getString("user_name");
                            anchor_name.setText(name);
                            // Unlike the request parameter, this sets the field to the anchor's
                            // number. The anchor-info click and the player both use it.
                            user_no = object.getString("user_no");
                            chatRoomId = object.getString("chatroom_id");
                            dragflow_url = object.getString("dragflow_url");
                            anchor_introduction.setText(object.getString("one_word"));
                            // getInt throws a JSONException if the value is not numeric. Any
                            // fields assigned above this line keep their new values.
                            follow_num = object.getInt("follow_num");
                            tv_follow_num.setText(follow_num + "");
                            live_start_time.setText(object.getString("start_time"));
                            title = object.getString("live_title");
                            share_url = object.getString("share_url");
                            live_title.setText(title);
                            is_attention = object.getString("is_attention");
                            // The button label follows the same "1" rule the follow click uses.
                            if ("1".equals(is_attention)) {
                                btn_follow.setText("已关注");
                            } else {
                                btn_follow.setText("关注");
                            }
                            anchor_introduction_detail.setText(object.getString("user_brief"));
                        }
                    }else if("ERROR".equals(jsonObject.getString("status"))){
                        ToastUtil.showShort(LiveDetailActivity.this, "服务器错误");
                    }
                    
                    
                } catch (JSONException e) {
                    // Reached on invalid JSON or any missing key, after whatever fields were
                    // already assigned.
                    ToastUtil.showShort(LiveDetailActivity.this, "服务器错误");
                }              
            }else{
                ToastUtil.showShort(LiveDetailActivity.this, "服务器错误");
            }
        }       
    }
}
