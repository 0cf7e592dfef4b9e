// Part of the in-process replacement for the cloud IM SDK and its server: see ECDevice. Sends and
// downloads voice messages through the server's folder, and stands in for the microphone, which
// records silent AMR-NB frames (13 bytes each, 50 a second of main-looper time: 650 bytes a second).
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ECChatManager {
	public interface OnSendMessageListener {
		void onSendMessageComplete(ECError error, ECMessage message);

		void onProgress(String msgId, int totalByte, int progressByte);
	}

	public interface OnDownloadMessageListener {
		void onDownloadMessageComplete(ECError error, ECMessage message);

		void onProgress(String msgId, int totalByte, int progressByte);
	}

	public interface OnRecordTimeoutListener {
		void onRecordingTimeOut(long duration);

		void onRecordingAmplitude(double amplitude);
	}

	public interface OnStopVoiceRecordingListener {
		void onRecordingComplete();
	}

	private static final int FILE_NOT_FOUND = 404;
	private static final File SERVER_FOLDER = new File(System.getProperty("java.io.tmpdir"), "ecserver-" + System.nanoTime());
	private static int lastMessageId;

	private static final long FRAME_MS = 20;
	private static final long AMPLITUDE_MS = 100;
	private static final long MAX_RECORD_MS = 60 * 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OutputStream recording;
	private long recordStart;
	private OnRecordTimeoutListener recordListener;

	private final Runnable amplitude = new Runnable() {
		public void run() {
			recordListener.onRecordingAmplitude(0);
			handler.postDelayed(this, AMPLITUDE_MS);
		}
	};

	private final Runnable timeout = new Runnable() {
		public void run() {
			recordListener.onRecordingTimeOut(finishRecording());
		}
	};

	public void startVoiceRecording(ECVoiceMessageBody body, OnRecordTimeoutListener listener) throws IOException {
		finishRecording();
		recording = new FileOutputStream(body.getLocalUrl());
		recording.write("#!AMR\n".getBytes("US-ASCII"));
		recordStart = SystemClock.uptimeMillis();
		recordListener = listener;
		handler.postDelayed(amplitude, AMPLITUDE_MS);
		handler.postDelayed(timeout, MAX_RECORD_MS);
	}

	public void stopVoiceRecording(OnStopVoiceRecordingListener listener) {
		finishRecording();
		listener.onRecordingComplete();
	}

	/** Writes a silent frame for each 20 ms recorded and closes the file; gives the recorded time in ms. */
	private long finishRecording() {
		handler.removeCallbacks(amplitude);
		handler.removeCallbacks(timeout);
		if (recording == null) {
			return 0;
		}
		long recorded = Math.min(SystemClock.uptimeMillis() - recordStart, MAX_RECORD_MS);
		byte[] frame = new byte[13];
		frame[0] = 0x04; // frame type 0 (4.75 kbit/s), quality bit set
		try {
			for (long i = 0; i < recorded / FRAME_MS; i++) {
				recording.write(frame);
			}
			recording.close();
		} catch (IOException e) {
			recorded = 0;
		}
		recording = null;
		return recorded;
	}

	public void sendMessage(ECMessage message, OnSendMessageListener listener) {
		ECFileMessageBody body = message.getBody();
		String msgId = String.valueOf(++lastMessageId);
		File stored = new File(SERVER_FOLDER, msgId + ".amr");
		ECError error = new ECError(ECGroupManager.NOT_MEMBER);
		if (ECGroupManager.isMember(message.to)) {
			SERVER_FOLDER.mkdirs();
			error = copy(new File(body.getLocalUrl()), stored);
		}
		// A failed send hands the message back with the server's error code.
		if (error.errorCode != 200) {
			listener.onSendMessageComplete(error, message);
			return;
		}
		message.msgId = msgId;
		body.setRemoteUrl(stored.toURI().toString());
		listener.onSendMessageComplete(error, message);

		// The server hands a copy to each logged-in member of the room: here the one device.
		ECMessage copy = ECMessage.createECMessage(ECMessage.Type.VOICE);
		copy.msgId = msgId;
		copy.setFrom(message.getForm());
		copy.setTo(message.to);
		ECVoiceMessageBody copyBody = new ECVoiceMessageBody(null, 0);
		copyBody.setRemoteUrl(body.getRemoteUrl());
		copy.setBody(copyBody);
		if (ECDevice.receiveListener != null) {
			ECDevice.receiveListener.OnReceivedMessage(copy);
		}
	}

	public void downloadMediaMessage(ECMessage message, OnDownloadMessageListener listener) {
		ECFileMessageBody body = message.getBody();
		listener.onDownloadMessageComplete(copy(new File(URI.create(body.getRemoteUrl())), new File(body.getLocalUrl())), message);
	}

	private static ECError copy(File from, File to) {
		try {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return new ECError(200);
		} catch (IOException e) {
			return new ECError(FILE_NOT_FOUND);
		}
	}
}
