/*
 * Holds a TV live recommendation mark, which can only be set.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 电视直播推荐bean
 */
public class LiveVideo {
	private String mark;

	public void setMark(String mark) {
		this.mark = mark;
	}
}
