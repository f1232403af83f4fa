/*
 * Pairs a works id with its support count; both are strings, so the count is neither parsed nor
 * bounded here.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 描　　述：作品投票参数
 */
public class HDVoteBean {
	private String supportNum;
	private String worksId;

	public String getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(String supportNum) {
		this.supportNum = supportNum;
	}

	public String getWorksId() {
		return worksId;
	}

	public void setWorksId(String worksId) {
		this.worksId = worksId;
	}

}
