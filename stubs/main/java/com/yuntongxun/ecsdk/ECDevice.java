// Replacement for the cloud IM SDK (com.yuntongxun.ecsdk) and its server, working in-process on this
// one device: login, rooms (ECGroupManager), voice messages and the microphone (ECChatManager).
// Only the members that the project calls; answers come back on the caller's thread.
package com.yuntongxun.ecsdk;

import android.content.Context;

public class ECDevice {
	public interface InitListener {
		void onInitialized();

		void onError(Exception exception);
	}

	public interface OnECDeviceConnectListener {
		void onConnect();

		void onDisconnect(ECError error);

		void onConnectState(ECConnectState state, ECError error);
	}

	public interface OnLogoutListener {
		void onLogout();
	}

	public enum ECConnectState {
		CONNECTING, CONNECT_SUCCESS
	}

	public enum NotifyMode {
		NOT_NOTIFY
	}

	private static boolean initialized;
	private static OnECDeviceConnectListener connectListener;
	static OnChatReceiveListener receiveListener;
	/** The logged-in user, null when logged out. */
	static String user;
	private static final ECChatManager chatManager = new ECChatManager();
	private static final ECGroupManager groupManager = new ECGroupManager();

	public static boolean isInitialized() {
		return initialized;
	}

	public static void initial(Context context, InitListener listener) {
		initialized = true;
		listener.onInitialized();
	}

	public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
		receiveListener = listener;
	}

	public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
		connectListener = listener;
	}

	public static void login(ECInitParams params) {
		connectListener.onConnectState(ECConnectState.CONNECTING, new ECError(200));
		user = params.userid;
		connectListener.onConnectState(ECConnectState.CONNECT_SUCCESS, new ECError(200));
	}

	public static void logout(NotifyMode mode, OnLogoutListener listener) {
		user = null;
		listener.onLogout();
	}

	public static ECChatManager getECChatManager() {
		return user == null ? null : chatManager;
	}

	public static ECGroupManager getECGroupManager() {
		return user == null ? null : groupManager;
	}
}
