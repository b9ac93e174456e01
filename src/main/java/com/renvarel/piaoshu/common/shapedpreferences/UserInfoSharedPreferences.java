/*
 * Persists a UserInfo in one private SharedPreferences file, passing every value through
 * EncodeAndDecodeUtil: encodeChangeLength on write and decodeChangeLength on read. Fields are
 * stored under fixed key strings, and the same string serves as both the file name and the key for
 * the user number. Loading copies stored values onto the application-wide UserInfo from
 * PiaoshuApplication, while saving, clearing and the single-key methods edit the file through an
 * Editor finished with apply(). The bulk save and load must use the same key for a field, or that
 * field will not round-trip.
 */
package com.renvarel.piaoshu.common.shapedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.util.EncodeAndDecodeUtil;

public class UserInfoSharedPreferences {
	
	Context context;
	
	public UserInfoSharedPreferences(Context context) {
		this.context = context;
	}
	
	/**
	 * 从本地配置文件中获取用户实体对象
	 */
	public UserInfo getUserEntityFromLocalPreference() {
		// Fills in the shared application instance instead of a new object, so every holder of
		// that instance sees the loaded values, and fields not read here, such as hometown, keep
		// what they had.
		UserInfo user = PiaoshuApplication.getInstance().getUserInfo();
		SharedPreferences spfs = context.getSharedPreferences("21F76EoHv5tKWSMW", Context.MODE_PRIVATE);
		EncodeAndDecodeUtil util = new EncodeAndDecodeUtil();
		// Absent keys are read as an empty string, which is still passed through
		// decodeChangeLength.
		user.setPhoneNum(util.decodeChangeLength(spfs.getString("2ddDGJ4T1E", "")));
		user.setUserNo(util.decodeChangeLength(spfs.getString("21F76EoHv5tKWSMW", "")));
		user.setAppPwd(util.decodeChangeLength(spfs.getString("fjad5lkfjaa", "")));
		user.setUserAvatar(util.decodeChangeLength(spfs.getString("fg4dhfgj96r", "")));
		user.setLoginSn(util.decodeChangeLength(spfs.getString("rstGtZ1BjK", "")));
		user.setIsVerificated(util.decodeChangeLength(spfs.getString("s0GF8NNFYp", "")));
		user.setNickName(util.decodeChangeLength(spfs.getString("Z75eK3Adpm", "")));
		user.setGender(util.decodeChangeLength(spfs.getString("Pu0H5z3tkf", "")));
		user.setSchool(util.decodeChangeLength(spfs.getString("mDLoTeiZHz", "")));
		user.setSchoolNo(util.decodeChangeLength(spfs.getString("tHMqevmHrb", "")));
		user.setSchoolSn(util.decodeChangeLength(spfs.getString("jdkaHFDe25", "")));
		user.setInstituteSn(util.decodeChangeLength(spfs.getString("jd512FDe25", "")));
		user.setMajorSn(util.decodeChangeLength(spfs.getString("jdk3451125", "")));
		user.setInstitute(util.decodeChangeLength(spfs.getString("ikuoDLy5mD", "")));
		user.setMajor(util.decodeChangeLength(spfs.getString("ZOyHB23yWD", "")));
		user.setGrade(util.decodeChangeLength(spfs.getString("TQOOEmxgn7", "")));
		user.setUserClass(util.decodeChangeLength(spfs.getString("Tgfsgrgn7", "")));
		user.setMidschool(util.decodeChangeLength(spfs.getString("mDLoTdfsedrf", "")));
		user.setDormitory(util.decodeChangeLength(spfs.getString("eshfghyirt", "")));
		user.setProvince(util.decodeChangeLength(spfs.getString("Dgjq156jig", "")));
		user.setCity(util.decodeChangeLength(spfs.getString("f1a5a4DhEg86", "")));
		user.setSaId(util.decodeChangeLength(spfs.getString("faf6agg86ga", "")));
		
		user.setExsitBook(util.decodeChangeLength(spfs.getString("d5fGDEda8", "")));
		user.setExsitCurr(util.decodeChangeLength(spfs.getString("AGDAHF5AE", "")));
		user.setExsitScore(util.decodeChangeLength(spfs.getString("adsf5F4DF", "")));
		user.setExsitShare(util.decodeChangeLength(spfs.getString("grG5ggae9g", "")));
		user.setExsitClassBuy(util.decodeChangeLength(spfs.getString("grjkgae4g", "")));
		
		user.setUser_cash(util.decodeChangeLength(spfs.getString("gG2AGjgEiaJA", "")));
		user.setUser_currency(util.decodeChangeLength(spfs.getString("4DBD89glaJAGJ", "")));
		user.setUser_rank(util.decodeChangeLength(spfs.getString("ADaggAE3G", "")));
		return user;
	}
	
