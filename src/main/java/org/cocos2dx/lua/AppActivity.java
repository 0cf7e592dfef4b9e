/*
 * Runs the game inside the engine's activity and passes Android events on to SDKUtil. onCreate
 * creates the shared WeChat API object and registers the battery receiver, and any VIEW intent, at
 * launch or later, hands its URL over. Permission results go through PermissionGen to the
 * annotated methods for request codes 101 and 102. openCamera or openLibrary stores a target path
 * that onActivityResult later reads to save the returned image as JPEG, then reports the outcome.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.telvevik.utils.SDKUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	/**
	 * Passed to createWXAPI at creation; the pay test expects the same value back as the request's
	 * appId.
	 */
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

	/**
	 * Only REQUEST_CAMERA is tested in onActivityResult; every other request code takes the
	 * gallery branch.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_LIBRARY = 2;

	/**
	 * Assigned in each onCreate, so it always points at the most recently created activity.
	 */
	public static AppActivity instance;

	public static IWXAPI wxApi;

	// 照片保存路径
	private String photoPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// SDKUtil 加载时复制 wxApi，所以要先创建
		wxApi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID);
		// Paired with unregisterBattery in onDestroy, so each activity registers once and
		// unregisters once.
		SDKUtil.registerBattery(this);
		// A link that launches the app arrives here; links to a running app come through
		// onNewIntent.
		handleUrlScheme(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() returning the newest intent rather than the launch one.
		setIntent(intent);
		handleUrlScheme(intent);
	}

	@Override
	protected void onDestroy() {
		SDKUtil.unregisterBattery(this);
		super.onDestroy();
	}

	private void handleUrlScheme(Intent intent) {
		Uri uri = intent.getData();
		// Launcher intents have no VIEW action, so they are ignored.
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null) {
			SDKUtil.urlSchemeHandler(uri.toString());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// PermissionGen calls whichever annotated method matches the request code and outcome.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@PermissionSuccess(requestCode = 101)
	public void openVoiceSuccess() {
		SDKUtil.openVoicePermissionSuccess();
	}

	@PermissionFail(requestCode = 101)
	public void openVoiceFailed() {
		SDKUtil.openVoicePermissionFailed();
	}

	@PermissionSuccess(requestCode = 102)
	public void openContactSuccess() {
		SDKUtil.openContactPermissionSuccess();
	}

	@PermissionFail(requestCode = 102)
	public void openContactFailed() {
		SDKUtil.openContactPermissionFailed();
	}

	public void openCamera(String filePath) {
		// Shared with onActivityResult; a second open before the answer replaces the path.
		photoPath = filePath;
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	public void openLibrary(String filePath) {
		photoPath = filePath;
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_LIBRARY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean saved = false;
		// A cancelled or empty answer skips writing, so no file is created and photoHandler gets
		// false.
		if (resultCode == RESULT_OK && data != null) {
			try {
				Bitmap bitmap;
				if (requestCode == REQUEST_CAMERA) {
					// 相机返回的缩略图
					bitmap = (Bitmap) data.getExtras().get("data");
				} else {
					// The gallery answers with a content URI, read through the ContentResolver.
					InputStream in = getContentResolver().openInputStream(data.getData());
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				}
				OutputStream out = new FileOutputStream(photoPath);
				// JPEG at quality 90; compress reports whether the write succeeded.
				saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				System.out.println("Save Photo Failed, e=" + e.getMessage());
			}
		}
		// Runs for every result, so each camera or gallery request gets one answer.
		SDKUtil.photoHandler(saved);
	}

	public void showStatusBar(boolean show) {
		if (show) {
			// Clearing FLAG_FULLSCREEN brings the status bar back; adding it hides the bar.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
