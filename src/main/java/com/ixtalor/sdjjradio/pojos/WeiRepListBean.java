/*
 * Holds one Weibo repost; unlike WeiComListBean, the author's screen name and avatar address are
 * flat fields here, each with a getter and setter.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 微博转发bean
 */
public class WeiRepListBean {
	private String content;
	private String created_at;
	private String screen_name;
	private String profile_image_url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
}
