/*
 * Holds the name and avatar address of a Weibo user.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 微博用户bean
 */
public class WeiboUserbean {
	private String name;
	private String profile_image_url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
}
