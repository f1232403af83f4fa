// Stand-in for the WeChat SDK's request base class.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;

	public abstract boolean checkArgs();
}
