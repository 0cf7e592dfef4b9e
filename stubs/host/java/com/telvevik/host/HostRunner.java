// Host runner: stands in for the Lua scripts and the rest of the phone. Under Robolectric it starts
// AppActivity, then plays the lines of the file named by -Dlines one at a time (see example.lines):
// an SDKUtil call with its arguments ("voiceLogin alice"; "" is an empty argument), or the phone's
// part: wait MS, grant PERMISSION..., battery LEVEL SCALE, contact NAME NUMBER, photo FILE (the next
// camera or gallery answer; none = cancel), link URL. After each line it answers what the app asked
// of others (permissions not granted are denied, camera and gallery, the WeChat app) and prints
// each callback as it arrives.
package com.telvevik.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.telvevik.utils.SDKUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HostRunner {
	private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");
	/** How long the speaker takes to play any voice file. */
	public static final int PLAY_MS = 1000;

	private static ActivityController<AppActivity> app;
	private static File photo;
	/** The phone's contacts: name and number. */
	private static final List<String[]> contacts = new ArrayList<String[]>();

	@Test
	public void start() throws Exception {
		run(Files.readAllLines(Paths.get(System.getProperty("lines"))).toArray(new String[0]));
	}

	/** Plays the lines on a newly started app; gives the callback lines (and return values). */
	public static List<String> run(String... lines) throws Exception {
		ShadowSDKUtil.calls.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(PLAY_MS, 0));
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		contacts.clear();
		app = null;
		photo = null;
		for (String line : lines) {
			List<String> words = new ArrayList<String>();
			Matcher matcher = WORD.matcher(line);
			while (matcher.find()) {
				words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
			}
			if (words.isEmpty() || words.get(0).startsWith("#")) {
				continue;
			}
			if (app == null && !words.get(0).equals("link")) {
				app = Robolectric.buildActivity(AppActivity.class).setup();
			}
			step(words.get(0), words.subList(1, words.size()));
			answer();
		}
		return new ArrayList<String>(ShadowSDKUtil.calls);
	}

	private static void step(String name, List<String> args) throws Exception {
		Application phone = RuntimeEnvironment.getApplication();
		switch (name) {
			case "wait":
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(args.get(0))));
				return;
			case "grant":
				for (String permission : args) {
					shadowOf(phone).grantPermissions(permission.contains(".") ? permission : "android.permission." + permission);
				}
				return;
			case "battery":
				phone.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
						.putExtra("level", Integer.parseInt(args.get(0))).putExtra("scale", Integer.parseInt(args.get(1))));
				return;
			case "contact":
				contacts.add(new String[] {args.get(0), args.get(1)});
				return;
			case "photo":
				photo = new File(args.get(0));
				return;
			case "link":
				Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(args.get(0)));
				if (app == null) {
					app = Robolectric.buildActivity(AppActivity.class, view).setup();
				} else {
					app.newIntent(view);
				}
				return;
			default:
		}
		for (Method method : SDKUtil.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(name) && types.length == args.size() && Modifier.isStatic(method.getModifiers())) {
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String arg = args.get(i);
					values[i] = types[i] == int.class ? Integer.valueOf(arg) : types[i] == boolean.class ? Boolean.valueOf(arg) : arg;
				}
				Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
				Object result = method.invoke(null, values);
				// Wait for the threads that the call started (the Alipay payment).
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (!before.contains(thread) && !thread.isDaemon()) {
						thread.join(5000);
					}
				}
				if (method.getReturnType() != void.class) {
					ShadowSDKUtil.record(name, result);
				}
				return;
			}
		}
		throw new IllegalArgumentException("No such line: " + name + " " + args);
	}

	/** Answers what the app asked of the phone and of other apps. */
	private static void answer() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		AppActivity activity = app.get();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult started;
		while ((started = shadow.getNextStartedActivityForResult()) != null) {
			// The permission dialog is cancelled (denied); the camera and the gallery answer with the photo.
			String action = started.intent.getAction();
			Intent data = photo == null ? null
					: MediaStore.ACTION_IMAGE_CAPTURE.equals(action) ? new Intent().putExtra("data", BitmapFactory.decodeFile(photo.getPath()))
					: Intent.ACTION_PICK.equals(action) ? new Intent().setData(Uri.fromFile(photo)) : null;
			photo = data == null ? photo : null;
			shadow.receiveResult(started.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
		}
		Intent reply = WXAPIFactory.answer(activity);
		if (reply != null) {
			Robolectric.buildActivity(Class.forName(reply.getComponent().getClassName()).asSubclass(Activity.class), reply).setup();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's contacts provider: each contact's phone row. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < contacts.size(); i++) {
				MatrixCursor.RowBuilder row = cursor.newRow();
				row.add(Phone.DISPLAY_NAME, contacts.get(i)[0]).add(Phone.NUMBER, contacts.get(i)[1]).add(Phone.CONTACT_ID, i + 1);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
