/*
 * Shows a dialog for editing how many copies of a basket book are ordered, with minus and plus
 * buttons around a text field. The constructor inflates the layout and wires the listeners, and
 * show() attaches that layout to a new dialog and sets its width. On confirm, a valid count is
 * written to the Book, saved through AssoDBManager, shown in the caller's tv_num and pushed to the
 * adapter.
 */
package com.renvarel.piaoshu.bookdrift.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.adapter.BookBasketAdapter;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义图书数量的dialog
 */
public class BookNumDialog {

	private Context context;
	/**
	 * The last known valid count. Plus and minus step from it when the field holds invalid text.
	 */
	private int num;
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
	private EditText et_num;
	private TextView tv_reduce;
	private TextView tv_add;
	private Button btn_yes;
	private Button btn_no;
	private  View view;
	private TextView tv_num;
	private Book book;
	private BookOrder order;
	private BookBasketAdapter adapter;
	
	public BookNumDialog(Context context, TextView tv_num, Book book, BookOrder order, BookBasketAdapter adapter) {
		this.context = context;
		this.tv_num = tv_num;
		this.book = book;
		this.order = order;		
		this.adapter = adapter;
		this.view =  LayoutInflater.from(context).inflate(R.layout.dialog_book_num, null);
		setUp();
	}

	private void setUp() {
		builder = new AlertDialog.Builder(context, R.style.inputDialog);
		// This dialog is replaced by the one show() creates, so dismiss() closes whichever was
		// made last.
		alertDialog = builder.create();
		et_num = (EditText) view.findViewById(R.id.et_num);
		tv_reduce = (TextView) view.findViewById(R.id.tv_reduce);
		tv_add = (TextView) view.findViewById(R.id.tv_add);
		btn_yes = (Button) view.findViewById(R.id.btn_yes);
		btn_no = (Button) view.findViewById(R.id.btn_no);
		
		num = book.getOrderNum();
		et_num.setText(num + "");
		// Puts the cursor after the digits.
		et_num.setSelection(String.valueOf(num).length());
		
		// 输入结果确定
		btn_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String num = et_num.getText().toString().trim();
				// The empty check is needed because isNumber also accepts an empty string. A
				// leading 0 rejects both "0" and padded input such as "012", so only positive
				// counts like "3" pass.
				if("".equals(num)||num.startsWith("0")||!isNumber(num)){
					ToastUtil.showShort(context, "数量只能是正整数");
				}else {
					AssoDBManager assoDBManager = AssoDBManager.getInstance(context);
					book.setOrderNum(Integer.parseInt(num));
					assoDBManager.updateBuyCarItem(book.getBookID(), book.getOrderNum());
					order = BookOrder.getTheSameOrder();
					tv_num.setText(num);
					adapter.notifyDataSetChanged();
				}
				// This runs after both branches, so an invalid entry shows the toast, closes the
				// dialog and saves nothing.
				dismiss();
			}
		});
		
		// dialog取消
		btn_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// 数量增加
		tv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String num = et_num.getText().toString().trim();
				if (!"".equals(num) && !num.startsWith("0") && isNumber(num)) {
					BookNumDialog.this.num = Integer.parseInt(num);
				}
				// With the field at "5" the count becomes 6. With invalid text such as "", the
				// remembered count is incremented instead.
				num = ++BookNumDialog.this.num + "";
				et_num.setText(num);
			}
		});
		
		// 数量减少
		tv_reduce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String num = et_num.getText().toString().trim();
				if (!"".equals(num) && !num.startsWith("0") && isNumber(num)) {
					BookNumDialog.this.num = Integer.parseInt(num);
				}
				// The count never steps below 1. At 1 a toast is shown and the field is left
				// unchanged.
				if (BookNumDialog.this.num == 1) {
					ToastUtil.showShort(context, "数量不能为0");
				}else {
					num = --BookNumDialog.this.num + "";
					et_num.setText(num);
				}
			}
		});
	}

	public void dismiss(){
		alertDialog.dismiss();
	}
	
	public void show(){
		alertDialog = builder.setView(view).show();
		Window window = alertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The width is in raw pixels, not dp.
		lp.width = 800;
		window.setAttributes(lp);
	}
	
	// 输入是否为数字
	private boolean isNumber(String str){
		String reg = "[0-9]*";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
}
