/*
 * Holds the name, address and image of one new-media community link.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 新媒体社区链接bean
 */
public class WapMenu {
	private String websitName;
	private String websitUrl;
	private String img;

	public String getWebsitName() {
		return websitName;
	}

	public String getWebsitUrl() {
		return websitUrl;
	}

	public String getImg() {
		return img;
	}
}
