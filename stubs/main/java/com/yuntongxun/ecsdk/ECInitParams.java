// Part of the in-process replacement for the cloud IM SDK and its server: see ECDevice.
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

public class ECInitParams {
	public enum LoginMode {
		FORCE_LOGIN
	}

	String userid;
	private String appKey;
	private String token;
	private LoginMode mode;

	public static ECInitParams createParams() {
		return new ECInitParams();
	}

	public void reset() {
		userid = appKey = token = null;
		mode = null;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setMode(LoginMode mode) {
		this.mode = mode;
	}

	public boolean validate() {
		return !TextUtils.isEmpty(userid) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(token) && mode != null;
	}
}
