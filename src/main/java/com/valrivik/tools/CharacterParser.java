package com.valrivik.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into pinyin, used to give each brand its sort letter.
 */
public class CharacterParser {

	private HanyuPinyinOutputFormat format;

	public CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as "v", so 绿 gives "lv", not "lü".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Pinyin of the text, lower case without tones, one syllable per Chinese character (the first
	 * reading of a character that has several). Other characters are kept as they are.
	 */
	public String getSelling(String chinese) {
		StringBuilder buffer = new StringBuilder();
		// chinese must not be null; an empty text gives an empty result.
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			String[] pinyin = null;
			try {
				// pinyin4j gives null for a character with no pinyin, such as a digit or Latin
				// letter, which is then kept as it is.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// Not thrown for the format set in the constructor.
			}
			if (pinyin != null && pinyin.length > 0) {
				buffer.append(pinyin[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
