/*
 * Wraps one shared SQLite database that holds cached book lists keyed by hot_type, a senior list,
 * search history, and a per-user item list in buy_car with counts, prices and a select flag.
 * getInstance must be called first, because it opens the helper and stores the database that every
 * other method uses through static fields. The buy_car methods scope each row to the user number
 * read from PiaoshuApplication's user info, so that info must be available when they run. Queries
 * turn cursors into Book, Senior or string lists and close each cursor before returning.
 */
package com.renvarel.piaoshu.bookdrift.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.Senior;

import java.util.ArrayList;
import java.util.List;

public class AssoDBManager {
	private static Context context;
	/**
	 * Shared by every method of the single instance, and replaced whenever getInstance sees a new
	 * application context.
	 */
	private static SQLiteDatabase db;
	private static AssoSQLiteOpenHelper helper;
	private static AssoDBManager assoDBManager=null;
	
	/**
	 * The first call stores the application context and opens the helper and database. Later
	 * calls from the same application reuse them, and all methods use that one database.
	 */
	public static synchronized AssoDBManager getInstance(Context mContext){
		// Application contexts are compared by reference, so a call with a different application
		// object reopens the helper and creates a new instance.
		if(assoDBManager==null || context!=mContext.getApplicationContext()){
			context=mContext.getApplicationContext();
			helper=new AssoSQLiteOpenHelper(context);
			db=helper.getWritableDatabase();
			assoDBManager=new AssoDBManager();
		}
		return assoDBManager;
	}
	private AssoDBManager(){}
	/*
	 * 将书籍信息保存到Sqlite数据库中
	 */
	public long setBookDB(Book mBook){
		ContentValues values=new ContentValues();
		values.put("book_id", mBook.getBookID());
		values.put("book_name", mBook.getBookName());
		values.put("book_author", mBook.getBookAuthor());
		values.put("book_isbn", mBook.getBookIsbn());
		values.put("book_publisher", mBook.getBookPublisher());
		values.put("book_pubdate", mBook.getBookPubdate());
		values.put("is_exsit_image", mBook.getIsExsitImage());
		values.put("book_image_url", mBook.getBookImageURL());
		values.put("drift_status", mBook.getDriftStatus());
		values.put("owner_status", mBook.getDriftOwnerStatus());
		values.put("user_no", mBook.getUserNo());
		values.put("user_name", mBook.getUserName());
		values.put("user_gender", mBook.getUserGender());
		values.put("user_avatar", mBook.getUser_avatar());
		values.put("user_rank", mBook.getUser_rank());
		values.put("cur_user_no", mBook.getCurUserNo());
		values.put("cur_user_name", mBook.getCurUserName());
		values.put("cur_user_gender", mBook.getCurUserGender());
		values.put("cur_user_avatar", mBook.getCurUserAvatar());
		values.put("cur_user_school", mBook.getCurUserSchool());
		values.put("school_district", mBook.getSchoolDistrict());
		values.put("drift_scope", mBook.getDriftScope());
		values.put("time_length", mBook.getTimeLength());
		values.put("hot_type", mBook.getHotType());
		values.put("book_type", mBook.getBookType());
		values.put("fee_type", mBook.getFeeType());
		values.put("book_original_price", mBook.getBookOriginalPrice());
		values.put("book_current_price", mBook.getBookCurrentPrice());
		values.put("is_exsit_goods", mBook.getIsExsitGoods());
		values.put("is_tips", mBook.getIs_tips());
		
		// The return value is the new row id from SQLiteDatabase.insert, or -1 when the insert
		// fails.
		return db.insert("BookProduct", null, values);
	}
	/*
	 * 从Sqlite数据库中获取指定hot_type的书籍信息
	 */
	public ArrayList<Book> getBookDB(int mHotType){
		ArrayList<Book> mBookList=new ArrayList<Book>();
		Book mBook;
		// hot_type is an int, so concatenating it gives a plain numeric filter. A hot_type with no
		// rows yields an empty list, not null.
		Cursor cursor=db.rawQuery("select * from BookProduct where hot_type="+mHotType, null);
		while(cursor.moveToNext()){
			mBook=new Book();
			mBook.setBookID(cursor.getString(cursor.getColumnIndex("book_id")));
			mBook.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
			mBook.setBookAuthor(cursor.getString(cursor.getColumnIndex("book_author")));
			mBook.setBookIsbn(cursor.getString(cursor.getColumnIndex("book_isbn")));
			mBook.setBookPublisher(cursor.getString(cursor.getColumnIndex("book_publisher")));
			mBook.setBookPubdate(cursor.getString(cursor.getColumnIndex("book_pubdate")));
			mBook.setIsExsitImage(cursor.getInt(cursor.getColumnIndex("is_exsit_image")));
			mBook.setBookImageURL(cursor.getString(cursor.getColumnIndex("book_image_url")));
			mBook.setDriftStatus(cursor.getInt(cursor.getColumnIndex("drift_status")));
			mBook.setDriftOwnerStatus(cursor.getInt(cursor.getColumnIndex("owner_status")));
			mBook.setUserNo(cursor.getString(cursor.getColumnIndex("user_no")));
			mBook.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
			mBook.setUserGender(cursor.getString(cursor.getColumnIndex("user_gender")));
			mBook.setUser_avatar(cursor.getString(cursor.getColumnIndex("user_avatar")));
			mBook.setUser_rank(cursor.getString(cursor.getColumnIndex("user_rank")));
			mBook.setCurUserNo(cursor.getString(cursor.getColumnIndex("cur_user_no")));
			mBook.setCurUserName(cursor.getString(cursor.getColumnIndex("cur_user_name")));
			mBook.setCurUserGender(cursor.getString(cursor.getColumnIndex("cur_user_gender")));
			mBook.setCurUserAvatar(cursor.getString(cursor.getColumnIndex("cur_user_avatar")));
			mBook.setCurUserSchool(cursor.getString(cursor.getColumnIndex("cur_user_school")));
			mBook.setSchoolDistrict(cursor.getString(cursor.getColumnIndex("school_district")));
			mBook.setDriftScope(cursor.getString(cursor.getColumnIndex("drift_scope")));
			mBook.setTimeLength(cursor.getString(cursor.getColumnIndex("time_length")));
			mBook.setHotType(cursor.getInt(cursor.getColumnIndex("hot_type")));
			mBook.setBookType(cursor.getInt(cursor.getColumnIndex("book_type")));
			mBook.setFeeType(cursor.getInt(cursor.getColumnIndex("fee_type")));
			mBook.setBookOriginalPrice(cursor.getFloat(cursor.getColumnIndex("book_original_price")));
			mBook.setBookCurrentPrice(cursor.getFloat(cursor.getColumnIndex("book_current_price")));
			mBook.setIsExsitGoods(cursor.getInt(cursor.getColumnIndex("is_exsit_goods")));
			mBook.setIs_tips(cursor.getInt(cursor.getColumnIndex("is_tips")));
			mBookList.add(mBook);
		}
		cursor.close();
		return mBookList;
	}
	/*
	 * 将指定hot_type的书籍删除
	 */
	public void delBookDB(int mHotType){
		// setBookDB only inserts, so this is how the stored rows for one hot_type are cleared
		// before fresh ones are written.
		db.execSQL("Delete From BookProduct where hot_type="+mHotType);
	}
	/*
	 * 将Senior信息保存到Sqlite数据库中
	 */
	public long setSeniorDB(Senior mSenior){
		ContentValues values=new ContentValues();
		values.put("user_no", mSenior.getUserNo());
		values.put("user_name", mSenior.getUserName());
		values.put("user_avatar", mSenior.getUserAvatar());
		values.put("major", mSenior.getMajor());
		values.put("grade", mSenior.getGrade());
		values.put("know_distance", mSenior.getKnowDistance());
		
		// Returns the new row id, or -1 on failure. Nothing here checks for an existing row with
		// the same user_no.
		return db.insert("BookSenior",null,values);
	}
	/*
	 * 从Sqlite数据库中获取Senior信息
	 */
	public ArrayList<Senior> getSeniorDB(){
		ArrayList<Senior> mSeniorList=new ArrayList<Senior>();
		Senior mSenior;
		Cursor cursor=db.rawQuery("select * from BookSenior", null);
		while(cursor.moveToNext()){
			mSenior=new Senior();
			mSenior.setUserNo(cursor.getString(cursor.getColumnIndex("user_no")));
			mSenior.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
			mSenior.setUserAvatar(cursor.getString(cursor.getColumnIndex("user_avatar")));
			mSenior.setMajor(cursor.getString(cursor.getColumnIndex("major")));
			mSenior.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
			mSenior.setKnowDistance(cursor.getString(cursor.getColumnIndex("know_distance")));
			mSeniorList.add(mSenior);
		}
		cursor.close();
		return mSeniorList;
	}
	/*
	 * 将所有Senior信息删除
	 */
	public void delSeniorDB(){
		// Removes every senior row; because setSeniorDB only inserts, this is how the list is
		// replaced.
		db.execSQL("Delete From BookSenior");
	}
	public void addSearchBookHis(String bookName) {
		// Empty or null names are ignored. The equals test runs first, and "".equals(null) is
		// false, so a null reaches the second test without error.
		if("".equals(bookName)||bookName==null){
			return;
		}
		// Deleting any earlier row with the same name before inserting keeps one row per name and
		// gives a repeated search a new row.
		db.delete("search_book_history", "bookname=?", new String[]{bookName});
		ContentValues cv = new ContentValues();
		cv.put("bookname", bookName);
		db.insert("search_book_history", null, cv);

	}
	
