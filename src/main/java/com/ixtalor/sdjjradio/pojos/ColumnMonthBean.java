/*
 * Holds one month label for a column's audio.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 栏目音频的月份bean
 */
public class ColumnMonthBean {
	private String month;

	public String getMonth() {
		return month;
	}
}
