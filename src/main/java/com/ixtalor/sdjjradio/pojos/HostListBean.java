/*
 * Holds one presenter's listing details as strings behind plain accessors, with an end marker that
 * defaults to text.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 描　　述：主持人列表bean
 */
public class HostListBean {
	private String presenterID;
	private String presenterName;
	private String presenterImage; 
	private String weiboAccount;
	/**
	 * followersCount is text, not a number, so sorting or adding counts needs parsing by the
	 * caller.
	 */
	private String followersCount;
	/**
	 * columNameList holds the column names in one string; nothing here splits it or defines a
	 * separator.
	 */
	private String columNameList;
	private String lastWeibo;
	/**
	 * Starts as the string "false", so getEnd never returns null unless setEnd(null) is called;
	 * compare it as text.
	 */
	private String end="false";

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getPresenterID() {
		return presenterID;
	}

	public void setPresenterID(String presenterID) {
		this.presenterID = presenterID;
	}

	public String getPresenterName() {
		return presenterName;
	}

	public void setPresenterName(String presenterName) {
		this.presenterName = presenterName;
	}

	public String getPresenterImage() {
		return presenterImage;
	}

	public void setPresenterImage(String presenterImage) {
		this.presenterImage = presenterImage;
	}

	public String getWeiboAccount() {
		return weiboAccount;
	}

	public void setWeiboAccount(String weiboAccount) {
		this.weiboAccount = weiboAccount;
	}

	public String getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(String followersCount) {
		this.followersCount = followersCount;
	}

	public String getColumNameList() {
		return columNameList;
	}

	public void setColumNameList(String columNameList) {
		this.columNameList = columNameList;
	}

	public String getLastWeibo() {
		return lastWeibo;
	}

	public void setLastWeibo(String lastWeibo) {
		this.lastWeibo = lastWeibo;
	}

}
