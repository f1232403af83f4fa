/*
 * Holds one home-page recommendation.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 首页推荐bean；recommendType：classic、bdream、lisbar、perradio、host
 */
public class MainRecomendPojo {
	/**
	 * One of classic, bdream, lisbar, perradio or host.
	 */
	private String recommendType;
	private String programName;
	private String programId;
	private String programImg;
	private String content;
	/**
	 * mark can only be set; the other fields are read-only.
	 */
	private String mark;

	public String getRecommendType() {
		return recommendType;
	}

	public String getProgramName() {
		return programName;
	}

	public String getProgramId() {
		return programId;
	}

	public String getProgramImg() {
		return programImg;
	}

	public String getContent() {
		return content;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
