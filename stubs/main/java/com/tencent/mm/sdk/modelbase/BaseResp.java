// Part of the WeChat SDK stand-in (the WeChat app is a host program and a sign-in and pay service,
// not rebuilt here): see openapi/WXAPIFactory.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
