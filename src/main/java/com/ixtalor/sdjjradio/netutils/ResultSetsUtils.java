/*
 * Holds one parsed server response: a status code with its message, a total count, a platform
 * record id and the list of mapped records. HandXml reads attrStrings to pick which fields to fill
 * and writes the other values through the setters. Setting the result code, in the constructor or
 * through setResult, also overwrites the message with the text mapped to that code.
 */
package com.ixtalor.sdjjradio.netutils;

import java.util.ArrayList;
import java.util.List;

public class ResultSetsUtils<T> {

	public static final int NET_ERROR = 800;
	public static final String NET_ERROR_PROMPT = "网络异常";

	public static final int SUCCESS = 100;
	public static final int FAILURE = 200;
	public static final String SUCCESS_TIP = "成功！";
	public static final String COMMON_TIP = " ";
	public static final int REPEAT_LOGIN = 300;
	public static final String REPEAT_PROMPT = "您的账号正被他人使用，您被迫下线";
	public static final int SESSION_OUT = 400;
	public static final String SESSION_PROMPT = "您的账号已经过期，请重新登录";
	public static final int VERSION_LOW = 500;
	public static final String VERSION_PROMPT = "您的版本过低，请更新后使用";
	private String virtualId="";
	/**
	 * The two arrays pair by index: "&" becomes "&amp;" and "<" becomes "&lt;".
	 */
	public final String[] oldReplaces = { "&", "<" };
	public final String[] newReplaces = { "&amp;", "&lt;" };

	private String[] attrStrings;

	public ResultSetsUtils() {
	}

	public ResultSetsUtils(int result) {
		super();
		this.result = result;
		setMessageafterSetResult();
	}

	/**
	 * Codes without an entry, such as 600, get the message "未知".
	 */
	private void setMessageafterSetResult() {
		if (result == SUCCESS) {
			setMessage(SUCCESS_TIP);
		} else if (result == FAILURE) {
			setMessage(COMMON_TIP);
		} else if (result == NET_ERROR) {
			setMessage(NET_ERROR_PROMPT);
		} else if (result == REPEAT_LOGIN) {
			setMessage(REPEAT_PROMPT);
		} else if (result == SESSION_OUT) {
			setMessage(SESSION_PROMPT);
		} else if (result == VERSION_LOW) {
			setMessage(VERSION_PROMPT);
		} else {
			setMessage("未知");
		}
	}
	
	public String getVirtualId() {
		return virtualId;
	}

	public void setVirtualId(String virtualId) {
		this.virtualId = virtualId;
	}
	

	public String[] getAttrStrings() {
		return attrStrings;
	}

	public void setAttrStrings(String[] attrStrings) {
		this.attrStrings = attrStrings;
	}

	private int totalCount;
	private int platformRecordId;

	/**
	 * Defaults to a single space until a code or message is set.
	 */
	private String message = COMMON_TIP;

	/**
	 * Starts as FAILURE, so a response with no <code> reads as failed.
	 */
	private int result = FAILURE;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * HandXml appends records to the list returned by getResultSet, so replacing it through
	 * setResultSet also changes where later records go.
	 */
	private List<T> resultSet = new ArrayList<T>();

	public String getMessage() {
		return message;
	}

	public int getResult() {
		return result;
	}

	/**
	 * Order matters. A server <message> parsed before <code> is replaced by the code's text, while
	 * one parsed after <code> is kept.
	 */
	public void setResult(int result) {
		this.result = result;
		setMessageafterSetResult();
	}

	public int getPlatformRecordId() {
		return platformRecordId;
	}

	public void setPlatformRecordId(int platformRecordId) {
		this.platformRecordId = platformRecordId;
	}

	public List<T> getResultSet() {
		return resultSet;
	}

	public void setResultSet(List<T> resultSet) {
		this.resultSet = resultSet;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
