// Part of the in-process replacement for the cloud IM SDK and its server: see ECDevice.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;

public class ECMessage {
	public enum Type {
		VOICE
	}

	public enum Direction {
		SEND
	}

	private final Type type;
	String msgId;
	private String from;
	String to;
	private String sessionId;
	private long msgTime;
	private Direction direction;
	private ECFileMessageBody body;

	private ECMessage(Type type) {
		this.type = type;
	}

	public static ECMessage createECMessage(Type type) {
		return new ECMessage(type);
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getForm() {
		return from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public void setBody(ECFileMessageBody body) {
		this.body = body;
	}

	public ECFileMessageBody getBody() {
		return body;
	}
}
