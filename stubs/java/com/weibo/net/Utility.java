// Stand-in for the Weibo SDK's Utility: URL-encodes parameters and keeps the authorization header of later requests.
package com.weibo.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utility {
	static Oauth2AccessTokenHeader authorization;

	public static void setAuthorization(Oauth2AccessTokenHeader header) {
		authorization = header;
	}

	public static String encodeUrl(WeiboParameters params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < params.keys.size(); i++) {
				if (i > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(params.keys.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(params.values.get(i), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
