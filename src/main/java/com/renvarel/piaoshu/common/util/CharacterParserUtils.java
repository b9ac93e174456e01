/*
 * Converts Chinese text to lowercase, tone-free pinyin through pinyin4j, one character at a time.
 * It uses a single shared instance whose output format is fixed in the constructor. A character
 * with no reading in pinyin4j passes through unchanged, and a character with several readings uses
 * only the first.
 */
package com.renvarel.piaoshu.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音
 */
public class CharacterParserUtils {

	private static CharacterParserUtils characterParser = new CharacterParserUtils();

	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParserUtils() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParserUtils getInstance() {
		return characterParser;
	}

	/**
	 * 整句转为拼音，非汉字原样保留
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		// "中a" gives "zhonga": the Chinese character becomes its pinyin and the letter is kept as
		// it is.
		for (char c : chs.toCharArray()) {
			buffer.append(pinyin(c));
		}
		return buffer.toString();
	}

	/**
	 * 每个字拼音的首字母（大写）
	 */
	public String getUpCaseAcronym(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String py = pinyin(c);
			if (py.length() > 0) {
				buffer.append(py.charAt(0));
			}
		}
		// "中国" gives "ZG"; a non-Chinese character contributes itself, so "a中" gives "AZ".
		return buffer.toString().toUpperCase();
	}

	private String pinyin(char c) {
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (py != null && py.length > 0) {
				return py[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when pinyin4j has no reading or throws, so the result always has at least one
		// character.
		return String.valueOf(c);
	}
}