	public void deleteAllHis() {
		db.execSQL("delete from search_book_history");
	}
	
	/**
	 * Returns null rather than an empty list when the table has no rows.
	 */
	public List queryAllHis() {
		Cursor cursor = db.query("search_book_history", null,
				null, null, null, null, null,null);
		List<String>list=new ArrayList<String>();
		if(cursor==null||cursor.getCount()==0){
			cursor.close();
			return null;
			
		}
		// Walking from the last row back to the first lists names in the reverse of the cursor's
		// row order; isBeforeFirst ends the loop once the first row has been read.
		cursor.moveToLast();
		while(!cursor.isBeforeFirst()){
			list.add(cursor.getString(cursor.getColumnIndex("bookname")));
			cursor.moveToPrevious();
		}
		cursor.close();
		return list;
	}

	/**
	 * Splits the input into distinct characters and collects every stored name that contains any
	 * one of them. Null or empty input returns null, while input with no matches returns an empty
	 * list.
	 */
	public List queryHisByName(String bookName) {
		List<String>strList=removeSameChar(bookName);
		List<String>recordList;
		if(strList==null||strList.size()==0){
			return null;
		}
		recordList=new ArrayList<String>();
		for(int i=0;i<strList.size();i++){
			// Each character goes into a LIKE '%c%' pattern. For input "ab" the loop runs '%a%'
			// and then '%b%', and the contains check below adds a name holding both letters only
			// once.
			Cursor cursor = db.query("search_book_history",new String[]{"bookname"}, "bookname like '%"+strList.get(i)+"%'",null, null, null, null,null);			
			if(cursor==null||cursor.getCount()==0){
				cursor.close();
				continue;
				
			}
			// Within each character's results, names are added from the last row back to the
			// first.
			cursor.moveToLast();
			while(!cursor.isBeforeFirst()){
				if(!recordList.contains(cursor.getString(cursor.getColumnIndex("bookname")))){
					recordList.add(cursor.getString(cursor.getColumnIndex("bookname")));
				}
				cursor.moveToPrevious();
			}
			cursor.close();
		}
		
		return recordList;
	}
	
