/*
 * Shows a popup with one image. Tapping the image closes the popup and starts an action chosen by
 * content_type; the close icon only closes it. Both constructors build the Dialog in initView, and
 * show() displays it. On every dismissal the listener receives isClick and content_type, and this
 * is how types 7, 8 and 10, which only set isClick here, reach the caller.
 */
package com.renvarel.piaoshu.chatmain.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.BookDriftDivideActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookOfficicalSellAct;
import com.renvarel.piaoshu.bookdrift.activity.ClassBuyActivity;
import com.renvarel.piaoshu.chatmain.activity.WebViewActivity;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.RoundAngleImageView;
import com.renvarel.piaoshu.daysentence.activity.DailyDetailActivity;
import com.renvarel.piaoshu.daysentence.activity.DailyMainActivity;
import com.renvarel.piaoshu.daysentence.model.DayDetail;
import com.renvarel.piaoshu.daysentence.utils.DayDetailRunnable;
import com.renvarel.piaoshu.live.activity.LiveListActivity;
import com.renvarel.piaoshu.manage.widget.CertificateDialog;
import com.renvarel.piaoshu.score.activity.ScoreInquiryActivity;
import com.squareup.picasso.Picasso;

/**
 * 主页活动弹出窗口
 * @ClassName: HomeDialog 
 *
 */
public class HomeDialog {
	// 载入布局的Activity
	private Context context;
	//主对话框
	private Dialog mDialog ;
		
	//图片显示控件
	private RoundAngleImageView img_content;
	private ImageView iv_close;
	
	//具体类型
	private int content_type;
	//标题
	private String title;
	//图片网络地址
	private String image_url;
	//html网络地址
	private String content_url;
	
	//回调标示
	private boolean isClick;
	
	//回调
	private ChangeFragmentListener listener;
	
	
	//获取每日一句数据
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the thread that builds this object, so HomeDialog must
		// be constructed on a Looper thread, normally the main thread. For what 1, a DayDetail
		// with is_select "0" opens DailyDetailActivity, and any other value opens
		// DailyMainActivity with the chosen option as "answer". For what 6, a toast says no
		// question is available.
		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
	        case 1:
	        	DayDetail dayDetail = (DayDetail) msg.obj;
	        	if (dayDetail != null) {
	        		if ("0".equals(dayDetail.getIs_select())) {
		    			intent = new Intent(context , DailyDetailActivity.class);
		    			intent.putExtra("daydetail", dayDetail);
		    		} else {
		    			intent = new Intent(context , DailyMainActivity.class);
		    			intent.putExtra("answer" , dayDetail.getSelect_option());
		    			intent.putExtra("daydetail", dayDetail);
		    		}
		    		context.startActivity(intent);
	        	}
	            break;
	        case 6:
	    		ToastUtil.showShort(context, "暂时没有题目");
	    	    break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 构造1
	 * @param context
	 */
	public HomeDialog(Context context) {
		// Only the context is set: content_type stays 0, no image URL is loaded and listener is
		// null, so dismissal reports to nobody.
		super();
		this.context = context;
		
		initView();
	}
	
	
	public HomeDialog(Context context, int content_type, String title,
			String image_url, String content_url,ChangeFragmentListener listener) {
		super();
		this.context = context;
		this.content_type = content_type;
		this.title = title;
		this.image_url = image_url;
		this.content_url = content_url;
		this.listener = listener;
		
		initView();
	}


	private void initView() {
		mDialog = new Dialog(this.context, R.style.MAlertDialog);
		View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_home, null, false);
		
		img_content = (RoundAngleImageView) view.findViewById(R.id.img_content);
		iv_close = (ImageView) view.findViewById(R.id.iv_close);
		
		// Picasso is skipped when no URL was given; otherwise default_image shows while the image
		// loads and if loading fails.
		if (this.image_url!=null) {
			Picasso.with(context).load(this.image_url)
			.error(R.drawable.default_image)
			.placeholder(R.drawable.default_image)
			.into(img_content);
		}
		
