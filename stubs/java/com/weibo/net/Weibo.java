// Stand-in for the Weibo SDK's Weibo: the API addresses, the app key and the signed-in user's access token.
package com.weibo.net;

public class Weibo {
	public static String SERVER = "https://api.weibo.com/2/";
	public static String URL_OAUTH2_ACCESS_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";
	private static final Weibo INSTANCE = new Weibo();
	private String accessToken;

	public static Weibo getInstance() {
		return INSTANCE;
	}

	public static String getAppKey() {
		return "";
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
