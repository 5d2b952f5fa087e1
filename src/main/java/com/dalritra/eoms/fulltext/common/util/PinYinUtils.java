/*
 * Converts text with pinyin4j into lowercase toneless pinyin, one syllable for each Chinese
 * character. The whole text is rejected as soon as a non-whitespace character has no reading.
 */
package com.dalritra.eoms.fulltext.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinYinUtils {

	/**
	 * @return 小写、无声调、音节相连的拼音，如"测试"为"ceshi"；空白被跳过，其他不能转换的字符使结果为null
	 */
	public static String getPinYin(String text) {
		if (text == null) {
			return null;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, so 绿 gives lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder pinyin = new StringBuilder();
		try {
			for (char ch : text.toCharArray()) {
				if (Character.isWhitespace(ch)) {
					continue;
				}
				String[] syllables = PinyinHelper.toHanyuPinyinStringArray(ch, format);
				// Latin letters and digits have no reading either, so "A测" yields null.
				if (syllables == null || syllables.length == 0) {
					return null;
				}
				// Only the first listed reading of a character with several readings is kept.
				pinyin.append(syllables[0]);
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			return null;
		}
		return pinyin.toString();
	}
}