	/**
	 * Returns the distinct characters of str in first-seen order, after removing single quotes so
	 * that none can end the quoted LIKE literal in queryHisByName. Example: "o'oba" becomes "ooba"
	 * and then [o, b, a].
	 */
	private List removeSameChar(String str){
		if(str==null||"".equals(str)){
			return null;
		}
		if(str.contains("'")){
			str=str.replaceAll("'","");
		}
		// Splitting on the empty string gives one-character pieces, and the check below skips any
		// empty piece.
		String[]strArray=str.split("");
		List<String>list=new ArrayList<String>();
		for(String onestr:strArray){
			if(!list.contains(onestr)&&!"".equals(onestr)){
				list.add(onestr);
			}
		}
		
		return list;
		
		
	}
	/**
	 * A book already in this user's list goes to updateBuyCarItem(Book), which raises its count by
	 * one. Otherwise a new row starts with count 1 and select_status 1.
	 */
	public void addBuyCarItem(Book book) {
		if(isExistsItem(book.getBookID())){updateBuyCarItem(book);return;}
		ContentValues cv = new ContentValues();
		// The current user's number tags the row, and every other buy_car method filters on it.
		cv.put("user_no", PiaoshuApplication.getInstance().getUserInfo().getUserNo());
		cv.put("bookname", book.getBookName());
		cv.put("price", book.getBookCurrentPrice());
		cv.put("count", 1);
		cv.put("book_id", book.getBookID());
		cv.put("groud_price", book.getBook_group_price());
		cv.put("image", book.getBookImageURL());
		cv.put("book_author", book.getBookAuthor());
		cv.put("book_isbn", book.getBookIsbn());
		cv.put("book_publisher", book.getBookPublisher());
		cv.put("book_pubdate", book.getBookPubdate());
		cv.put("book_original_price", book.getBookOriginalPrice());
		cv.put("select_status", 1);
		cv.put("is_group_buy", Float.valueOf(book.getIs_group_buy()));
		cv.put("is_exsit_goods", book.getIsExsitGoods());
		db.insert("buy_car", null, cv);

	}
	
