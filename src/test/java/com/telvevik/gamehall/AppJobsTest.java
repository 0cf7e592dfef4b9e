package com.telvevik.gamehall;

import static com.telvevik.host.HostRunner.run;
import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.WindowManager;

import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	@Test
	public void deviceInfo() throws Exception {
		assertEquals(Arrays.asList("sysVersionHandler " + Build.MODEL + " " + Build.MANUFACTURER + " " + Build.VERSION.RELEASE),
				run("getSysVersion"));
	}

	@Test
	public void appInfoFromManifest() throws Exception {
		assertEquals(Arrays.asList("appVersionHandler Game Hall 1 1.0"), run("getAppVersion"));
	}

	@Test
	public void batteryPercentFromBroadcast() throws Exception {
		assertEquals(Arrays.asList("getSysBattery 45"), run("battery 9 20", "getSysBattery"));
	}

	@Test
	public void statusBarShownAndHidden() throws Exception {
		run("showActivityStatusBar true");
		assertEquals(0, AppActivity.instance.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		run("showActivityStatusBar true", "showActivityStatusBar false");
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				AppActivity.instance.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void orientation() throws Exception {
		run("showActivityLandscape true");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, AppActivity.instance.getRequestedOrientation());
		run("showActivityLandscape false");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, AppActivity.instance.getRequestedOrientation());
	}

	@Test
	public void linkStartsAndReachesTheApp() throws Exception {
		assertEquals(Arrays.asList("urlSchemeHandler gamehall://room?id=1", "urlSchemeHandler gamehall://room?id=2"),
				run("link gamehall://room?id=1", "link gamehall://room?id=2"));
	}
}