		mDialog.setContentView(view);
		mDialog.getWindow().setWindowAnimations(R.style.Animation_Dialog);
		
		//点击图片响应事件
		img_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dismiss listener is delivered afterwards through the dialog's own handler,
				// so the isClick value set in onImgClick is visible when onChange runs.
				mDialog.dismiss();
				onImgClick();
			}
		});
		
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing with the icon leaves isClick false, so the listener is told the image
				// was not used.
				mDialog.dismiss();
			}
		});
		
		// dialog消失时回调
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
            	// Runs on every dismissal, including a back press, which cancels a Dialog by
            	// default.
            	if (listener!=null) {
            		listener.onChange(isClick,content_type);
				}
            }
        });
	}
	
	/**
	 * 点击处理
	 */
	private void onImgClick() {
		UserInfoSharedPreferences sp = new UserInfoSharedPreferences(context);
		
		Intent intent = new Intent();
		// Types 3 and 4 open the same BookDriftDivideActivity with BOOK_TYPE 1 and 0 respectively.
		// Types 5 and 6 open their screens only when a stored flag equals "1"; the default "0"
		// leads to a toast. Type 0 opens content_url in WebViewActivity, and type 12 hands it to
		// an app that handles ACTION_VIEW.
		switch (content_type) {
		case 0: //网页
			intent.setClass(context , WebViewActivity.class);
			intent.putExtra("content", this.content_url);
			context.startActivity(intent);
			break;
		case 1: //题库
			new Thread(new DayDetailRunnable(context, handler, HXSDKHelper.getInstance().getHXId())).start();
			break;
		case 2: // 正版书
			context.startActivity(new Intent(context, BookOfficicalSellAct.class));
			break;
		case 3:
			intent.setClass(context, BookDriftDivideActivity.class);
			intent.putExtra("BOOK_TYPE", 1);
			intent.putExtra("FEE_TYPE", 0);
			context.startActivity(intent);
			break;
		case 4:
			intent.setClass(context, BookDriftDivideActivity.class);
			intent.putExtra("BOOK_TYPE", 0);
			intent.putExtra("FEE_TYPE", 0);
			context.startActivity(intent);
			break;
		case 5: // 直播
			String is_exist_live = sp.getUserInfoFromLocalPreference("aefUY3j2Ys", "0");
			if ("1".equals(is_exist_live)) {
				context.startActivity(new Intent(context , LiveListActivity.class));
			} else {
				ToastUtil.showShort(context, "你的校区暂未开通直播分享呢~");
			}
			break;
		case 6: // 成绩
			String is_exist_score = sp.getUserInfoFromLocalPreference("adsf5F4DF", "0");
			if ("1".equals(is_exist_score)) {
				context.startActivity(new Intent(context , ScoreInquiryActivity.class));
			} else {
				ToastUtil.showShort(context, "你的校区暂不支持查询成绩~");
			}
			break;
		case 7:
			// Types 7, 8 and 10 start nothing here; setting isClick lets onChange tell the
			// listener to act for them.
			isClick = true;
			break;
		case 8:
			isClick = true;
			break;
		case 9: // 证书
			CertificateDialog certDialog = new CertificateDialog(context);
			certDialog.showDialog();
			break;
		case 10:
			isClick = true;
			break;
		case 11: // 课程购买
			context.startActivity(new Intent(context, ClassBuyActivity.class));
			break;	
		case 12: //外网
			Uri uri = Uri.parse(this.content_url);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			context.startActivity(intent);
			break;
		default:
			break;
		}		

	}
	
	public void show() {
		if (mDialog != null) {
			mDialog.show();
		}
	}
	
	/**
	 * Receives isClick, and the content_type as which, each time the dialog is dismissed.
	 */
	public interface ChangeFragmentListener {
		public void onChange(boolean isClick,int  which);
	}
}
