// Part of the in-process replacement for the cloud IM SDK and its server: see ECDevice.
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECVoiceMessageBody extends ECFileMessageBody {
	private int duration;

	/** file: where the voice is recorded, or null for a message that is still to be downloaded. */
	public ECVoiceMessageBody(File file, int duration) {
		if (file != null) {
			setLocalUrl(file.getAbsolutePath());
		}
		this.duration = duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
