/*
 * Drives a feed that mixes banner rows with book rows, each taken from a Book in the given list.
 * getItemViewType puts every item into one of five types: is_tips marks a banner, and otherwise
 * book_type and fee_type select out-borrow, out-buy, in-borrow or in-buy. getView uses that type
 * to pick one of two layouts and their holders. For book rows it shows exactly one of four info
 * panels, maps drift_status to a label, and fills prices, owner details and images. Tapping the
 * cover opens a full-size image screen with the cover URL, and tapping the owner block opens that
 * user's profile.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NewBookAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Book> data;
    /**
     * The "##0.0" pattern always shows one decimal place, so 5 prints as "5.0" and 12.345 as
     * "12.3"; it is used only for the out-buy prices.
     */
    DecimalFormat mDecimalFormat;
    /**
     * These values double as ListView view types, so they must stay within 0 to getViewTypeCount()
     * - 1.
     */
    private final int TYPE_OUT_BORROW = 0;
    private final int TYPE_OUT_BUY = 1;
    private final int TYPE_IN_BORROW = 2;
    private final int TYPE_IN_BUY = 3;
    private final int TYPE_BANNER = 4;

    public NewBookAdapter(Context context, ArrayList<Book> data) {
        this.context = context;
        this.data = data;
        mDecimalFormat = new DecimalFormat("##0.0");
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A banner flag of 1 wins over everything else; otherwise the (book_type, fee_type) pair picks
     * the type, for example (1, 0) gives TYPE_IN_BORROW (2), and any other pair falls back to
     * TYPE_OUT_BORROW.
     */
    @Override
    public int getItemViewType(int position) {

        Book book = (Book) getItem(position);
        int is_tips = book.getIs_tips();
        int book_type = book.getBookType();
        int fee_type = book.getFeeType();

        //表示是广告
        if (is_tips == 1) {
            return TYPE_BANNER;
        } else if (book_type == 0 && fee_type == 0) {
            return TYPE_OUT_BORROW;
        } else if (book_type == 0 && fee_type == 1) {
            return TYPE_OUT_BUY;
        } else if (book_type == 1 && fee_type == 0) {
            return TYPE_IN_BORROW;
        } else if (book_type == 1 && fee_type == 1) {
            return TYPE_IN_BUY;
        }else {
            return TYPE_OUT_BORROW;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Matches the five type constants, and ListView then only hands back a convertView of the
        // same type, which is why the tag can be cast straight to BannerHolder or ViewHolder.
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int drift_type = getItemViewType(position);
        // 广告显示item类型
        if (drift_type == TYPE_BANNER) {
            BannerHolder bannerHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_drift_banner, null, false);
                bannerHolder = new BannerHolder();
                bannerHolder.img_banner = (ImageView) convertView.findViewById(R.id.img_banner);
                convertView.setTag(bannerHolder);
            } else {
                bannerHolder = (BannerHolder) convertView.getTag();

            }
            Book banner = (Book) getItem(position);
            String img_url = banner.getBookImageURL();
            // Without a URL no load starts, and the view keeps whatever image it already holds.
            if (img_url != null && !"".equals(img_url)) {
                Picasso.with(context)
                        .load(img_url)
                        .placeholder(R.drawable.viewpager_default)
                        .error(R.drawable.viewpager_default)
                        .into(bannerHolder.img_banner);
            }
        } else {// drift普通传递item
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.book_home_list_item, null, false);

                viewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_item_name);//书名
                viewHolder.tv_book_author = (TextView) convertView.findViewById(R.id.tv_book_item_author);//书作者
                viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_book_item_user_name);//主人名字
                viewHolder.iv_user_avatar = (ImageView) convertView.findViewById(R.id.iv_book_item_user_avatar);//主人头像
                viewHolder.ly_book_item_userinfo = (LinearLayout) convertView.findViewById(R.id.ly_book_item_userinfo);//用户信息
                viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_book_item_user_name);//用户名字
                viewHolder.tv_user_school = (TextView) convertView.findViewById(R.id.tv_book_item_user_school);// 用户大学
                viewHolder.tv_drift_scope = (TextView) convertView.findViewById(R.id.tv_book_item_schooldistrict);//范围
                viewHolder.tv_book_item_time_length = (TextView) convertView.findViewById(R.id.tv_book_item_time_length);//借出的可借天数
                viewHolder.tv_drift_status = (TextView) convertView.findViewById(R.id.tv_out_borrow_item_status);//是否借出的标志
                viewHolder.iv_book_image = (ImageView) convertView.findViewById(R.id.iv_book_hot_item_image);//书的图片
                // Kept as a plain View because it is only used as the tap target that opens the
                // full-size cover.
                viewHolder.iv_book_image_ = convertView.findViewById(R.id.iv_supermarket_menu_item_goods_);
                viewHolder.tv_req_detail = (TextView) convertView.findViewById(R.id.req_day_or_price);//想要的书天数，价格，天数
                viewHolder.ll_out_borrow_info = (RelativeLayout) convertView.findViewById(R.id.ll_out_borrow_info);
                viewHolder.ll_out_buy_info = (LinearLayout) convertView.findViewById(R.id.ll_out_buy_info);
                viewHolder.ll_in_borrow_info = (LinearLayout) convertView.findViewById(R.id.ll_in_borrow_info);
                viewHolder.ll_in_buy_info = (LinearLayout) convertView.findViewById(R.id.ll_in_buy_info);
                viewHolder.tv_book_item_origin_price = (TextView) convertView.findViewById(R.id.tv_book_item_origin_price);//原价
                viewHolder.tv_book_item_current_price = (TextView) convertView.findViewById(R.id.tv_book_item_current_price);
                viewHolder.tv_out_buy_item_status = (TextView) convertView.findViewById(R.id.tv_out_buy_item_status);
                // setTag stores the holder reference, so the two fields filled after this call can
                // still be reached through the tag.
                convertView.setTag(viewHolder);
                viewHolder.req_borrow_day = (TextView) convertView.findViewById(R.id.req_borrow_day);
                viewHolder.req_buy_price = (TextView) convertView.findViewById(R.id.req_buy_price);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Book goods = (Book) getItem(position);
            int drift_status = goods.getDriftStatus();

            // Each branch sets all four info panels, so only the panel for this row's type is
            // visible, whatever the layout default or an earlier bind left behind.
            switch (drift_type) {
                case TYPE_OUT_BORROW:
                    viewHolder.ll_out_borrow_info.setVisibility(View.VISIBLE);
                    viewHolder.ll_out_buy_info.setVisibility(View.GONE);
                    viewHolder.ll_in_borrow_info.setVisibility(View.GONE);
                    viewHolder.ll_in_buy_info.setVisibility(View.GONE);
                    //借出书友的可借天数
                    viewHolder.tv_book_item_time_length.setText(goods.getTimeLength() + "天");
                    // For lending rows, status 1 means available and 6 means lent out; for 2 to 4
                    // the label depends on whether the current user is the owner; any other value
                    // leaves the previous text.
                    switch (drift_status) {
                        case 1:
                            viewHolder.tv_drift_status.setText("可借");
                            break;

                        case 2:
                        case 3:
                        case 4:
                            // getCurUserNo must not be null here, because equals is called on it.
                            if (goods.getCurUserNo().equals(goods.getUserNo())) {
                                viewHolder.tv_drift_status.setText("可预约");
                            } else {
                                viewHolder.tv_drift_status.setText("已借出");
                            }
                            break;

                        case 6:
                            viewHolder.tv_drift_status.setText("已借出");
                            break;
                        default:
                            break;
                    }
                    break;
                case TYPE_OUT_BUY:
                    viewHolder.ll_out_borrow_info.setVisibility(View.GONE);
                    viewHolder.ll_out_buy_info.setVisibility(View.VISIBLE);
                    viewHolder.ll_in_borrow_info.setVisibility(View.GONE);
                    viewHolder.ll_in_buy_info.setVisibility(View.GONE);

                    // OR-ing the strike-through flag into the existing paint flags keeps the other
                    // flags while crossing out the original price.
                    viewHolder.tv_book_item_origin_price.setText("￥" + mDecimalFormat.format(goods.getBookOriginalPrice()));
                    viewHolder.tv_book_item_origin_price.setPaintFlags(viewHolder.tv_book_item_origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                    viewHolder.tv_book_item_current_price.setText("￥" + mDecimalFormat.format(goods.getBookCurrentPrice()));

                    // Statuses 2 and 3 show the same in-trade label; only status 4 depends on
                    // whether the viewer is the owner.
                    switch (drift_status) {
                        case 1:
                            viewHolder.tv_out_buy_item_status.setText("可买");

                            break;
                        case 2:
                            viewHolder.tv_out_buy_item_status.setText("交易中");

                            break;

                        case 3:
                            viewHolder.tv_out_buy_item_status.setText("交易中");

                            break;

                        case 4:
                            if (goods.getCurUserNo().equals(goods.getUserNo())) {
                                viewHolder.tv_out_buy_item_status.setText("可预约");
                            } else {
                                viewHolder.tv_out_buy_item_status.setText("已售出");
                            }
                            break;

                        default:
                            break;
                    }
                    break;
                case TYPE_IN_BORROW:
                    viewHolder.ll_out_borrow_info.setVisibility(View.GONE);
                    viewHolder.ll_out_buy_info.setVisibility(View.GONE);
                    viewHolder.ll_in_borrow_info.setVisibility(View.VISIBLE);
                    viewHolder.ll_in_buy_info.setVisibility(View.GONE);
                    // Shows the requested lending period as a day count, so a time length of 30
                    // shows "30天".
                    viewHolder.req_borrow_day.setText(goods.getTimeLength() + "天");

                    break;
                case TYPE_IN_BUY:
                    viewHolder.ll_out_borrow_info.setVisibility(View.GONE);
                    viewHolder.ll_out_buy_info.setVisibility(View.GONE);
                    viewHolder.ll_in_borrow_info.setVisibility(View.GONE);
                    viewHolder.ll_in_buy_info.setVisibility(View.VISIBLE);
                    // The wanted price is joined as a plain string instead of going through
                    // mDecimalFormat, so it may show a different number of decimals than out-buy
                    // rows.
                    viewHolder.req_buy_price.setText("￥" + goods.getBookCurrentPrice());

                    break;

            }

            final String img_url = goods.getBookImageURL();

            viewHolder.tv_book_name.setText(goods.getBookName());
            viewHolder.tv_book_author.setText(goods.getBookAuthor() + " ｜ " + goods.getBookPublisher());
            viewHolder.tv_drift_scope.setText("范围: " + goods.getDriftScope());

            viewHolder.tv_user_name.setText(goods.getUserName());
            viewHolder.tv_user_school.setText(goods.getSchoolDistrict());

            // The avatar follows the same pattern as the cover: load when a URL exists, otherwise
            // cancel any pending load so a recycled row cannot receive another user's picture,
            // then show the default.
            if (goods.getUser_avatar() != null && !"".equals(goods.getUser_avatar())) {

                Picasso.with(context).load(goods.getUser_avatar()).into(viewHolder.iv_user_avatar);
            } else {
                Picasso.with(context).cancelRequest(viewHolder.iv_user_avatar);
                viewHolder.iv_user_avatar.setImageResource(R.drawable.default_avatar);
            }

            if (img_url != null && !"".equals(img_url)) {

                Picasso.with(context).load(img_url).placeholder(R.drawable.book_default).
                        error(R.drawable.book_default).into(viewHolder.iv_book_image);
            } else {
                Picasso.with(context).cancelRequest(viewHolder.iv_book_image);
                viewHolder.iv_book_image.setImageResource(R.drawable.book_default);
            }

            // A new listener is set on every bind, so it always carries this row's cover URL,
            // which may be null or empty.
            viewHolder.iv_book_image_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_detail = new Intent(context, ShowBigImageV2.class);
                    intent_detail.putExtra("url", img_url);
                    context.startActivity(intent_detail);
                }
            });

            // Reads the owner id and name straight from the Book's fields and passes them to the
            // profile screen as extras.
            viewHolder.ly_book_item_userinfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent toOthersActivity = new Intent(context, OthersInfoActivity.class);
                    toOthersActivity.putExtra("user_no", goods.user_no);
                    toOthersActivity.putExtra("user_nick", goods.user_name);
                    context.startActivity(toOthersActivity);

                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv_book_name, tv_book_author, tv_user_name, tv_user_school, tv_drift_scope, tv_book_item_time_length, tv_drift_status, tv_req_detail, tv_book_item_origin_price, tv_book_item_current_price, tv_out_buy_item_status;
        ImageView iv_user_avatar;
        ImageView iv_book_image;
        View iv_book_image_;
        LinearLayout ly_book_item_userinfo, ll_out_buy_info, ll_in_borrow_info, ll_in_buy_info;
        RelativeLayout ll_out_borrow_info;
        TextView req_borrow_day, req_buy_price;
    }

    /**
     * Holder for the banner layout, which has only its image.
     */
    private class BannerHolder {
        ImageView img_banner;
    }

}
