/*
 * Presents share targets for a live broadcast and sends the share through the Umeng social SDK.
 * newInstance stores the URL, title and image URL as arguments. onCreateView reads them, wires the
 * icons, then starts a background thread that downloads the share image and posts it to a Handler.
 * Only when that message arrives is the SocialShare built and mController set, so platform icons
 * do nothing until then, while the browser icon works at once. Share results come back through
 * mShareListener as a toast.
 */
package com.renvarel.piaoshu.live.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.util.ImageUtil;
import com.renvarel.piaoshu.live.model.SocialShare;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class LiveShareFragment extends LiveBaseFragment implements View.OnClickListener {
	private static final String ARG_SHARE_TITLE = "share_title";
	private static final String ARG_SHARE_URL = "share_url";
	private static final String ARG_SHARE_IMG = "share_share_img";
	

	private ImageView img_share_brower;
	private ImageView img_share_wechat;
	private ImageView img_share_circle;
	private ImageView img_share_qq;
	private ImageView img_share_qqzong;

	private UMSocialService mController;
	private View view;

	private String share_title = "";
	private String share_content = "";
	private String share_url = "";
	private String share_img = "";

	/**
	 * Order matters because onClick picks targets by index: img_share_wechat uses index 1
	 * (WEIXIN), img_share_circle index 0, img_share_qq index 2 and img_share_qqzong index 3.
	 */
	final SHARE_MEDIA[] mPlatformsArr = { SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
			 SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
			SHARE_MEDIA.SINA };
	private SocialShare socialShare;
	
	
	/**
	 * The argument keys are private, so callers go through this factory. The share_title passed
	 * here becomes the tail of the share content, not the share title.
	 */
	public static LiveShareFragment newInstance(String share_url,
			String share_title,String share_img) {
		LiveShareFragment fragment = new LiveShareFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SHARE_URL, share_url);
		args.putString(ARG_SHARE_TITLE, share_title);
		args.putString(ARG_SHARE_IMG, share_img);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live_share, container, false);
		initShareParams();
		initView(view);
		initSocialShare();
		return view;
	}
	
	/**
	 * With no arguments, all four fields keep their empty-string defaults. Otherwise the title is
	 * a fixed string. The content joins a fixed prefix, the anchor name saved under ANCHOR_NAME in
	 * SP_ANCHOR_INFO (empty if absent), a fixed middle ending in a dash, and the passed title; for
	 * example, name Lin and title Poems put Lin after the prefix and Poems after the dash.
	 */
	private void initShareParams() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			share_url = bundle.getString(ARG_SHARE_URL);
			share_title = "快来漂书看直播吧";
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SP_ANCHOR_INFO", Context.MODE_PRIVATE);
			share_content = "我是"+sharedPreferences.getString("ANCHOR_NAME","")+",我正在漂书直播-"+bundle.getString(ARG_SHARE_TITLE);
			share_img = bundle.getString(ARG_SHARE_IMG);
		}
	}


	/**
	 * new Handler() binds to the looper of the thread that constructs the fragment, so
	 * handleMessage runs there rather than on the download thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				final Bitmap bitmap = (Bitmap) msg.obj;
				socialShare = new SocialShare(getActivity(), "直播分享");
				mController = socialShare.getController();
				socialShare.setQZoneShareContent(bitmap, share_url, share_title, share_content);
				socialShare.setQShareContent(bitmap, share_url, share_title, share_content);
				socialShare.setSinaShareContent(bitmap, share_url, share_title, share_content);
				socialShare.setWXShareContent(bitmap, share_url, share_title, share_content);
				// The circle target gets no separate content: title and content are joined with a
				// dash into one text.
				socialShare.setWXCShareContent(bitmap, share_url, share_title + "-" + share_content);
				
			}


		};

	};
	/**
	 * The download runs off the constructing thread. Its result is handed over by message, so
	 * SocialShare setup and the mController assignment both happen in handleMessage.
	 */
	private void initSocialShare() {
		new Thread() {

			public void run() {
				Bitmap logoBit = ImageUtil.getBitmapByUrl(share_img);

				Message message = handler.obtainMessage();
				message.what = 1;
				message.obj = logoBit;
				handler.sendMessage(message);
			}

			;
		}.start();
	}

	private void initView(View view) {
		img_share_wechat = (ImageView) view.findViewById(R.id.img_share_wechat);
		img_share_circle = (ImageView) view.findViewById(R.id.img_share_circle);
		img_share_qq = (ImageView) view.findViewById(R.id.img_share_qq);
		img_share_qqzong = (ImageView) view.findViewById(R.id.img_share_qqzong);
		img_share_brower = (ImageView) view.findViewById(R.id.img_share_brower);
		img_share_brower.setOnClickListener(this);
		img_share_wechat.setOnClickListener(this);
		img_share_circle.setOnClickListener(this);
		img_share_qq.setOnClickListener(this);
		img_share_qqzong.setOnClickListener(this);
	}


	/**
	 * 分享结果的回调
	 */
	final SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			// Any status code other than 200 is reported as a failure.
			if (stCode == 200) {
				Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
			}
		}

	};

	@Override
	public void onClick(View v) {
		// Until handleMessage has run, mController is null, so every platform click returns here;
		// only the browser button gets past this check.
		if (mController == null && v.getId() != R.id.img_share_brower) {
			return;
		}
		switch (v.getId()) {
		case R.id.img_share_wechat: {// 微信好友

			mController.directShare(getActivity(), mPlatformsArr[1], mShareListener);

		}
			break;
		case R.id.img_share_circle: {// 微信朋友圈

			mController.directShare(getActivity(), mPlatformsArr[0], mShareListener);

		}
			break;
		case R.id.img_share_qq: {// QQ好友

			mController.directShare(getActivity(), mPlatformsArr[2], mShareListener);
		}
			break;
		case R.id.img_share_qqzong: {// QQ空间
			mController.directShare(getActivity(), mPlatformsArr[3], mShareListener);
		}
			break;
		// Opens share_url with ACTION_VIEW in whatever app handles it, which needs no SDK setup.
		case R.id.img_share_brower: {// 浏览器
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(share_url);
			intent.setData(content_url);
			startActivity(intent);
		}
			break;
		
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		initParams();
		super.onResume();
	}
	
	/**
	 * 布局高度随内容自适应
	 */
	@Override
	public int setFragmentHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}
	
}
