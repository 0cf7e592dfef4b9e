// Part of the WeChat SDK stand-in (the WeChat app is a host program and a sign-in and pay service,
// not rebuilt here): see openapi/WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public final Bitmap image;

	public WXImageObject(Bitmap image) {
		this.image = image;
	}
}
