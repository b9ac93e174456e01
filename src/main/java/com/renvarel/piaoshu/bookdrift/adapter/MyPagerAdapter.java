/*
 * Drives an endless image carousel of AdPager items: getCount reports Integer.MAX_VALUE and each
 * page position is reduced modulo the list size, so paging forward wraps back to the first ad.
 * Each page is a fresh ImageView loaded with Picasso. A tap opens WebViewActivity with the ad's
 * content_utl, or, when ad_type is 1, starts DayDetailRunnable on a new thread. That runnable's
 * reply arrives on the handler field, which opens the matching daily activity or shows a toast.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.domain.AdPager;
import com.renvarel.piaoshu.chatmain.activity.WebViewActivity;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.daysentence.activity.DailyDetailActivity;
import com.renvarel.piaoshu.daysentence.activity.DailyMainActivity;
import com.renvarel.piaoshu.daysentence.model.DayDetail;
import com.renvarel.piaoshu.daysentence.utils.DayDetailRunnable;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 循环轮播的广告页适配器（与首页广告相同）：页数报为极大值，位置对广告数取模；
 * 点击广告：ad_type为1时打开日问，其他打开活动网页
 */
public class MyPagerAdapter extends PagerAdapter {

	private Context mContext;
	private ViewPager pager;
	private List<AdPager> list;

	/**
	 * 接收DayDetailRunnable的结果：1 带回日问（未作答打开详情页，已作答打开答案页），6 暂无题目
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DayDetail dayDetail = (DayDetail) msg.obj;
				if (dayDetail != null) {
					Intent intent;
					// An is_select of "0" opens DailyDetailActivity with only the detail. Any
					// other value opens DailyMainActivity and also passes the selected option as
					// "answer".
					if ("0".equals(dayDetail.getIs_select())) {
						intent = new Intent(mContext, DailyDetailActivity.class);
						intent.putExtra("daydetail", dayDetail);
					} else {
						intent = new Intent(mContext, DailyMainActivity.class);
						intent.putExtra("answer", dayDetail.getSelect_option());
						intent.putExtra("daydetail", dayDetail);
					}
					mContext.startActivity(intent);
				}
				break;
			case 6:
				ToastUtil.showShort(mContext, "暂时没有题目");
				break;
			default:
				break;
			}
		}
	};

	public MyPagerAdapter(Context context, ViewPager pager, List<AdPager> list) {
		this.mContext = context;
		this.pager = pager;
		this.list = list;
	}

	@Override
	public int getCount() {
		// 没有广告时为0，避免对0取模
		return list.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 ads, position 7 gives 7 % 3 = 1, the second ad. The list must not be empty here;
		// getCount returning 0 in that case keeps the pager from requesting any page.
		final int relativePosition = position % list.size();
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		String img_url = list.get(relativePosition).getImage_url();
		// A null or empty URL skips Picasso and shows the default drawable directly.
		if (img_url != null && !"".equals(img_url)) {
			Picasso.with(mContext).load(img_url).placeholder(R.drawable.viewpager_default)
					.error(R.drawable.viewpager_default).into(iv);
		} else {
			iv.setImageResource(R.drawable.viewpager_default);
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.get(relativePosition).getAd_type() == 1) {
					// Each tap starts its own thread. The activity is opened later from handler,
					// not here.
					new Thread(new DayDetailRunnable(mContext, handler, HXSDKHelper.getInstance().getHXId())).start();
				} else {
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra("type", "AD_PAGER");
					intent.putExtra("title", "活动");
					// 链接取自所点击的广告页
					intent.putExtra("content", list.get(relativePosition).getContent_utl());
					mContext.startActivity(intent);
				}
			}
		});
		// The ImageView itself is returned as the page key, which is why isViewFromObject compares
		// the two with ==.
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