	/**
	 * True when at least one buy_car row matches both the book id and the current user's number.
	 */
	public boolean isExistsItem(String bookId) {

		Cursor cursor = db.query("buy_car", null, "book_id=? and user_no=?",
				new String[] { bookId,PiaoshuApplication.getInstance().getUserInfo().getUserNo() }, null, null, null);
		if(cursor==null||cursor.getCount()==0){
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}
	
	public void deleteAllBuyCar() {
		// Clears only the current user's rows; rows belonging to other user numbers stay.
		db.delete("buy_car", "user_no=?", new String[]{PiaoshuApplication.getInstance().getUserInfo().getUserNo()});
	}
	
	public void deleteBuyCarItem(String bookId) {
		db.delete("buy_car", "book_id=? and user_no=?", new String[]{bookId,PiaoshuApplication.getInstance().getUserInfo().getUserNo()});
	}
	
	/**
	 * Returns null, not an empty list, when the user has no rows. Each row becomes a Book, with
	 * the stored count placed in orderNum.
	 */
	public List<Book> queryBuyCar() {
		Cursor cursor = db.query("buy_car",null, "user_no=?",new String[]{PiaoshuApplication.getInstance().getUserInfo().getUserNo()},null,null,null);
		List<Book> books;
		if (cursor == null || cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			books = new ArrayList<Book>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Book book = new Book();
				String name = cursor.getString(cursor.getColumnIndex("bookname"));
				float price = cursor.getFloat(cursor.getColumnIndex("price"));
				int count = cursor.getInt(cursor.getColumnIndex("count"));
				String imageUrl = cursor.getString(cursor.getColumnIndex("image"));
				String bookId = cursor.getString(cursor.getColumnIndex("book_id"));
				float groudPrice=cursor.getFloat(cursor.getColumnIndex("groud_price"));
				float original_price=cursor.getFloat(cursor.getColumnIndex("book_original_price"));
				String book_author = cursor.getString(cursor.getColumnIndex("book_author")); 
				String book_isbn = cursor.getString(cursor.getColumnIndex("book_isbn")); 
				String book_publisher = cursor.getString(cursor.getColumnIndex("book_publisher")); 
				String book_pubdate = cursor.getString(cursor.getColumnIndex("book_pubdate")); 
				int select_status = cursor.getInt(cursor.getColumnIndex("select_status"));
				int is_group_buy = cursor.getInt(cursor.getColumnIndex("is_group_buy"));
				int is_exsit_goods=cursor.getInt(cursor.getColumnIndex("is_exsit_goods"));
				book.setBookName(name);
				book.setOrderNum(count);
				book.setBookImageURL(imageUrl);
				book.setBookID(bookId);
				book.setBook_group_price(groudPrice);
				book.setBookCurrentPrice(price);
				book.setBookOriginalPrice(original_price);
				book.setBookAuthor(book_author);
				book.setBookIsbn(book_isbn);
				book.setBookPubdate(book_pubdate);
				book.setBookPublisher(book_publisher);
				book.setSelect_status(select_status);
				book.setIs_group_buy(is_group_buy);
				book.setIsExsitGoods(is_exsit_goods);
				cursor.getString(cursor.getColumnIndex("user_no"));
				books.add(book);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return books;
	}
	
	/**
	 * Sums the count column over the user's rows. For example, rows with counts 2 and 3 give 5,
	 * and no rows give 0.
	 */
	public int queryOrderCount() {
		int totalNum = 0;
		Cursor cursor = db.query("buy_car", new String[]{"count"}, "user_no=?",new String[]{PiaoshuApplication.getInstance().getUserInfo().getUserNo()},null,null,null);
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				totalNum+=cursor.getInt(cursor.getColumnIndex("count"));
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return totalNum;
	}
	
	/**
	 * Reads count from the first matching row, and gives 0 when no row matches.
	 */
	public int queryBookCount(String bookId){
		Cursor cursor = db.query("buy_car",null, "book_id=? and user_no=?", new String[]{bookId,PiaoshuApplication.getInstance().getUserInfo().getUserNo()}, null, null, null);
		int count=0;
		cursor.moveToFirst();
		if (cursor == null || cursor.getCount() == 0) {
			cursor.close();
			count=0;
		}else{
			count=cursor.getInt(cursor.getColumnIndex("count"));
			cursor.close();
		} 
		return count;
	}
	
	/**
	 * Sets count directly to the given value, unlike updateBuyCarItem(Book), which adds one.
	 */
	public void updateBuyCarItem(String bookId, int count) {
		ContentValues cv = new ContentValues();
		cv.put("count", count);
		db.update("buy_car", cv, "book_id=? and user_no=?", new String[] {
				bookId,PiaoshuApplication.getInstance().getUserInfo().getUserNo()});
	}
	
	public void updateBuyCarItem(Book book) {
		ContentValues cv = new ContentValues();
		cv.put("price", book.getBookCurrentPrice());
		// Reads the stored count and then writes count+1, so a stored 2 becomes 3. Price, image
		// and is_exsit_goods are refreshed from the book in the same update.
		int count = queryBookCount(book.getBookID());
		cv.put("count", count+1);
		cv.put("image", book.getBookImageURL());
		cv.put("is_exsit_goods", book.getIsExsitGoods());
		db.update("buy_car", cv, "book_id=? and user_no=?", new String[] {
				book.getBookID(),PiaoshuApplication.getInstance().getUserInfo().getUserNo()});
	}
	
	public void modifySelectStatus(Book book) {
		ContentValues cv=new ContentValues();
		// Writes the opposite of the book's current selection: an unselected book is stored as 1
		// and a selected one as 0, so each call toggles the row.
		if(!book.isSelected()){
			cv.put("select_status", 1);
		}else{
			cv.put("select_status", 0);
		}
		db.update("buy_car", cv, "book_id=? and user_no=?", new String[]{book.getBookID(),PiaoshuApplication.getInstance().getUserInfo().getUserNo()});
	}
	
	/**
	 * Copies only the book's is_exsit_goods flag into the user's matching row; the count and other
	 * columns are left as they are.
	 */
	public void modifyIsExistGood(Book book) {
		ContentValues cv=new ContentValues();
		cv.put("is_exsit_goods", book.getIsExsitGoods());
		db.update("buy_car", cv, "book_id=? and user_no=?", new String[]{book.getBookID(),PiaoshuApplication.getInstance().getUserInfo().getUserNo()});
	}
}
