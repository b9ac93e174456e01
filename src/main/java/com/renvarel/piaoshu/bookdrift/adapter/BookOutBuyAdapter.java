/*
 * Adapter that feeds a list screen mixing books for sale with tip cards, choosing a row type for
 * each item from its is_tips and push_msg_type values. getItemViewType maps every Book to one of
 * six types, and getView inflates one of two layouts and binds it through a ViewHolder or TipsCard
 * stored as the row's tag. The add button writes the book into the local cart database and adds to
 * the totals of the shared BookOrder. It then flies an icon over a transparent layer on the
 * activity's decor view, and at the end of that animation it updates static counters on
 * BookOutBuy. Tip buttons either open other screens or start TipsReomveTask with the list, this
 * adapter and the row position; the daily-question button fetches data on a worker thread, and
 * mHandler receives the result.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.BookCashActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookOutBuy;
import com.renvarel.piaoshu.bookdrift.activity.BookSearchActivity;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.bookdrift.thread.TipsReomveTask;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.bookdrift.widget.BookBasketView;
import com.renvarel.piaoshu.chatmain.activity.AboutSmsActivity;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.imageloader.ImageLoader;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.daysentence.activity.DailyDetailActivity;
import com.renvarel.piaoshu.daysentence.activity.DailyMainActivity;
import com.renvarel.piaoshu.daysentence.model.DayDetail;
import com.renvarel.piaoshu.daysentence.utils.DayDetailRunnable;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出售书籍列表adapter
 */
