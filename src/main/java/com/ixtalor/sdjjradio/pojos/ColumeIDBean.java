/*
 * Read-only holder of column details; columnID and host have no getter in this class, and isMonth
 * is text rather than a boolean.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 栏目详情bean
 */
public class ColumeIDBean {
	private String columnID;
	private String columnName;
	private String playTime;
	private String weiboAccount;
	private String imgURL;
	private String isMonth;
	private String description;
	private String host;
	private String host_url;

	public String getColumnName() {
		return columnName;
	}

	public String getPlayTime() {
		return playTime;
	}

	public String getWeiboAccount() {
		return weiboAccount;
	}

	public String getImgURL() {
		return imgURL;
	}

	public String getIsMonth() {
		return isMonth;
	}

	public String getDescription() {
		return description;
	}

	public String getHost_url() {
		return host_url;
	}
}
