/*
 * Shows one row per RecommendGrade with its school, institute, major and enrolment year, and lets
 * the user ask that class for help or report a wrong entry. getView recycles rows through a
 * ViewHolder, colours the year badge by year and paints the avatar circle a random colour. A help
 * click shows a loading dialog and builds share content on a worker thread from the single cover
 * URL given to the constructor. It then posts back to the supplied Handler to open the share
 * dialog and dismiss the loading one. The dialog, share object and bitmap live in fields, so each
 * click replaces what the previous click left there.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.ErrorReportAct;
import com.renvarel.piaoshu.bookdrift.domain.RecommendGrade;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.SocializationShare;
import com.renvarel.piaoshu.common.util.ImageUtil;

import java.util.ArrayList;
import java.util.Random;

public class ClassRecommendAdapter extends BaseAdapter {
	/**
	 * Raw list whose elements are cast to RecommendGrade in getView and in the feedback click; any
	 * other element type fails with ClassCastException.
	 */
	private ArrayList data;
	private Context context;
	private boolean hasDownloadImg;
	private Dialog dl;
	private SocializationShare share;
	private Bitmap logoBit;
	/**
	 * One cover URL shared by every row, so each help click shares the same image whichever row
	 * was tapped.
	 */
	private String book_img_url;
	/**
	 * Caller-supplied handler whose thread shows the share dialog and dismisses the loading dialog
	 * once the worker thread finishes.
	 */
	private Handler mHandler;
	public ClassRecommendAdapter(Context context,ArrayList data,String book_img_url,Handler handler){
	this.data=data;
	this.context=context;
	this.book_img_url=book_img_url;
	this.mHandler = handler;
	}
	
	@Override
	public int getCount(){
		return data.size();
	}
	
	@Override
	public Object getItem(int position){
		return data.get(position);
	}
	@Override
	public long getItemId(int position){
		return position;
	}
	@Override
	public View getView(final int position,View convertView,ViewGroup arg2){
		ViewHolder viewHolder;
		if(convertView==null){
		viewHolder=new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.recommend_class_item, null, false);
		viewHolder.avatar=(CircleImageView) convertView.findViewById(R.id.recommend_school_avatar);
		
		viewHolder.recommend_school=(TextView) convertView.findViewById(R.id.recommend_class_school);
		
		viewHolder.recommend_institue=(TextView) convertView.findViewById(R.id.recommend_institute);
		
		viewHolder.recommend_major=(TextView) convertView.findViewById(R.id.recommend_major);
		
		viewHolder.recommend_grade=(TextView) convertView.findViewById(R.id.recommend_grade);
		
		viewHolder.btn_help=(LinearLayout) convertView.findViewById(R.id.ll_help);
		
		viewHolder.feeback=(TextView) convertView.findViewById(R.id.error_report);
		
		viewHolder.circle_text=(TextView) convertView.findViewById(R.id.circle_text);
		
		convertView.setTag(viewHolder);
		}else{
		viewHolder=(ViewHolder) convertView.getTag();
		}
		RecommendGrade grade=(RecommendGrade) getItem(position);
		String recommen_school=grade.getRecommend_school();
		String recommend_institute=grade.getInstitute();
		String recommend_major=grade.getMajor();
		String recommend_grade=grade.getStu_gradee();
		
		viewHolder.recommend_school.setText(recommen_school);
		
		// The circle shows the institute's first character, so the institute must be non-null and
		// non-empty; an empty string makes substring throw StringIndexOutOfBoundsException.
		String circle_text = recommend_institute.substring(0, 1);
		viewHolder.circle_text.setText(circle_text);
		
		viewHolder.recommend_institue.setText(recommend_institute);
		
		viewHolder.recommend_major.setText(recommend_major);
		
		// The year gets a suffix, so "2015" reads "2015级".
		viewHolder.recommend_grade.setText(recommend_grade+"级");
		
		//根据不同的年级设置年级底部的颜色
		switch(recommend_grade)
		{
		// A String switch matches by equals, and a null year throws NullPointerException before
		// any case is tested; years outside 2013 to 2020 get the blue default.
		case "2013":
			viewHolder.recommend_grade.setBackgroundColor(context.getResources().getColor(R.color.grade2013));
			break;
		case "2014":
			viewHolder.recommend_grade.setBackgroundColor(context.getResources().getColor(R.color.grade2014));
			break;
		case "2015":
			viewHolder.recommend_grade.setBackgroundColor(context.getResources().getColor(R.color.grade2015));
			break;
		case "2016":
			viewHolder.recommend_grade.setBackgroundColor(context.getResources().getColor(R.color.grade2016));
			break;
		case "2017":
			viewHolder.recommend_grade.setBackgroundColor(context.getResources().getColor(R.color.grade2017));
			break;
		case "2018":
			viewHolder.recommend_grade.setBackgroundColor(context.getResources().getColor(R.color.grade2018));
			break;
		case "2019":
			viewHolder.recommend_grade.setBackgroundColor(context.getResources().getColor(R.color.grade2019));
			break;
		case "2020":
			viewHolder.recommend_grade.setBackgroundColor(context.getResources().getColor(R.color.grade2020));
			break;
		//默认颜色    
		default:
			viewHolder.recommend_grade.setBackgroundColor(context.getResources().getColor(R.color.blue));
		}
	
		//设置随机颜色
		int num=new Random().nextInt(6)+1;
		// nextInt(6)+1 yields 1 to 6, so one of the six cases always runs. A new Random on each
		// bind means the colour can change every time the row scrolls back into view.
		switch(num)
		{
		case 1:
			viewHolder.avatar.setImageResource(R.color.class_background_purple);
			break;
		case 2:
			viewHolder.avatar.setImageResource(R.color.class_background_green);
			break;
		case 3:
			viewHolder.avatar.setImageResource(R.color.class_background_green2);
			break;
		case 4:
			viewHolder.avatar.setImageResource(R.color.class_background_orange);
			break;
		case 5:
			viewHolder.avatar.setImageResource(R.color.class_background_blue);
			break;
		case 6:
			viewHolder.avatar.setImageResource(R.color.class_background_red);
			break;
		}
		
		//设置求助点击事件
		viewHolder.btn_help.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v)
			{
				// The loading dialog is created on the click thread before the worker starts, and
				// it stays up until the posted runnable dismisses it.
				dl=CommonDialog.LoadingDialogWithLogo(context);
				dl.show();
				
				share=new SocializationShare(context,"求助");
				
				String recommend_title="漂书APP";
				
				// The parts are joined with no separator; school "A", institute "B" and major "C"
				// give "ABC".
				String recommend_information=recommen_school+recommend_institute+recommend_major;
				
				String recommend_content="我想借这本书，请问有" + recommend_information+ "的同学吗？";
				
				String shareUrl="http://www.share-site.example";
				
				new Thread(new Runnable() {
					@Override
					public void run() {
				// The bitmap is fetched on the worker thread so the click handler returns at once,
				// and every share target then gets the same bitmap, link, title and content.
				logoBit = ImageUtil.getBitmapByUrl(book_img_url);
				//qzone
				share.setQZoneShareContent(logoBit,shareUrl,recommend_title,recommend_content);
				//Qshare
				share.setQShareContent(logoBit,shareUrl,recommend_title,recommend_content);
				//sina
				share.setSinaShareContent(logoBit,shareUrl,recommend_title,recommend_content);
				//wxpyq
				share.setWXShareContent(logoBit,shareUrl,recommend_title,recommend_content);
				//wxcircle
				share.setWXCShareContent(logoBit,shareUrl,recommend_title + "-" + recommend_content);
				// Showing the share dialog and dismissing the loading dialog are posted to
				// mHandler, so both run on the handler's thread rather than on the worker thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						share.showShareDialog();
						 // Skips dismissing when no dialog exists or it is already closed.
						 if (dl != null && dl.isShowing()){
							   dl.dismiss();
						 }
					}
				});
					}
				}).start();
			}
		});
		
		//设置反馈错误点击事件
		viewHolder.feeback.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(context,ErrorReportAct.class);
				// position is captured at bind time, and every bind sets a fresh listener, so a
				// recycled row always sends the record it currently shows. Passing it as an extra
				// requires RecommendGrade to be Serializable or Parcelable.
				intent.putExtra("recommend_class",(RecommendGrade)data.get(position));
				context.startActivity(intent);
			}
		});
		
		
		return convertView;
	}
	class ViewHolder{
		CircleImageView avatar;
		TextView recommend_school;
		TextView recommend_institue;
		TextView recommend_major;
		TextView recommend_grade;
		LinearLayout btn_help;
		TextView feeback;
		TextView circle_text;
	}
	
	private static final int PERMISSION_READ_FILE = 300;
}
