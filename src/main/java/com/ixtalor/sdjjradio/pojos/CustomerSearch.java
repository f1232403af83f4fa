/*
 * Holds one hot search term; only content is readable.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 热门搜索词bean
 */
public class CustomerSearch {
	private String content;
	private String hotGrade;

	public String getContent() {
		return content;
	}
}
