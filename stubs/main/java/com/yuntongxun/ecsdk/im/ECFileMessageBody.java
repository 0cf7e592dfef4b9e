// Part of the in-process replacement for the cloud IM SDK and its server: see ECDevice.
package com.yuntongxun.ecsdk.im;

public class ECFileMessageBody {
	private String fileName;
	private String localUrl;
	private String remoteUrl;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}
}
