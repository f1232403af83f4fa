/*
 * Holds one Weibo comment, with its author nested as a WeiboUserbean.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 微博评论bean
 */
public class WeiComListBean {
	private String text;
	private String created_at;
	private WeiboUserbean user;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public WeiboUserbean getUser() {
		return user;
	}

	public void setUser(WeiboUserbean user) {
		this.user = user;
	}
}
