/*
 * Holds version and launch-ad data from the install-record call; advertisementID is an int and
 * reads 0 when unset.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 安装记录接口返回的版本和启动广告信息
 */
public class InstallRecords {
	private String appName;
	private String appDescription;
	private String appUrl;
	private String verCode;
	private String verAction;
	private int advertisementID;
	private String advertisementUrl;

	public String getAppDescription() {
		return appDescription;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public String getVerCode() {
		return verCode;
	}

	public int getAdvertisementID() {
		return advertisementID;
	}

	public String getAdvertisementUrl() {
		return advertisementUrl;
	}
}
