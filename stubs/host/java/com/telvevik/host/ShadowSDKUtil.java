// Lua side stand-in (the cocos2d-x engine and its Lua scripts are not in this project): implements
// SDKUtil's native callbacks, printing and recording each as "name arg1 arg2 ...".
package com.telvevik.host;

import com.telvevik.utils.SDKUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SDKUtil.class)
public class ShadowSDKUtil {
	/** Every callback line so far; the callbacks may come from other threads. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void record(Object... parts) {
		StringBuilder line = new StringBuilder();
		for (Object part : parts) {
			line.append(line.length() > 0 ? " " : "").append(part);
		}
		calls.add(line.toString());
		System.out.println(line);
	}

	@Implementation
	public static void sysVersionHandler(String model, String name, String sysVersion) {
		record("sysVersionHandler", model, name, sysVersion);
	}

	@Implementation
	public static void appVersionHandler(String model, String name, String version) {
		record("appVersionHandler", model, name, version);
	}

	@Implementation
	public static void alipayHandler(String event) {
		record("alipayHandler", event);
	}

	@Implementation
	public static void weixinHandler(String result) {
		record("weixinHandler", result);
	}

	@Implementation
	public static void phoneContactHandler(String result) {
		record("phoneContactHandler", result);
	}

	@Implementation
	public static void amplitudeHandler(int result) {
		record("amplitudeHandler", result);
	}

	@Implementation
	public static void photoHandler(boolean result) {
		record("photoHandler", result);
	}

	@Implementation
	public static void urlSchemeHandler(String result) {
		record("urlSchemeHandler", result);
	}

	@Implementation
	public static void voiceEventHandler(String result) {
		record("voiceEventHandler", result);
	}

	@Implementation
	public static void voiceLoginHandler(boolean result) {
		record("voiceLoginHandler", result);
	}
}
