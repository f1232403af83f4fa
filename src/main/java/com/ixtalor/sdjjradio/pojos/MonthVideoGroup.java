/*
 * Holds the audio items of one month.
 */
package com.ixtalor.sdjjradio.pojos;

import java.util.List;

/**
 * 一个月份的音频组
 */
public class MonthVideoGroup {
	private List<AudioBean> audioList;

	/**
	 * List.get throws IndexOutOfBoundsException for a position outside the list and a
	 * NullPointerException if the list was never filled.
	 */
	public AudioBean getAudioBean(int childPosition) {
		return audioList.get(childPosition);
	}
}
