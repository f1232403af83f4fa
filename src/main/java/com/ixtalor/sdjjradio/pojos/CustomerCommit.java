/*
 * Holds one comment on a work; only name, time and content are readable from this class.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 作品评论bean；programType、programId 是评论缓存表的列
 */
public class CustomerCommit {
	private String customerCommitId;
	private String customerName;
	private String gradeName;
	private String createTime;
	private String content;
	private String sex;
	private String customerId;
	private String type;
	private String programType;
	private String programId;

	public String getCustomerName() {
		return customerName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}
}