public class BookOutBuyAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, load images, reach the cart database and start activities;
	 * createAnimLayout casts it to Activity, so it must be one for the cart animation to work.
	 */
	Context context;
	// 要出售的书籍
	List<Book> mBookList;
	// 购物车列表
	BookOrder mBookOrder;
	ImageLoader mImageLoader;

	/**
	 * Stays null until the first add-button click assigns it, and positionInBookOrder reads it, so
	 * that method may only run after the assignment inside the click handler.
	 */
	AssoDBManager assoDBManager;

	// 格式化数字
	DecimalFormat mDecimalFormat;

	// 购物动画start
	private ImageView buyImg;
	/**
	 * A fresh layer is created and attached to the decor view on each setAnim call.
	 */
	private ViewGroup anim_mask_layout;// 动画层
	// 购物动画end
	private static final int BOOK_LIST = 0;

	/**
	 * Type values run from 0 to 5 and must stay below getViewTypeCount, because the list recycles
	 * rows by type index.
	 */
	private static final int DAILIY_QUESTION = 1;

	private static final int MESSAGE_REMIND = 2;

	private static final int EDU_SYSTEM = 3;// 教务推送

	private static final int CHAT_GUIDE = 4;// 聊天引导

	private static final int TIPS_SEARCH = 5;// 书籍搜索

	/**
	 * Last daily-question result delivered to mHandler.
	 */
	private DayDetail daydetail;

	private Intent mIntent;

	/**
	 * Both the list and the order are kept as the caller's references, so changes the caller makes
	 * to them show up here after notifyDataSetChanged.
	 */
	public BookOutBuyAdapter(Context context, List<Book> goodsList,
			BookOrder order) {
		super();
		this.context = context;
		this.mBookList = goodsList;
		this.mBookOrder = order;
		// The format on the next line gives one decimal place and always a leading digit, e.g.
		// 12.34 becomes "12.3" and 3 becomes "3.0".
		mImageLoader = new ImageLoader(context, "supermarket");
		// 格式化数字
		mDecimalFormat = new DecimalFormat("##0.0");
	}

	@Override
	public int getCount() {
		// The count includes tip cards as well as books, since both live in the same list.
		return mBookList.size();
	}

	@Override
	public Book getItem(int position) {
		return mBookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts whenever an item before it is removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Starts as a book row; only items with is_tips equal to 1 and a push type from 1 to 5 get
		// a tip type, so is_tips 1 with push type 7 still renders as a book row.
		int cur_type = BOOK_LIST;
		Book book = getItem(position);
		int tips = book.getIs_tips();

		if (tips == 1) {
			int push_msg_type = book.getPush_msg_type();
			switch (push_msg_type) {
			case 1:
				cur_type = DAILIY_QUESTION;
				break;
			case 2:
				cur_type = MESSAGE_REMIND;
				break;
			case 3:
				cur_type = EDU_SYSTEM;
				break;
			case 4:
				cur_type = CHAT_GUIDE;
				break;
			case 5:
				cur_type = TIPS_SEARCH;
				break;
			}
		}

		return cur_type;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every type constant, 0 through 5.
		return 6;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Computed once and used both to pick the layout and to pick the switch branch below; a
		// recycled convertView always comes from the same type, so the getTag cast matches.
		final int cur_type = getItemViewType(position);
		if (cur_type == BOOK_LIST) {
			ViewHolder viewHolder = null;
			// Only a new row pays for inflation and view lookups; a recycled row reuses its cached
			// holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.book_out_buy_list_item, null, false);

				viewHolder.tv_book_name = (TextView) convertView
						.findViewById(R.id.tv_book_item_name);
				viewHolder.tv_book_author = (TextView) convertView
						.findViewById(R.id.tv_book_item_author);
				// 图书可漂流范围
				viewHolder.tv_book_scope = (TextView) convertView
						.findViewById(R.id.tv_book_item_schooldistrict);
				// 漂流状态
				viewHolder.tv_book_item_status = (TextView) convertView
						.findViewById(R.id.tv_book_item_status);
				// 图书原价
				viewHolder.tv_origin_price = (TextView) convertView
						.findViewById(R.id.tv_book_item_origin_price);
				// 图书现价
				viewHolder.tv_current_price = (TextView) convertView
						.findViewById(R.id.tv_book_item_current_price);
				// 拼团价格
				viewHolder.tv_group_price = (TextView) convertView
						.findViewById(R.id.tv_book_groupprice);
				// 拼团
				viewHolder.ll_book_groupbuy = (LinearLayout) convertView
						.findViewById(R.id.ll_book_groupbuy);
				// 存在于piaoshu中
				viewHolder.tv_isexsit = (TextView) convertView
						.findViewById(R.id.tv_book_isexist);
				viewHolder.iv_book_image = (ImageView) convertView
						.findViewById(R.id.iv_book_hot_item_image);
				// 添加到购物车
				viewHolder.btn_add = (TextView) convertView
						.findViewById(R.id.iv_book_add);
				// 大图，查看大图用
				viewHolder.iv_supermarket_menu_item_goods_ = convertView
						.findViewById(R.id.iv_supermarket_menu_item_goods_);

				viewHolder.ll_book_item_status = (LinearLayout) convertView
						.findViewById(R.id.ll_book_item_status);

				viewHolder.iv_user_avatar = (ImageView) convertView
						.findViewById(R.id.iv_book_item_user_avatar);
				viewHolder.ly_book_item_userinfo = (RelativeLayout) convertView
						.findViewById(R.id.ly_book_item_userinfo);
				viewHolder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_book_item_user_name);
				viewHolder.tv_user_school = (TextView) convertView
						.findViewById(R.id.tv_book_item_user_school);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Final so the click listeners below capture this row's book; they are set again on
			// every bind, so a recycled row never acts on an earlier book.
			final Book goods = getItem(position);
			int book_type = goods.getBookType();
			goods.getFeeType();
			int drift_status = goods.getDriftStatus();

			viewHolder.tv_user_name.setText(goods.getUserName());
			viewHolder.tv_user_school.setText(goods.getSchoolDistrict());
			// An empty or null avatar URL cancels any pending load before setting the default, so
			// an earlier request for a recycled row cannot overwrite it later.
			if (goods.getUser_avatar() != null
					&& !"".equals(goods.getUser_avatar()))
				Picasso.with(context).load(goods.getUser_avatar())
						.into(viewHolder.iv_user_avatar);
			else {
				Picasso.with(context).cancelRequest(viewHolder.iv_user_avatar);
				viewHolder.iv_user_avatar.setImageResource(R.drawable.default_avatar);
			}

			viewHolder.tv_book_name.setText(goods.getBookName());
			viewHolder.tv_book_scope.setText("漂流范围:" + goods.getDriftScope());

			viewHolder.tv_book_author.setText(goods.getBookAuthor() + " ｜ "
					+ goods.getBookPublisher());

			viewHolder.ll_book_groupbuy.setVisibility(View.GONE);
			// The group-buy price shows only for book type 2 with a nonzero goods flag, and then
			// the status row is hidden; every other case reverses both views, so recycled rows are
			// always reset.
			if (book_type == 2 && goods.getIsExsitGoods() != 0) {
				viewHolder.ll_book_groupbuy.setVisibility(View.VISIBLE);
				viewHolder.ll_book_item_status.setVisibility(View.GONE);
				viewHolder.tv_group_price.setText("￥"
						+ mDecimalFormat
								.format(goods.getBook_group_price()));
			} else {
				viewHolder.ll_book_groupbuy.setVisibility(View.GONE);
				viewHolder.ll_book_item_status.setVisibility(View.VISIBLE);
			}

			viewHolder.tv_origin_price.setVisibility(View.VISIBLE);
			viewHolder.tv_current_price.setVisibility(View.VISIBLE);
			viewHolder.tv_origin_price.setText("原价 ￥"
					+ mDecimalFormat.format(goods.getBookOriginalPrice()));
			// The strike-through flag is OR'd into the existing paint flags, so it is kept on
			// every bind.
			viewHolder.tv_origin_price.setPaintFlags(
					viewHolder.tv_origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			viewHolder.tv_current_price.setText("现价 ￥"
					+ mDecimalFormat.format(goods.getBookCurrentPrice()));

			// Status 1 to 4 map to fixed labels; in the default case, text is set only for type-2
			// books with no stock, and otherwise the view keeps whatever text it already had.
			switch (drift_status) {
			case 1:
				viewHolder.tv_book_item_status.setText("可买");
				break;
			case 2:
				viewHolder.tv_book_item_status.setText("交易中");
				break;
			case 3:
				viewHolder.tv_book_item_status.setText("已交易");
				break;
			case 4:
				viewHolder.tv_book_item_status.setText("可预约");
				break;
			default:
				if (book_type == 2 && goods.getIsExsitGoods() == 0) {
					viewHolder.tv_book_item_status.setText("官方无货");
				}
				break;
			}

			viewHolder.btn_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cart database is looked up here, before positionInBookOrder needs it.
					assoDBManager = AssoDBManager.getInstance(context);
					// The book ID decides the action: a new book inserts a cart row and a known
					// one updates its row.
					if (positionInBookOrder(goods) == -1) {
						assoDBManager.addBuyCarItem(goods);
					} else {
						assoDBManager.updateBuyCarItem(goods);
					}

					// totalNum counts distinct cart rows, while totalPrice adds the price on every
					// click; two clicks on a 12.5 book add 25.0 to the price, but the count stays
					// at 1.
					mBookOrder.totalNum = assoDBManager.queryBuyCar().size();
					// The group-buy flag picks the group price; any other value adds the current
					// price.
					if (goods.getIs_group_buy() == 1)
						mBookOrder.totalPrice += goods.getBook_group_price();
					else
						mBookOrder.totalPrice += goods.getBookCurrentPrice();

					// 购物车动画代码start
					int[] start_location = new int[2];
					// The start point is in window coordinates, which matches the full-window
					// layer the icon is placed on.
					v.getLocationInWindow(start_location);
					buyImg = new ImageView(context);// buyImg是动画的图片，引用res目录下的图片
					buyImg.setImageResource(R.drawable.sign);
					setAnim(buyImg, start_location);// 开始执行动画
					// 购物车动画代码end
				}
			});

			// Captured for the big-image listener; it may be null or empty, and it is passed on
			// unchanged.
			final String img_url = goods.getBookImageURL();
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
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									ShowBigImageV2.class);
							intent.putExtra("url", img_url);
							context.startActivity(intent);
						}
					});

			viewHolder.ly_book_item_userinfo
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									OthersInfoActivity.class);
							// Reads the user_no and user_name fields directly rather than through
							// getters.
							intent.putExtra("user_no", goods.user_no);
							intent.putExtra("user_nick", goods.user_name);
							context.startActivity(intent);
						}
					});
		} else {
			// All five tip types share one layout and holder; they differ only in the labels and
			// listeners set in the switch below.
			TipsCard tipsCard = null;
			if (convertView == null) {
				tipsCard = new TipsCard();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tips_daily_question, null, false);
				tipsCard.tips_avatar = (CircleImageView) convertView
						.findViewById(R.id.tips_avatar);
				tipsCard.tips_close = (ImageView) convertView
						.findViewById(R.id.tips_close);

				tipsCard.tips_content = (TextView) convertView
						.findViewById(R.id.tips_content);

				tipsCard.tips_neg_btn = (Button) convertView
						.findViewById(R.id.tips_neg_btn);

				tipsCard.tips_pos_btn = (Button) convertView
						.findViewById(R.id.tips_pos_btn);

				tipsCard.tips_has_read = (Button) convertView
						.findViewById(R.id.tips_has_read);

				tipsCard.tips_both_btn = (LinearLayout) convertView
						.findViewById(R.id.tips_both_btn);

				tipsCard.tips_user_name = (TextView) convertView
						.findViewById(R.id.tips_user_name);

				convertView.setTag(tipsCard);
			} else {
				tipsCard = (TipsCard) convertView.getTag();
			}

			Book tips = getItem(position);

			final String tips_avatar = tips.getTips_avatar();
			String tips_user_name = tips.getTips_user_name();
			final String push_msg_content = tips.getPush_msg_content();
			tips.getPush_msg_type();
			final String user_no = tips.getUserNo();

			if (tips_avatar != null && !"".equals(tips_avatar))
				Picasso.with(context).load(tips_avatar)
						.placeholder(R.drawable.default_avatar)
						.error(R.drawable.default_avatar)
						.into(tipsCard.tips_avatar);
			else {
				Picasso.with(context).cancelRequest(tipsCard.tips_avatar);
				tipsCard.tips_avatar.setImageResource(R.drawable.default_avatar);
			}
			tipsCard.tips_user_name.setText(tips_user_name);

			// Each "|" in the pushed text becomes a line break, so "a|b" shows on two lines.
			String coontent = push_msg_content.replace("|", "\n");

			tipsCard.tips_content.setText(coontent);

			// Default dismiss action sending type 1; the daily-question, message and search
			// branches replace it, and the edu and chat branches hide the button's row instead.
			tipsCard.tips_neg_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The task receives the list, the adapter and this position, plus the user
					// number and tip type as string arguments.
					new TipsReomveTask(mBookList, BookOutBuyAdapter.this,
							context, position)
							.execute(user_no, String.valueOf(1));
				}
			});

			switch (cur_type) {
			case DAILIY_QUESTION:
				tipsCard.tips_neg_btn.setText("不感兴趣");
				tipsCard.tips_pos_btn.setText("去看看");
				tipsCard.tips_pos_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Runs the detail request off the UI thread; the runnable reports back
						// through mHandler with what 1 or 6.
						new Thread(new DayDetailRunnable(context, mHandler,
								HXSDKHelper.getInstance().getHXId())).start();
					}
				});

				tipsCard.tips_neg_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new TipsReomveTask(mBookList, BookOutBuyAdapter.this,
								context, position).execute(user_no,
								String.valueOf(DAILIY_QUESTION));
					}
				});
				break;
			case MESSAGE_REMIND:
				tipsCard.tips_neg_btn.setText("不感兴趣");
				tipsCard.tips_pos_btn.setText("怎么用");
				tipsCard.tips_pos_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent opernAboutSMS = new Intent(context,
								AboutSmsActivity.class);
						context.startActivity(opernAboutSMS);
					}
				});

				tipsCard.tips_neg_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new TipsReomveTask(mBookList, BookOutBuyAdapter.this,
								context, position).execute(user_no,
								String.valueOf(MESSAGE_REMIND));
					}
				});
				break;
			case EDU_SYSTEM:
				// Hides the two-button row and shows the single read button; each tip type is its
				// own view type, so a card with hidden buttons is only reused for the same type.
				tipsCard.tips_both_btn.setVisibility(View.GONE);
				tipsCard.tips_has_read.setVisibility(View.VISIBLE);
				tipsCard.tips_has_read.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new TipsReomveTask(mBookList, BookOutBuyAdapter.this,
								context, position).execute(user_no,
								String.valueOf(EDU_SYSTEM));
					}
				});
				break;
			// Same single-button setup as the edu push, sending type 4 when the card is dismissed.
			case CHAT_GUIDE:
				tipsCard.tips_both_btn.setVisibility(View.GONE);
				tipsCard.tips_has_read.setVisibility(View.VISIBLE);
				tipsCard.tips_has_read.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new TipsReomveTask(mBookList, BookOutBuyAdapter.this,
								context, position).execute(user_no,
								String.valueOf(CHAT_GUIDE));
					}
				});
				break;
			case TIPS_SEARCH:
				// Search tip: the positive button opens the book search screen and "关闭" dismisses
				// with type 5.
				tipsCard.tips_neg_btn.setText("关闭");
				tipsCard.tips_pos_btn.setText("搜一下");
				tipsCard.tips_pos_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent openSearch = new Intent(context,
								BookSearchActivity.class);
						context.startActivity(openSearch);
					}
				});

				tipsCard.tips_neg_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new TipsReomveTask(mBookList, BookOutBuyAdapter.this,
								context, position).execute(user_no,
								String.valueOf(TIPS_SEARCH));
					}
				});
				break;
			}
		}
		return convertView;
	}

	/**
	 * Created by the no-argument Handler constructor, it is bound to the looper of the
	 * constructing thread, so when the adapter is built on the UI thread, the startActivity and
	 * toast calls here run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// With a result, an is_select of "0" opens the detail page; any other value opens the
			// main page with the chosen option and the whole detail object.
			case 1:
				daydetail = (DayDetail) msg.obj;
				
				if (daydetail!=null) {
					if ("0".equals(daydetail.getIs_select())) {
						mIntent = new Intent(context,DailyDetailActivity.class);
					}else {
						mIntent = new Intent(context,DailyMainActivity.class);
						mIntent.putExtra("answer", daydetail.getSelect_option());
						mIntent.putExtra("daydetail", daydetail);
					}
					
					context.startActivity(mIntent);
				} else {
					ToastUtil.showShort(context, "暂时没有题目,无法跳转至每日一题");
				}

				break;
			// What 6 means no question is available.
			case 6:
				ToastUtil.showShort(context, "暂时没有题目,无法跳转至每日一题");
				break;
			}
		};
	};

	/**
	 * Scans the cart rows in order and returns the index of the first row whose book ID equals the
	 * given one, or -1 when none matches or the query returns null.
	 */
	private int positionInBookOrder(Book outBook) {
		List<Book> cartData = assoDBManager.queryBuyCar();
		if (cartData != null) {
			for (int i = 0; i < cartData.size(); i++) {
				if (cartData.get(i).getBookID()
						.equals(outBook.getBookID())) {
					return i;
				}
			}
		}
		return -1;
	}

	private void refreshBasketView() {
	}

	// 刷新book Order
	public void setNewBookOrder(BookOrder order) {
		// Later add clicks update the totals on this new order object.
		this.mBookOrder = order;
	}

	public void setNewBookList(List<Book> goodsList) {
		// Only swaps the reference; the caller must call notifyDataSetChanged for the list to
		// redraw.
		this.mBookList = goodsList;

	}

	// 创建覆盖整个窗口的透明动画层
	private ViewGroup createAnimLayout() {
		// The decor view is the window's root, so a layer added here covers the whole window,
		// above the list.
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		// Gives the layer a fixed id of Integer.MAX_VALUE.
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	// 把执行动画的View放到起始坐标处
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// The layer fills the window, so using the window coordinates as margins puts the icon
		// exactly over the button that was tapped.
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

	// 设置飞入购物车的动画，并处理动画监听事件
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		// 动画层，用来展现动画时的图片
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		// The X offset moves the icon to x = 40 whatever the cart's x is, and the Y offset is the
		// cart's y minus the start y; a start of (600, 900) with the cart at y 1500 gives offsets
		// of -560 and 600.
		int[] end_location = new int[2];// 这里是终点位置
		// The end point comes from the static shopCart view of BookOutBuy, which must already be
		// set when a book is added.
		BookOutBuy.shopCart.getLocationInWindow(end_location);// shopCart是界面中的购物车

		// 计算位移
		int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标

		// The X move is linear while the Y move accelerates, so the icon follows a curved drop
		// toward the cart.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// Passing false lets each child keep its own interpolator, while the 800 ms duration
		// applies to both.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// After the flight the icon is hidden, the static buyNum goes up by one per click,
				// and the badge and cart are shown; buyNum counts clicks, unlike totalNum.
				v.setVisibility(View.GONE);
				BookOutBuy.buyNum++;
				BookOutBuy.buyNumView.setText(BookOutBuy.buyNum + "");
				BookOutBuy.buyNumView.setBadgePosition(BookBasketView.POSITION_TOP_RIGHT);
				BookOutBuy.shopCart.setVisibility(View.VISIBLE);
				BookOutBuy.buyNumView.show();
			}
		});
	}

	/**
	 * 提交书籍漂流状态的变更
	 */
	private class OperateBookTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Arguments must come in the order user number, book id, drift status, matching the
			// POST field names.
			String user_no = params[0];
			String bp_id = params[1];
			String drift_status = params[2];

			HttpUtil httputil = new HttpUtil();
			return httputil
					.requestByPostEncode(
							new String[] { "user_no", "bp_id", "drift_status" },
							new String[] { user_no, bp_id, drift_status },
							"https://bookdrift.example/app/index.php/book_c/book_operateProductV3");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The response is parsed only when it is non-empty and contains "status"; any other
			// response shows the retry toast.
			if (!result.equals("") && result.indexOf("status") != -1) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// On RIGHT, finds the book whose ID equals the returned bp_id, sets its drift
					// status and redraws; if none matches, the raw response is shown as a toast.
					if ("RIGHT".equals(jsonObject.getString("status"))) {
						boolean flag = false;
						for (int i = 0; i < mBookList.size(); i++) {
							if (mBookList.get(i).getBookID()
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
						} else {
							Toast.makeText(context, result, Toast.LENGTH_SHORT)
									.show();
						}
					} else if ("INVALID".equals(jsonObject.getString("status"))) {
						// The INVALID, NOTCURRENCY and NOTCASH statuses each get their own
						// message; NOTCASH offers a dialog that opens the wallet top-up screen.
						Toast.makeText(context, "操作无效", Toast.LENGTH_SHORT)
								.show();
					} else if ("NOTCURRENCY".equals(jsonObject
							.getString("status"))) {
						ToastUtil.showLong(context, "您的书币不够哦，赶快发布几本书吧~");
					} else if ("NOTCASH".equals(jsonObject.getString("status"))) {
						MessageDialog dialog = new MessageDialog(context);
						dialog.setDialogMessage("您的钱包余额不足，是否前往充值？");
						dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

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
					// Malformed JSON, or a missing bp_id or drift_status key, falls back to the
					// retry toast.
					e.printStackTrace();
					Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Caches the book-row views once per inflated row so rebinding skips findViewById.
	 */
	private class ViewHolder {
		TextView btn_add;
		TextView tv_book_name;
		TextView tv_book_author;
		// 图书可漂流范围
		TextView tv_book_scope;
		// 漂流状态
		TextView tv_book_item_status;
		// 图书原价
		TextView tv_origin_price;
		// 图书现价
		TextView tv_current_price;
		// 图书是否存在
		TextView tv_isexsit;
		// 拼团价格
		TextView tv_group_price;
		// 拼团提示
		LinearLayout ll_book_groupbuy;

		ImageView iv_book_image;
		ImageView iv_user_avatar;
		View iv_supermarket_menu_item_goods_;
		LinearLayout ll_book_item_status;

		RelativeLayout ly_book_item_userinfo;
		TextView tv_user_name;
		TextView tv_user_school;
	}

	// 提示卡片
	private class TipsCard {
		/**
		 * Views of the shared tip-card layout, cached once per inflated card.
		 */
		CircleImageView tips_avatar;
		ImageView tips_close;
		// 提示内容
		TextView tips_content;
		// 取消
		Button tips_neg_btn;
		// 继续
		Button tips_pos_btn;
		// 已读
		Button tips_has_read;

		LinearLayout tips_both_btn;

		// 用户名
		TextView tips_user_name;

	}

}
