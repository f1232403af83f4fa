// Stand-in for the Weibo SDK's error of an API request (the message is the server's answer).
package com.weibo.net;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
