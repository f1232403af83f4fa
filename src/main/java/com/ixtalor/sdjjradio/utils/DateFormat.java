/*
 * Maps the English month abbreviations found in Weibo timestamps to two-digit month numbers,
 * filled once when the class loads.
 */
package com.ixtalor.sdjjradio.utils;

import java.util.HashMap;
import java.util.Map;

public class DateFormat {
	/** 微博时间中的英文月份缩写对应的月份 */
	public static Map<String, String> DateMonth = new HashMap<String, String>();
	static {
		String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		for (int i = 0; i < months.length; i++) {
			// Index 0 ("Jan") gives "01", and index 9 ("Oct") gives "10" without padding.
			DateMonth.put(months[i], (i < 9 ? "0" : "") + (i + 1));
		}
	}
}