	/**
	 * Writes a subset of the keys the loader reads: the institute and major serial, class, middle
	 * school, dormitory and avatar keys are not written here, so they keep whatever value the file
	 * already holds.
	 */
	public boolean saveUserEntityToLocalPreference(UserInfo user) {
		EncodeAndDecodeUtil util = new EncodeAndDecodeUtil();
		SharedPreferences pref = context.getSharedPreferences("21F76EoHv5tKWSMW", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("2ddDGJ4T1E", util.encodeChangeLength(user.getPhoneNum()));
		editor.putString("rstGtZ1BjK", util.encodeChangeLength(user.getLoginSn()));
		editor.putString("fjad5lkfjaa", util.encodeChangeLength(user.getAppPwd()));
		editor.putString("s0GF8NNFYp", util.encodeChangeLength(user.getIsVerificated()));
		editor.putString("Z75eK3Adpm", util.encodeChangeLength(user.getNickName()));
		editor.putString("Pu0H5z3tkf", util.encodeChangeLength(user.getGender()));
		editor.putString("mDLoTeiZHz", util.encodeChangeLength(user.getSchool()));
		editor.putString("tHMqevmHrb", util.encodeChangeLength(user.getSchoolNo()));
		editor.putString("ikuoDLy5mD", util.encodeChangeLength(user.getInstitute()));
		editor.putString("jdkaHFDe25", util.encodeChangeLength(user.getSchoolSn()));
		editor.putString("ZOyHB23yWD", util.encodeChangeLength(user.getMajor()));
		editor.putString("TQOOEmxgn7", util.encodeChangeLength(user.getGrade()));
		editor.putString("f1a5a4DhEg86", util.encodeChangeLength(user.getCity()));
		editor.putString("Dgjq156jig", util.encodeChangeLength(user.getProvince()));
		editor.putString("faf6agg86ga", util.encodeChangeLength(user.getSaId()));
		editor.putString("21F76EoHv5tKWSMW", util.encodeChangeLength(user.getUserNo()));
		
		editor.putString("d5fGDEda8", util.encodeChangeLength(user.getExsitBook()));
		editor.putString("AGDAHF5AE", util.encodeChangeLength(user.getExsitCurr()));
		editor.putString("grG5ggae9g", util.encodeChangeLength(user.getExsitShare()));
		editor.putString("adsf5F4DF", util.encodeChangeLength(user.getExsitScore()));
		editor.putString("grjkgae4g", util.encodeChangeLength(user.getExsitClassBuy()));
		
		editor.putString("gG2AGjgEiaJA", util.encodeChangeLength(user.getUser_cash()));
		editor.putString("4DBD89glaJAGJ", util.encodeChangeLength(user.getUser_currency()));
		editor.putString("ADaggAE3G", util.encodeChangeLength(user.getUser_rank()));
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so the method returns true without knowing whether the write succeeded.
		editor.apply();
		return true;
	}
	
	public boolean clearUserEntityFromLocalPreference() {
		SharedPreferences pref = context.getSharedPreferences("21F76EoHv5tKWSMW", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Removes every key in this file, including those set through
		// putUserInfoToLocalPreference, not only the UserInfo fields.
		editor.clear();
		editor.apply();
		return true;
	}
	
	/**
	 * 保存用户信息到自己的偏好文件
	 */
	public void putUserInfoToLocalPreference(String key, String value){
		EncodeAndDecodeUtil util = new EncodeAndDecodeUtil();
		SharedPreferences pref = context.getSharedPreferences("21F76EoHv5tKWSMW", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, util.encodeChangeLength(value));
		editor.apply();
	}
	
	/**
	 * 从用户信息的偏好文件中获取相应属性值
	 */
	public String getUserInfoFromLocalPreference(String key, String returnVal){
		EncodeAndDecodeUtil util = new EncodeAndDecodeUtil();
		SharedPreferences preferences = context.getSharedPreferences("21F76EoHv5tKWSMW", Context.MODE_PRIVATE);
		// The caller's default also goes through decodeChangeLength, so when the key is absent the
		// result is decodeChangeLength(returnVal), not returnVal itself.
		String resultStr = preferences.getString(key, returnVal);
		return util.decodeChangeLength(resultStr);
	}
}
