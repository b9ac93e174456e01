/*
 * Shows the discover tab: three feature entries (live list, curriculum, score inquiry) and up to
 * two recommended books fetched from the server. onCreateView inflates and binds the views and
 * registers a connectivity receiver. onActivityCreated starts a DiscoverBookTask with the user id
 * from HXSDKHelper. The same task is restarted when the network returns before any data has
 * loaded, and whenever a book detail screen returns. The task posts the id off the main thread,
 * then parses the JSON in onPostExecute and fills the two book cards and
 * firstRecommend/secondRecommend, which the click handler reads to pass br_id to the detail
 * screen.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.receiver.NetReciver;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.curriculum.activity.CurriculumActivity;
import com.renvarel.piaoshu.discovery.activity.GoodBookDiscoverAct;
import com.renvarel.piaoshu.discovery.domain.RecommendBook;
import com.renvarel.piaoshu.live.activity.LiveListActivity;
import com.renvarel.piaoshu.score.activity.ScoreInquiryActivity;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDiscoverFragment extends Fragment implements View.OnClickListener{


    private View view;
    private ListView list;
    private ImageView first_book_img;
    private TextView first_book_name;
    private TextView first_book_comment;
    private TextView first_book_like;
    private RelativeLayout first_recommend_book;

    private ImageView second_book_img;
    private TextView second_book_name;
    private TextView second_book_comment;
    private TextView second_book_like;
    private RelativeLayout second_book_recommend;

    private LinearLayout live_streaming;
    private LinearLayout curriculm_schedule;
    private LinearLayout inquire_score;
    private UserInfoSharedPreferences sp;
    
    /**
     * Filled from the first and second entries of the last successful response and null until
     * then; the matching card click does nothing while its field is null.
     */
    private RecommendBook firstRecommend;
    private RecommendBook secondRecommend;

    /**
     * Set to true only in onPostExecute once the server answers with status RIGHT; until then
     * connectivity changes switch between the recommend area and the no-network image and retry
     * the load.
     */
    private boolean isDataLoaded;
    
    private LinearLayout ll_recommend_book;
    private ImageView img_no_net;
    /**
     * Registered against the host activity in checkNetChange and unregistered in onDestroyView, so
     * it lives exactly as long as this fragment's view.
     */
    private NetReciver mrReciver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view =  inflater.inflate(R.layout.fragment_home_discover,container,false);
        initView(view);
        // checkNetChange uses ll_recommend_book and img_no_net, which initView binds, so it must
        // run after initView.
        checkNetChange();
        return view;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

  		String user_no = HXSDKHelper.getInstance().getHXId();
		// The first fetch starts here, once the activity exists, because the task takes
		// getActivity() as the Context it uses for toasts and Picasso.
		new DiscoverBookTask(getActivity()).execute(user_no);
		// sp is first read by onClick, for the three feature flags.
		sp = new UserInfoSharedPreferences(getActivity());
    }
    
    @Override
    public void onDestroyView() {
    	// The null check and reset keep a second call from unregistering the same receiver twice,
    	// which would throw IllegalArgumentException.
    	if (mrReciver != null) {
    		getActivity().unregisterReceiver(mrReciver);
    		mrReciver = null;
    	}
    	super.onDestroyView();
    }

    private void checkNetChange() {
		IntentFilter intentFilter = new IntentFilter();
		// Listens to the general connectivity broadcast and both Wi-Fi state broadcasts;
		// NetReciver decides whether to call onNetConnect or onNetDisconnect.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		mrReciver = new NetReciver();
		mrReciver.setOnNetChangeListener(new NetReciver.OnNetChangeListenner() {

			@Override
			public void onNetConnect() {

				// Once a load has succeeded, reconnecting does not refetch and the cards keep
				// their contents.
				if (!isDataLoaded) {
					ll_recommend_book
							.setVisibility(View.VISIBLE);
					img_no_net.setVisibility(View.GONE);
					String user_no = HXSDKHelper.getInstance().getHXId();
					new DiscoverBookTask(getActivity()).execute(user_no);
				}

			}

			@Override
			public void onNetDisconnect() {

				// After a successful load, losing the network leaves the cards visible instead of
				// showing the no-network image.
				if (!isDataLoaded) {
					ll_recommend_book
							.setVisibility(View.GONE);
					img_no_net.setVisibility(View.VISIBLE);
				}
			}
		});

		getActivity().registerReceiver(mrReciver, intentFilter);
	}

    private void initView(View view) {

        list = (ListView) view.findViewById(R.id.list);

        first_book_img = (ImageView) view.findViewById(R.id.first_book_img);
        first_book_name = (TextView) view.findViewById(R.id.first_book_name);
        first_book_comment = (TextView) view.findViewById(R.id.first_book_comment);
        first_book_like = (TextView) view.findViewById(R.id.first_book_like);
        first_recommend_book = (RelativeLayout) view.findViewById(R.id.first_recommend_book);

        second_book_img = (ImageView) view.findViewById(R.id.second_book_img);
        second_book_name = (TextView) view.findViewById(R.id.second_book_name);
        second_book_comment = (TextView) view.findViewById(R.id.second_book_comment);
        second_book_like = (TextView) view.findViewById(R.id.second_book_like);
        second_book_recommend= (RelativeLayout) view.findViewById(R.id.second_book_recommend);

        live_streaming = (LinearLayout) view.findViewById(R.id.live_streaming);
        curriculm_schedule = (LinearLayout) view.findViewById(R.id.curriculm_schedule);
        inquire_score = (LinearLayout) view.findViewById(R.id.inquire_score);
        
        ll_recommend_book = (LinearLayout) view.findViewById(R.id.ll_recommend_book);
		img_no_net = (ImageView) view.findViewById(R.id.img_no_net);

        live_streaming.setOnClickListener(this);
        curriculm_schedule.setOnClickListener(this);
        inquire_score.setOnClickListener(this);
        first_recommend_book.setOnClickListener(this);
        second_book_recommend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    	
    	//在运用带有参数的intent跳转的时候，直接将需要带的参数传进去就可以了。
        switch (v.getId()) {
            case R.id.live_streaming:

            	String is_exist_live = sp.getUserInfoFromLocalPreference("aefUY3j2Ys", "0");
            	if(("1").equals(is_exist_live)) {
            		startActivity(new Intent(getActivity(),LiveListActivity.class));
            	}else {
                	
                    ToastUtil.showShort(getActivity(), "你的校区暂未开通直播分享呢~");
                }
                break;

            case R.id.curriculm_schedule:
            	//判断用户校区是否存在数据
            	
            	String is_exist_curr = sp.getUserInfoFromLocalPreference("AGDAHF5AE", "0");

            	if(("1").equals(is_exist_curr)) {
            		startActivity(new Intent(getActivity(),CurriculumActivity.class));
                }else {
                	
                    ToastUtil.showShort(getActivity(), "你的校区暂不支持查询课表~");
                }
                
                break;

            case R.id.inquire_score:

	  			String is_exist_score = sp.getUserInfoFromLocalPreference("adsf5F4DF", "0");

            	if(("1").equals(is_exist_score)) {
            		startActivity(new Intent(getActivity(),ScoreInquiryActivity.class));
                }else {
                	
                    ToastUtil.showShort(getActivity(), "你的校区暂不支持查询成绩~");
                }
                break;

            case R.id.first_recommend_book:
            	if(null != firstRecommend) {
            		Intent firstIntent = new Intent(getActivity(),GoodBookDiscoverAct.class);
            		firstIntent.putExtra("br_id", firstRecommend.getBr_id());
              	    // Request codes 1 and 2 mark which card was opened, but onActivityResult does
              	    // not read them and reloads both cards after any return.
              	    startActivityForResult(firstIntent, 1);
            	}
                
                break;
                
            case R.id.second_book_recommend:
            	if(null != secondRecommend) {
            		Intent secondIntent = new Intent(getActivity(),GoodBookDiscoverAct.class);
            		secondIntent.putExtra("br_id", secondRecommend.getBr_id());
            		startActivityForResult(secondIntent, 2);
            	} 
                
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Runs for every result code, including a cancelled return, so the recommendations and
    	// their counts are refetched each time.
    	String user_no = HXSDKHelper.getInstance().getHXId();
  		new DiscoverBookTask(getActivity()).execute(user_no);
    }
    
    
    /**
     * Sends the user id in a POST in doInBackground and applies the returned string to the two
     * cards in onPostExecute on the main thread.
     */
    private class DiscoverBookTask extends AsyncTask<String,String,String>{

        private Context context;

        public DiscoverBookTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
        	// Only params[0] is read, so execute must be given at least one value.
        	String user_no = params[0];
        	String[] name = new String[]{"user_no"};
        	String[] value = new String[]{user_no};
        	HttpUtil httpUtil = new HttpUtil();
			return httpUtil.requestByPostEncode(name, value, "http://app.example/index.php/book_recommend_c/recommend_getBook");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A text check before parsing: an empty reply, or one without the word status, is
            // dropped without any toast.
            if(!"".equals(result)&&result.indexOf("status")!=-1) {
            	
            	try {
					JSONObject jsonObject = new JSONObject(result);
					// Any status other than RIGHT shows a server-error toast and leaves the cards
					// and isDataLoaded unchanged.
					if("RIGHT".equals(jsonObject.getString("status"))) {
						
						// Set before the list is read, so a RIGHT reply with an empty list still
						// counts as loaded.
						isDataLoaded = true;
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						
						// opt returns null past the end of the array: an empty list returns here
						// without touching the cards, and a one-element list fills only the first
						// card.
						JSONObject jsonObject1 = (JSONObject) jsonArray.opt(0);
						if(jsonObject1 == null) {
							return;
						}
						
						firstRecommend = new RecommendBook();
						firstRecommend.setBr_id(jsonObject1.getString("br_id"));
						firstRecommend.setBook_name(jsonObject1.getString("book_name"));
						firstRecommend.setBook_img_url(jsonObject1.getString("book_image_url"));
						firstRecommend.setRecommend_num(jsonObject1.getString("recommend_num"));
						firstRecommend.setComment_num(jsonObject1.getString("comment_num"));
						
						first_book_name.setText(firstRecommend.getBook_name());
						String imgUrl = firstRecommend.getBook_img_url();
		                // Picasso is skipped for a null or empty URL, so the image view keeps what
		                // it showed before; placeholder and error images are both book_default.
		                if(imgUrl!=null&&!"".equals(imgUrl)) {
		                    	Picasso.with(context)
		                               .load(imgUrl)
		                               .placeholder(R.drawable.book_default)
		                               .error(R.drawable.book_default)
		                               .into(first_book_img);
		                }
						first_book_like.setText(firstRecommend.getRecommend_num());
						first_book_comment.setText(firstRecommend.getComment_num());
						
						// With only one entry in the array, the second card and secondRecommend
						// keep whatever they held from an earlier load.
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(1);
						if(jsonObject2 != null) {
						secondRecommend = new RecommendBook();
						secondRecommend.setBr_id(jsonObject2.getString("br_id"));
						secondRecommend.setBook_name(jsonObject2.getString("book_name"));
						secondRecommend.setBook_img_url(jsonObject2.getString("book_image_url"));
						secondRecommend.setRecommend_num(jsonObject2.getString("recommend_num"));
						secondRecommend.setComment_num(jsonObject2.getString("comment_num"));
						
						second_book_name.setText(secondRecommend.getBook_name());
						String imgUrl1 = secondRecommend.getBook_img_url();
		                if(imgUrl1!=null&&!"".equals(imgUrl1)) {
		                    	Picasso.with(context)
		                               .load(imgUrl1)
		                               .placeholder(R.drawable.book_default)
		                               .error(R.drawable.book_default)
		                               .into(second_book_img);
		                }
						second_book_like.setText(secondRecommend.getRecommend_num());
						second_book_comment.setText(secondRecommend.getComment_num());
						}
					}else {
						
						ToastUtil.showShort(context, "服务器错误");
					}
					
				} catch (JSONException e) {
					// A missing key or non-JSON text lands here; fields already written before the
					// failure stay on screen.
					e.printStackTrace();
					ToastUtil.showShort(context, "服务器错误");
				}
            }
        }
    }
}
