/*
 * Wraps a single string, the works address, behind a getter and setter.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 描　　述：活动作品的视频地址
 */
public class HDURLBean {
	private String worksUrl;

	public String getWorksUrl() {
		return worksUrl;
	}

	public void setWorksUrl(String worksUrl) {
		this.worksUrl = worksUrl;
	}

}
