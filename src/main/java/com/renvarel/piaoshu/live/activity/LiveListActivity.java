/*
 * Lists live rooms page by page in a swipe-refresh list and routes taps. A room tap goes to
 * LiveDetailActivity or straight to LivePlayerActivity, depending on the status
 * CheckLiveStatusTask returns. The go-live button checks permission first and then hands fixed
 * stream settings to LiveStartActivity. Fetches run GetLiveListRunnable on a plain Thread kept in
 * mThread, which reports back through mHandler, and only one fetch runs at a time. direction and
 * pageNum are set before each fetch and read by the handler when the result arrives, so a refresh
 * replaces listData and a load-more appends to it.
 */
package com.renvarel.piaoshu.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;
import com.renvarel.piaoshu.live.adapter.LiveListAdapter;
import com.renvarel.piaoshu.live.domain.LiveInfo;
import com.renvarel.piaoshu.live.thread.CheckLivePermissionTask;
import com.renvarel.piaoshu.live.thread.CheckLiveStatusTask;
import com.renvarel.piaoshu.live.thread.GetLiveListRunnable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class LiveListActivity extends AppCompatActivity implements View.OnClickListener {

	private ImageButton back;
	private TextView btn_live;
	private ListView mListView;
	private LiveListAdapter adapter;
	private SwipeRefreshLayoutWithFooter refresh_layout;
	private Button btn_watch_live;

	/**
	 * RtmpPublisher configure
	 * 
	 */
	private String mPushStreamUrl;

	private String watermark;

	/**
	 * Passed to the builder as site() when the user goes live.
	 */
	private int waterMaskPos = 1;

	private int dx;
	private int dy;
	private int direction; // 0 ：下拉，1 ：上拉
	/**
	 * Page sent with the next request. A refresh sends 0, the handler then sets it to 1, and each
	 * successful load-more adds one.
	 */
	private int pageNum; // 分页参数，第几页


	private int videoResolution;
	private int cameraFrontFacing; // 0 ：后置摄像机，1：前置摄像机
	private boolean screenOrientation;
	/**
	 * The bitrate settings are passed unchanged to LiveStartActivity.RequestBuilder.
	 */
	private int minBitrate = 500;
	private int maxBitrate = 800;
	private int bestBitrate= 600;
	private int initBitrate = 600;

	/** 帧率*/
	private int frameRate;

	/**
	 * This same list is handed to LiveListAdapter. It is changed only in mHandler, which then
	 * calls notifyDataSetChanged.
	 */
	private List<LiveInfo> listData = new ArrayList<LiveInfo>();

	/**
	 * Copied from msg.arg1 on success. onLoad compares listData.size() against it to decide
	 * whether another page exists.
	 */
	private int totalNum;//总数
	/**
	 * Limits the "no more data" toast to one showing per refresh. A successful refresh sets it
	 * back to true.
	 */
	private boolean isShowToast = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_list);


		findView();


		initLiveData();

		// post delays the first refresh until after onCreate returns. By then initView has created
		// the adapter and listeners, and the spinner can show.
		refresh_layout.post(new Runnable() {

			@Override
			public void run() {

				refresh_layout.setRefreshing(true);
				loadData();
			}
		});
		initView();
	}

	private void initView() {

		refresh_layout.setColorSchemeResources(R.color.blue, R.color.green);
		adapter = new LiveListAdapter(this, listData);
		mListView.setAdapter(adapter);
		direction = 0;
		pageNum = 0;
		refresh_layout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A refresh while a fetch thread is still alive is dropped, and the
						// spinner is hidden again.
						if (mThread != null && mThread.isAlive()) {
							refresh_layout.setRefreshing(false);
							return;
						}
						direction = 0;
						pageNum = 0;
						loadData();
					}
				});
		refresh_layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {

			@Override
			public void onLoad() {

				// For example, with 20 items shown and totalNum 45, another page is requested.
				// With 45 shown, the footer stops and the toast may appear.
				if (listData.size() < totalNum) {

					direction = 1;
					loadData();
				} else {
					refresh_layout.setLoading(false);
					if (isShowToast) {
						Toast.makeText(LiveListActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
						isShowToast = false;
					}

				}
			}
		});
	}

	private void loadData() {

		// A new thread starts only when none is running, so overlapping requests cannot mix pages.
		if (mThread == null || !mThread.isAlive())
			{
            
		    // school_sn is read from local preferences, defaulting to "", and is sent with the
		    // page request.
		    String school_sn = new UserInfoSharedPreferences(this).getUserInfoFromLocalPreference("jdkaHFDe25","") ;
			mThread = new Thread(new GetLiveListRunnable(mHandler, HXSDKHelper
					.getInstance().getHXId(), pageNum,school_sn));
			mThread.start();
		}
	}

	private void findView() {

		back = (ImageButton) this.findViewById(R.id.back);
		btn_live = (TextView) this.findViewById(R.id.btn_live);
		refresh_layout = (SwipeRefreshLayoutWithFooter) this.findViewById(R.id.refresh_layout);
		mListView = (ListView) this.findViewById(R.id.list_view);

		back.setOnClickListener(this);
		btn_live.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // Positions past the data, such as a footer row, are ignored.
                if (position >= listData.size()) {
                    return;
                }
                // The tapped row is disabled until the status check answers, so a double tap does
                // not open two screens.
                view.setEnabled(false);
                new CheckLiveStatusTask(LiveListActivity.this, new CheckLiveStatusTask.OnCheckLiveStatusListenner() {
                    
                    @Override
                    public void onLiveStatus(int status, int is_no_talk) {
                        
                        view.setEnabled(true);
                        
                        
                        // Statuses 1 and 3 open the detail screen. Status 2 opens the player
                        // directly with share data included. Other statuses only re-enable the
                        // row.
                        switch (status) {
                        case 1:
                        case 3:
                            Intent intent = new Intent(
                                    LiveListActivity.this,LiveDetailActivity.class);
                            intent.putExtra(LiveDetailActivity.LS_ID, listData.get(position).getLs_id());
                            startActivity(intent);
                            
                            break;
                        
                        case 2:
                            
                            Intent intent1 = new Intent() ;

                            Bundle bundle = new Bundle() ;
                            LiveInfo liveInfo = listData.get(position) ;
                            bundle.putString("live_title", liveInfo.getLive_title());
                            bundle.putString("live_video_url", liveInfo.getDragflow_url());
                            bundle.putString("live_ls_id",listData.get(position).getLs_id());
                            bundle.putInt("live_decode_type", 1);
                            bundle.putString("live_anchor_name", liveInfo.getUser_name());
                            bundle.putString("live_anchor_id", liveInfo.getUser_no());
                            bundle.putString("live_anchor_avatar", liveInfo.getUser_avatar());
                            bundle.putString("live_chatroom_id", liveInfo.getChatroom_id()); //  聊天室ID
                            // The mute flag from the status check is forwarded as is.
                            bundle.putInt("is_no_talk", is_no_talk) ;

                            bundle.putInt("live_status", status); // 状态
                            bundle.putString("share_url", liveInfo.getShare_url()); // 分享链接
                            bundle.putString("share_title", liveInfo.getLive_title()); // 分享标题
                            bundle.putString("share_img", liveInfo.getTitle_imgurl()); // 分享图片

                            intent1.putExtras(bundle) ;
                            intent1.setClass(LiveListActivity.this, LivePlayerActivity.class); // 直播 播放Activity
                            startActivity(intent1) ;
                            
                            break;

                        default:
                            break;
                        }
                    }
                    
                    @Override
                    public void onLiveFullPeople() {
                        
                        view.setEnabled(true);
                        ToastUtil.showShort(LiveListActivity.this, "抱歉，由于直播室太多人，请稍后再试");
                    }
                }).execute(new String[] {HXSDKHelper.getInstance().getHXId(),  listData.get(position).getLs_id()}) ;


            }
        });
	}

	/**
	 * These fixed settings are read only when a permission check succeeds and the
	 * LiveStartActivity request is built.
	 */
	private void initLiveData() {
		mPushStreamUrl = "rtmp://video-center.alivecdn.com/liveapp/stream?vhost=live.streaming.example";
		dx = 30;
		dy = 30;
		videoResolution = 4;
		cameraFrontFacing = 1;
		screenOrientation = false;
		watermark = "";
		 frameRate = 30;
	}

	/**
	 * Holds the current fetch thread. loadData and onRefresh test isAlive() on it to keep fetches
	 * from overlapping.
	 */
	private Thread mThread;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.btn_live:

            // Disabled until one of the three permission callbacks runs. Each callback re-enables
            // it.
            btn_live.setEnabled(false);
            // 检测直播权限
            new CheckLivePermissionTask(new CheckLivePermissionTask.OnTaskReturn() {

                @Override
                public void hasPermission(String pushflow_url, String chatroom_id, String ls_id,String share_url, String share_title, String share_img) {
                    btn_live.setEnabled(true);
                    // Combines the fixed settings from initLiveData with the push URL, chat room,
                    // room ID and share fields returned by the permission check.
                    LiveStartActivity.RequestBuilder builder = new LiveStartActivity.RequestBuilder().bestBitrate(bestBitrate)
                            .cameraFacing(cameraFrontFacing).dx(dx).dy(dy).site(waterMaskPos).rtmpUrl(pushflow_url)
                            .chatroomId(chatroom_id).videoResolution(videoResolution)
                            .portrait(screenOrientation).watermarkUrl(watermark)
                            .minBitrate(minBitrate).maxBitrate(maxBitrate).frameRate(frameRate)
                            .initBitrate(initBitrate).ls_id(ls_id).share_url(share_url).share_title(share_title).share_img(share_img);
                    
                    LiveStartActivity.startActivity(LiveListActivity.this, builder);  
                }

                @Override
                public void noPermission() {
                    btn_live.setEnabled(true);
                    ToastUtil.showShort(LiveListActivity.this, "抱歉，你没有直播权限");
                }

                @Override
                public void error() {
                    btn_live.setEnabled(true);
                    ToastUtil.showShort(LiveListActivity.this, "系统出错啦");
                }
            }).execute(new String[] { HXSDKHelper
                    .getInstance().getHXId() });
			
			
			break;

		default:
			break;
		}
	}

	/**
	 * Created during field initialisation on the main thread, so messages from the fetch thread
	 * are handled there and can touch views safely.
	 */
	private Handler mHandler = new Handler(){

		// what = 1 means success, with the list in obj and the total in arg1. 2 and JSON_EXCEPTION
		// mean failure, and 3 means no more data.
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 2:


				Toast.makeText(LiveListActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
				refresh_layout.setRefreshing(false);
				break;
			case AssociationConstant.JSON_EXCEPTION: //  获取失败

			    Toast.makeText(LiveListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			    refresh_layout.setRefreshing(false);

			    break ;

			case 3: //  没有更多数据了
			    Toast.makeText(LiveListActivity.this, "没有更多直播了", Toast.LENGTH_LONG).show();
                refresh_layout.setRefreshing(false);
                break;

            case 1: // 获取成功

			    ArrayList<LiveInfo> tempArticleList = (ArrayList<LiveInfo>) msg.obj;
                // The total from arg1 decides in onLoad whether more pages remain.
                totalNum = msg.arg1;//赋值总数
                
                // On refresh, page 0 has just arrived, so the next load-more must ask for page 1.
                if (direction == 0) {//刷新
                    listData.clear();
                    listData.addAll(tempArticleList);
                    pageNum = 1;
                    refresh_layout.setRefreshing(false);
                    isShowToast = true;
                    
                } else if (direction == 1) {//加载
                    listData.addAll(tempArticleList);
                    // For example, after a refresh pageNum is 1, a load-more requests page 1, and
                    // success raises it to 2.
                    pageNum++;
                    
                }
                adapter.notifyDataSetChanged();
                break;


			default:
				break;
			}
			
			// The footer's loading state is cleared after every message, whether it reported
			// success, failure or no more data.
			if (refresh_layout.isLoading) {
                
                refresh_layout.setLoading(false);
                
            }
		};
	};


}
