/*
 * Binds each Book in the list to a row showing its prices, cover and the current holder's profile,
 * and lets the user put a book into a cart kept in the local database. A tap on the add button
 * writes or updates the cart row through AssoDBManager, recounts the shared BookOrder from the
 * database, and adds the group or current price to its total. It then flies a small image from the
 * button toward the cart view that BookClassBuy holds in a static field, and bumps that screen's
 * static badge count when the flight ends. A tap on the holder area opens that user's profile;
 * when the book has no holder, it shows a group-buy application dialog whose text is fetched once
 * and cached in a static field of OutBookViewPagerFragment. A nested AsyncTask posts a drift
 * status change and copies the returned status onto the matching list entry.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.BookCashActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookClassBuy;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.bookdrift.thread.ApplyGroupBuyTask;
import com.renvarel.piaoshu.bookdrift.thread.ApplyGroupBuyTask.OnApplyGroupBuyResponse;
import com.renvarel.piaoshu.bookdrift.viewpagerfragment.OutBookViewPagerFragment;
import com.renvarel.piaoshu.bookdrift.widget.BookBasketView;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.MessageDialog.onDialogBtnPosClick;
import com.renvarel.piaoshu.common.imageloader.ImageLoader;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookClassBuyAdapter extends BaseAdapter {

	Context context;
	List<Book> mBookList;
	/**
	 * Order totals, changed in place on every add tap; setNewBookOrder swaps in a different
	 * object.
	 */
	BookOrder mBookOrder;
	ImageLoader mImageLoader;
	DecimalFormat mDecimalFormat;
	/**
	 * Recreated on each add tap, so only the most recent flying image is referenced here.
	 */
	private ImageView buyImg;// 购物车动画
	/**
	 * Each animation creates a new full-window layer and stores it here, replacing the previous
	 * reference.
	 */
	private ViewGroup anim_mask_layout;// 动画层
	/**
	 * Reassigned in the add handler from the adapter's context, and used by positionInBookOrder
	 * for the cart query.
	 */
	private AssoDBManager assoDBManager = AssoDBManager
			.getInstance(PiaoshuApplication.getInstance());// 操作本地数据库
	/**
	 * Set to true right after the group-buy text fetch starts; the fetch's success callback shows
	 * the dialog only while this is true.
	 */
	private boolean isTaskComeback;

	public BookClassBuyAdapter(Context context, List<Book> goodsList,
			BookOrder order) {
		this.context = context;
		mBookList = goodsList;
		mBookOrder = order;
		mImageLoader = new ImageLoader(context, "supermarket");
		// One digit after the point and at least one before it, e.g. 25 becomes "25.0" and 3.14
		// becomes "3.1".
		mDecimalFormat = new DecimalFormat("##0.0");// 格式化小数
	}

	@Override
	public int getCount() {
		return mBookList.size();
	}

	@Override
	public Book getItem(int position) {
		return mBookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it does not follow a book if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final ViewHolder viewHolder;
		// Recycled rows keep their ViewHolder in the tag, so the findViewById lookups run only
		// once per inflated row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.book_classbuy_list_item, null, false);
			viewHolder.tv_book_name = (TextView) convertView
					.findViewById(R.id.tv_book_major_name);
			viewHolder.tv_book_author = (TextView) convertView
					.findViewById(R.id.tv_book_major_author);
			viewHolder.tv_isbn = (TextView) convertView
					.findViewById(R.id.tv_book_major_isbn);
			viewHolder.tv_origin_price = (TextView) convertView
					.findViewById(R.id.tv_book_major_originprice);
			viewHolder.tv_current_price = (TextView) convertView
					.findViewById(R.id.tv_book_major_currentprice);
			viewHolder.iv_book_image = (ImageView) convertView
					.findViewById(R.id.iv_supermarket_menu_item_goods);
			viewHolder.btn_add = convertView
					.findViewById(R.id.iv_book_major_add);

			viewHolder.iv_supermarket_menu_item_goods_ = convertView
					.findViewById(R.id.iv_supermarket_menu_item_goods_);

			viewHolder.tv_groupprice = (TextView) convertView
					.findViewById(R.id.tv_book_major_groupprice);

			viewHolder.ly_book_item_userinfo = (LinearLayout) convertView
					.findViewById(R.id.ly_book_item_userinfo);
			viewHolder.iv_user_avatar = (ImageView) convertView
					.findViewById(R.id.iv_book_item_user_avatar);
			viewHolder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_book_item_user_name);
			viewHolder.iv_user_gender = (ImageView) convertView
					.findViewById(R.id.iv_book_item_user_gender);
			viewHolder.tv_user_school = (TextView) convertView
					.findViewById(R.id.tv_book_item_user_school);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		final Book goods = getItem(position);
		viewHolder.tv_book_name.setText(goods.getBookName());
		viewHolder.tv_isbn.setText("ISBN:" + goods.getBookIsbn());
		viewHolder.tv_book_author.setText(goods.getBookAuthor() + " ｜ "
				+ goods.getBookPublisher());
		// Recycled rows may carry earlier visibility, so both price views are forced visible on
		// every bind.
		viewHolder.tv_origin_price.setVisibility(View.VISIBLE);
		viewHolder.tv_current_price.setVisibility(View.VISIBLE);
		viewHolder.tv_origin_price.setText("原价 ￥"
				+ mDecimalFormat.format(goods.getBookOriginalPrice()));
		// Strike-through is added to the paint's existing flag set.
		viewHolder.tv_origin_price.setPaintFlags(viewHolder.tv_origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.tv_current_price.setText("现价 ￥"
				+ mDecimalFormat.format(goods.getBookCurrentPrice()));

		viewHolder.tv_groupprice.setText("￥"
				+ mDecimalFormat.format(goods.getBook_group_price()));

		viewHolder.tv_user_name.setText(goods.cur_user_name);
		viewHolder.tv_user_school.setText(goods.cur_user_school);

		// With no avatar URL, any pending load is cancelled first, so an earlier user's avatar
		// cannot land in a recycled row after the default is set.
		if (goods.cur_user_avatar != null && !"".equals(goods.cur_user_avatar))
			Picasso.with(context).load(goods.cur_user_avatar)
					.into(viewHolder.iv_user_avatar);
		else {
			Picasso.with(context).cancelRequest(viewHolder.iv_user_avatar);
			viewHolder.iv_user_avatar.setImageResource(R.drawable.default_avatar);
		}
		// Only the exact value "女" selects the female icon; any other value, null included, shows
		// the male icon.
		viewHolder.iv_user_gender
				.setImageResource("女".equals(goods.cur_user_gender) ? R.drawable.ic_sex_female
						: R.drawable.ic_sex_male);

		// 根据书籍是否在库，改变btn_add的相关设置
		if (1 == goods.getIsExsitGoods()) {
			// The button is enabled only when the stock flag is exactly 1; any other value
			// disables it.
			viewHolder.btn_add.setEnabled(true);
		} else {
			viewHolder.btn_add.setEnabled(false);
		}
		// The listener is replaced on each bind so that it captures this row's book, not the one a
		// recycled view showed before.
		viewHolder.btn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				assoDBManager = AssoDBManager.getInstance(context);
				// A result of -1 means the book is not yet in the stored cart, so a new row is
				// added; otherwise the existing row is updated.
				if (positionInBookOrder(goods) == -1) {
					assoDBManager.addBuyCarItem(goods);
				} else {
					assoDBManager.updateBuyCarItem(goods);
				}
				// The count is read back from the database rather than incremented, so it matches
				// the stored cart even after updates.
				mBookOrder.totalNum = assoDBManager.queryOrderCount();
				// Group price is added only when the group flag is 1, e.g. current 20.0 and group
				// 15.0 with the flag at 1 adds 15.0 to the total.
				if (goods.getIs_group_buy() == 1) {
					mBookOrder.totalPrice += (double) goods
							.getBook_group_price();
				} else {
					mBookOrder.totalPrice += (double) goods
							.getBookCurrentPrice();
				}
				// Window coordinates of the tapped button become the start point of the flying
				// image.
				int[] start_location = new int[2];
				v.getLocationInWindow(start_location);
				buyImg = new ImageView(context);
				buyImg.setImageResource(R.drawable.sign);
				setAnim(buyImg, start_location);
			}
		});

		String img_url = goods.getBookImageURL();
		// Empty or null URLs skip Picasso and cancel any earlier request on this recycled
		// ImageView before the default cover is shown.
		if (img_url != null && !"".equals(img_url)) {
			Picasso.with(context).load(img_url)
					.placeholder(R.drawable.book_default)
					.error(R.drawable.book_default)
					.into(viewHolder.iv_book_image);
		} else {
			Picasso.with(context).cancelRequest(viewHolder.iv_book_image);
			viewHolder.iv_book_image.setImageResource(R.drawable.book_default);
		}
		viewHolder.iv_supermarket_menu_item_goods_
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ShowBigImageV2.class);
						// The URL is passed as is, so it may be null or empty when the book has no
						// cover.
						intent.putExtra("url", img_url);
						context.startActivity(intent);
					}
				});

		viewHolder.ly_book_item_userinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty holder number opens that user's profile; otherwise the tap becomes a
				// group-buy application.
				if (goods.cur_user_no != null && !"".equals(goods.cur_user_no)) {
					Intent intent = new Intent(context,
							OthersInfoActivity.class);
					intent.putExtra("user_no", goods.cur_user_no);
					intent.putExtra("user_nick", goods.cur_user_name);
					context.startActivity(intent);
				} else {
					// 申请入驻
					if (OutBookViewPagerFragment.groupBuyContent == null) {
						// First tap with no cached text: the dialog is shown later from the
						// fetch's success callback, not here.
						getGroupContent();
						isTaskComeback = true;
					} else {
						// Cached text is reused, so the dialog opens without a request.
						initMessageDialog();

					}

				}
			}
		});

		return convertView;
	}

	/**
	 * Sends request type 1 with the current user id and stores the reply in the static cache. On
	 * failure nothing is stored, so the next tap fetches again.
	 */
	private void getGroupContent() {
		ApplyGroupBuyTask applyGroupBuyTask = new ApplyGroupBuyTask(
				HXSDKHelper.getInstance().getHXId(), 1, context,
				new OnApplyGroupBuyResponse() {

					@Override
					public void onSuccess(String result) {
						OutBookViewPagerFragment.groupBuyContent = result;
						if (isTaskComeback) {
							initMessageDialog();
						}
					}

					@Override
					public void onFail(String result) {

					}
				});
		applyGroupBuyTask.execute();
	}

	/**
	 * Shows the cached text with an apply button; pressing it sends request type 2, toasts the
	 * server reply either way, and on success stores "1" under a user preference key.
	 */
	private void initMessageDialog() {
		MessageDialog dialog = new MessageDialog(context);
		dialog.setDialogMessage(OutBookViewPagerFragment.groupBuyContent);
		dialog.setPosText("申请");
		dialog.setDialogTitle("提示");
		dialog.setDialogPosClick(new onDialogBtnPosClick() {

			@Override
			public void onClick() {
				ApplyGroupBuyTask applyGroupBuyTask = new ApplyGroupBuyTask(
						HXSDKHelper.getInstance().getHXId(), 2, context,
						new OnApplyGroupBuyResponse() {

							@Override
							public void onSuccess(String result) {
								// 申请成功
								ToastUtil.showShort(context, result);
								new UserInfoSharedPreferences(context)
										.putUserInfoToLocalPreference(
												"ag6AGga335", "1");

							}

							@Override
							public void onFail(String result) {
								ToastUtil.showShort(context, result);
							}
						});

				applyGroupBuyTask.execute();// 开始任务
			}
		});

		dialog.showDialog();
	}

	/**
	 * Linear scan of the cart rows read from the database, matching by book ID; it returns the
	 * index of the first match, or -1 when the cart is null or has no match.
	 */
	private int positionInBookOrder(Book outBook) {
		List<Book> cartData = assoDBManager.queryBuyCar();
		if (cartData != null) {
			for (int i = 0; i < cartData.size(); i++) {
				if (cartData.get(i).getBookID().equals(outBook.getBookID())) {
					return i;

				}

			}
		}
		return -1;
	}

	private void refreshBasketView() {
	}

	private class ViewHolder {
		TextView tv_book_name, tv_book_author, tv_isbn, tv_origin_price,
				tv_current_price, tv_groupprice;
		ImageView iv_book_image, iv_user_avatar, iv_user_gender;
		View btn_add;
		View iv_supermarket_menu_item_goods_;
		TextView tv_user_name, tv_user_school;
		LinearLayout ly_book_item_userinfo;
	}

	/**
	 * Only replaces the reference; the caller must refresh the list itself.
	 */
	public void setNewBookOrder(BookOrder order) {
		mBookOrder = order;
	}

	/**
	 * Only replaces the reference; notifyDataSetChanged is not called here.
	 */
	public void setNewBookList(List<Book> goodsList) {
		mBookList = goodsList;
	}

	/**
	 * Expects three string parameters in the order user_no, bp_id, drift_status, posted as form
	 * fields of the same names.
	 */
	private class OperateBookTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String user_no = params[0];
			String bp_id = params[1];
			String drift_status = params[2];

			String resultData = "";
			HttpUtil httputil = new HttpUtil();
			resultData = httputil.requestByPostEncode(new String[] { "user_no",
					"bp_id", "drift_status" }, new String[] { user_no, bp_id,
					drift_status }, "https://app.example/app1/index.php/book_c/book_operateProductV3");
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply or one without the text "status" is treated as failure before any
			// JSON parsing.
			if (result.equals("") || result.indexOf("status") == -1) {
				Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// On RIGHT, the book whose ID equals the returned bp_id gets the returned
					// drift status; the list is refreshed only if such a book is found, otherwise
					// the raw reply is toasted.
					if ("RIGHT".equals(jsonObject.getString("status"))) {
						boolean flag = false;
						for (int i = 0; i < mBookList.size(); i++) {
							if (mBookList
									.get(i)
									.getBookID()
									.equals(jsonObject.getString("bp_id"))) {
								mBookList.get(i).setDriftStatus(
										jsonObject.getInt("drift_status"));
								flag = true;
								break;
							}
						}
						if (flag) {
							notifyDataSetChanged();
							Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT)
									.show();
						}

						else {
							Toast.makeText(context, result, Toast.LENGTH_SHORT)
									.show();
						}
					} else if ("INVALID".equals(jsonObject.getString("status"))) {
						Toast.makeText(context, "操作无效", Toast.LENGTH_SHORT)
								.show();
					} else if ("NOTCURRENCY".equals(jsonObject
							.getString("status"))) {
						// NOTCURRENCY shows a long toast; any status not handled by these branches
						// gives no feedback.
						ToastUtil.showLong(context, "您的书币不够哦，赶快发布几本书吧~");
					} else if ("NOTCASH".equals(jsonObject.getString("status"))) {
						// NOTCASH offers a dialog whose positive button opens BookCashActivity.
						MessageDialog dialog = new MessageDialog(context);
						dialog.setDialogMessage("您的钱包余额不足，是否前往充值？");
						dialog.setDialogPosClick(new onDialogBtnPosClick() {

							@Override
							public void onClick() {
								context.startActivity(new Intent(context,
										BookCashActivity.class));

							}
						});
						dialog.setDialogTitle("提示");
						dialog.showDialog();

					}
				} catch (JSONException e) {
					// A malformed reply or a missing field lands here and shows the same failure
					// toast.
					e.printStackTrace();
					Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT)
							.show();
				}

			}

		}
	}

	/**
	 * The context must be an Activity for this cast. Each call adds another transparent full-size
	 * layer to the window's decor view, with id Integer.MAX_VALUE.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Only sets margins so the view sits at the given window point; the view must already be in
	 * the layer, and the layer argument is not touched here.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * The image is added to the layer before it is positioned, and the end point is read from the
	 * static cart view in BookClassBuy.
	 */
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		BookClassBuy.shopCart.getLocationInWindow(end_location);

		// 计算位移
		int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		// The X target of 40 - startX brings the image to 40 px from the window's left edge, e.g.
		// start (600, 300) with the cart at y 1200 gives a move of (-560, 900).
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		// A linear X move combined with an accelerating Y move makes the path curve downward like
		// a drop.
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// Passing false lets each child keep its own interpolator instead of sharing the set's.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// The set's duration of 800 ms is applied to both child animations.
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the flight ends the image is hidden, the static count on BookClassBuy goes
				// up by one, and the badge and cart are shown.
				v.setVisibility(View.GONE);
				BookClassBuy.buyNum++;
				BookClassBuy.buyNumView.setText(BookClassBuy.buyNum + "");
				BookClassBuy.buyNumView
						.setBadgePosition(BookBasketView.POSITION_TOP_RIGHT);
				BookClassBuy.shopCart.setVisibility(View.VISIBLE);
				BookClassBuy.buyNumView.show();
			}
		});

	}

}
