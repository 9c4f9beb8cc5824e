/*
 * Converts Chinese text to toneless lowercase pinyin, either as full syllables or as initials
 * only, using pinyin4j. Characters outside the handled range are copied through unchanged.
 */
package com.dralabex.DralaBexTongXing.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

	/***
	 * 获取中文拼音
	 */
	public static String getPingYin(String cn){

		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		// With WITH_V, the ü vowel is written as v, e.g. 女 gives "nv".
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		// Only this method trims the input; getFirstSpell does not.
		char[] input = cn.trim().toCharArray();
		String pingyin = "";

		try {
			for (char curchar : input) {
				// Only characters in the basic CJK range U+4E00 to U+9FA5 are converted. For
				// characters with several readings, the first is taken, e.g. "张三a" gives
				// "zhangsana".
				if (java.lang.Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
					//如果字符是中文,则将中文转为汉语拼音
					String[] pingyingArray = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
					pingyin += pingyingArray[0];
				}else {
					//如果字符不是中文,则不转换
					pingyin += java.lang.Character.toString(curchar);
				}
			}

		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}

		return pingyin;
	}

	/***
	 * 获取中文首字母
	 */
	public static String getFirstSpell(String str) {
		StringBuffer pybf = new StringBuffer();
		char[] arr = str.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char curchar : arr) {
			// Anything above code 128 is looked up. A null result, as for non-Chinese symbols,
			// appends nothing.
			if (curchar > 128) {
				try {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, defaultFormat);
					if (temp != null) {
						pybf.append(temp[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(curchar);
			}
		}
		// Non-word characters are removed after joining, e.g. "张三 Li" becomes "zs Li" and then
		// "zsLi".
		return pybf.toString().replaceAll("\\W", "").trim();
	}
}
