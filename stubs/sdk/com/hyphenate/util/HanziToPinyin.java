// Stand-in for the Hyphenate chat SDK 3.x (the SDK can't be had here): Chinese characters to upper-case pinyin, by the platform's ICU transliterator.
package com.hyphenate.util;

import java.util.ArrayList;

import android.icu.text.Transliterator;

public class HanziToPinyin {
	private static final HanziToPinyin instance = new HanziToPinyin();
	private Transliterator toLatin;

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;

		Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	/** Each Han character is one PINYIN token; runs of Latin-1 characters make one LATIN token; spaces split. */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length();) {
			int cp = input.codePointAt(i);
			String ch = new String(Character.toChars(cp));
			i += Character.charCount(cp);
			if (cp < 256 && !Character.isWhitespace(cp)) {
				latin.append(ch);
				continue;
			}
			addLatin(tokens, latin);
			if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
				tokens.add(new Token(Token.PINYIN, ch, pinyin(ch)));
			} else if (!Character.isWhitespace(cp)) {
				tokens.add(new Token(Token.UNKNOWN, ch, ch));
			}
		}
		addLatin(tokens, latin);
		return tokens;
	}

	private static void addLatin(ArrayList<Token> tokens, StringBuilder latin) {
		if (latin.length() > 0) {
			tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
			latin.setLength(0);
		}
	}

	private synchronized String pinyin(String ch) {
		if (toLatin == null) {
			toLatin = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Any-Upper");
		}
		return toLatin.transliterate(ch).trim();
	}
}
