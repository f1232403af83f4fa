/*
 * Holds user account and Weibo-binding data.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 用户bean；customerId 是注册接口返回的节点，customerID 是登录后使用的用户ID
 */
public class Customer {
	/**
	 * customerID and customerId differ only in letter case and are separate fields. customerID has
	 * a getter and setter, while customerId is read-only here.
	 */
	private String customerID;
	private String customerId;
	/**
	 * accessToken, weiboShareId and uid can be set after loading, while grade, score, name and the
	 * bound-Weibo count are read-only.
	 */
	private String accessToken;
	private String weiboShareId;
	private String uid;
	private String gradeImg;
	private String score;
	private String customerName;
	private String sinaWeiboNum;	// 绑定的新浪微博数

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getWeiboShareId() {
		return weiboShareId;
	}

	public void setWeiboShareId(String weiboShareId) {
		this.weiboShareId = weiboShareId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGradeImg() {
		return gradeImg;
	}

	public String getScore() {
		return score;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getSinaWeiboNum() {
		return sinaWeiboNum;
	}
}
