/*
 * Tests the device-facing SDKUtil calls through HostRunner.run. Each run starts a new AppActivity,
 * plays the given lines in order and returns the callback lines it collects. The tests cover
 * system and app info, battery level, status bar and orientation, links, contacts, and photos from
 * the camera and gallery.
 */
package com.telvevik.gamehall;

import static com.telvevik.host.HostRunner.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.WindowManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;

import org.cocos2dx.lua.AppActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	/**
	 * The opening part shared by every contacts answer; each test adds the State and the contact
	 * list.
	 */
	private static final String CONTACTS = "phoneContactHandler {\"Version\":1,\"State\":";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void deviceInfo() throws Exception {
		// Model, manufacturer and release version come back space-separated in a single callback
		// line.
		assertEquals(Arrays.asList("sysVersionHandler " + Build.MODEL + " " + Build.MANUFACTURER + " " + Build.VERSION.RELEASE),
				run("getSysVersion"));
	}

	@Test
	public void appInfoFromManifest() throws Exception {
		assertEquals(Arrays.asList("appVersionHandler Game Hall 1 1.0"), run("getAppVersion"));
	}

	@Test
	public void batteryPercentFromBroadcast() throws Exception {
		// HostRunner broadcasts level 9 of scale 20, and 9 / 20 = 45 percent; getSysBattery
		// appears as a line because it returns a value, which HostRunner records.
		assertEquals(Arrays.asList("getSysBattery 45"), run("battery 9 20", "getSysBattery"));
	}

	@Test
	public void statusBarShownAndHidden() throws Exception {
		run("showActivityStatusBar true");
		// Each run builds a new activity, and instance follows it because onCreate reassigns it.
		assertEquals(0, AppActivity.instance.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Showing and then hiding in one run checks that the flag is set again after being
		// cleared.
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
		// The first link comes before any other line, so it starts the app and arrives through
		// onCreate; the second reaches the running activity through onNewIntent.
		assertEquals(Arrays.asList("urlSchemeHandler gamehall://room?id=1", "urlSchemeHandler gamehall://room?id=2"),
				run("link gamehall://room?id=1", "link gamehall://room?id=2"));
	}

	@Test
	public void contactsThatHaveANumber() throws Exception {
		// Bob's number is empty, so he is left out; IDs 1 and 3 remain because the host provider
		// numbers rows from 1 in the order they were added.
		assertEquals(Arrays.asList(CONTACTS + "\"Success\",\"Contacts\":[{\"contactID\":1,\"contactName\":\"Alice\",\"phoneNumber\":\"13800000001\"},"
				+ "{\"contactID\":3,\"contactName\":\"Carol Li\",\"phoneNumber\":\"13800000003\"}]}"),
				run("contact Alice 13800000001", "contact Bob \"\"", "contact \"Carol Li\" 13800000003",
						"grant READ_CONTACTS WRITE_CONTACTS", "getPhoneContact"));
	}

	@Test
	public void contactsDenied() throws Exception {
		// With WRITE_CONTACTS not granted, the permission dialog is answered as cancelled, and the
		// state is ContactPermission with an empty list even though a contact exists.
		assertEquals(Arrays.asList(CONTACTS + "\"ContactPermission\",\"Contacts\":[]}"),
				run("contact Alice 13800000001", "grant READ_CONTACTS", "getPhoneContact"));
	}

	private void photoSavedOrCancelled(String open) throws Exception {
		File photo = folder.newFile("photo.png");
		// A 40 by 30 image; its width is checked again after the JPEG round trip.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
		File saved = new File(folder.getRoot(), "saved.jpg");
		// The photo line sets the next camera or gallery answer, which HostRunner uses up once it
		// answers.
		assertEquals(Arrays.asList("photoHandler true"), run("photo " + photo, open + " " + saved));
		assertEquals(40, ImageIO.read(saved).getWidth());
		File cancelled = new File(folder.getRoot(), "cancelled.jpg");
		// With no photo set, HostRunner answers RESULT_CANCELED with no data, so no file is
		// opened.
		assertEquals(Arrays.asList("photoHandler false"), run(open + " " + cancelled));
		assertFalse(cancelled.exists());
	}

	@Test
	public void cameraPhoto() throws Exception {
		photoSavedOrCancelled("openCamera");
	}

	@Test
	public void galleryPhoto() throws Exception {
		photoSavedOrCancelled("openLibrary");
	}
}
