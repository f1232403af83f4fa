/*
 * Holds an error returned by the Weibo API; error can only be set.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 新浪微博接口返回的错误
 */
public class ErrorCodeBean {
	private String error;
	private String error_code;

	public void setError(String error) {
		this.error = error;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
}
