// Stand-in for the Weibo SDK's OAuth2 header: "Authorization: OAuth2 <access token>".
package com.weibo.net;

public class Oauth2AccessTokenHeader {
	String getAuthorization(String accessToken) {
		return "OAuth2 " + accessToken;
	}
}
