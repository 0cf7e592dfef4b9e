// Part of the in-process replacement for the cloud IM SDK and its server: see ECDevice.
package com.yuntongxun.ecsdk;

public class ECError {
	public int errorCode;

	public ECError(int errorCode) {
		this.errorCode = errorCode;
	}
}
