/*
 * Static bridge between the game's native code and Android services: device and app info,
 * contacts, battery level, camera and photo library, screen orientation, WeChat share, login and
 * pay, Alipay pay, and voice sessions. Some entry points answer at once through the native handler
 * methods at the end. Others start an asynchronous step, such as a permission request, a WeChat
 * request or a payment thread, and a later call or callback reports the result. Most calls go
 * through AppActivity.instance and the shared AppActivity.wxApi, so AppActivity must be set up
 * first. The battery percent is the only state kept here.
 */
package com.telvevik.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.telvevik.gamehall.R;
import com.telvevik.gamehall.YuntxEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionGen;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SDKUtil {
	private static final String WEIXIN_PARTNER_ID = "YOUR_WEIXIN_PARTNER_ID";
	
	private static final String WEIXIN_API_KEY = "YOUR_WEIXIN_API_KEY";
	
	/**
	 * Read once, when SDKUtil is first loaded; if AppActivity.wxApi was still null then, this
	 * stays null and every WeChat request below is skipped by its null check.
	 */
	private static final IWXAPI wxApi = AppActivity.wxApi;

	private static BatteryReceiver m_batteryReceiver = null;
	/**
	 * Percent last computed by BatteryReceiver; 90 is returned until a battery broadcast has
	 * arrived.
	 */
	private static int m_nBatteryPercent = 90;
    
    /**
     * 获取Android设备型号，内部版本号，厂商信息
     */
    public static void getSysVersion()
    {
    	String model = Build.MODEL;
    	String manufacturer = Build.MANUFACTURER;
    	String sysVersion = Build.VERSION.RELEASE;
    	// The values go to native code synchronously, on the caller's thread.
    	sysVersionHandler(model, manufacturer, sysVersion);
    }
    
    /**
     * 获取Android应用程序名称，内部版本号，版本名称
     */
    public static void getAppVersion()
    {
    	String appName = "";
    	String verCode = "";
    	String verName = "";
    	// Any failure, such as a missing package, leaves the values empty instead of skipping the
    	// callback, so appVersionHandler is called in every case.
    	try { 
    		PackageManager pm = AppActivity.getContext().getPackageManager(); 
    		PackageInfo packageInfo = pm.getPackageInfo(AppActivity.getContext().getPackageName(), 0);
    		ApplicationInfo applicationInfo = pm.getApplicationInfo( AppActivity.getContext().getPackageName(), 0);
    		appName = pm.getApplicationLabel(applicationInfo).toString();
    		verName = packageInfo.versionName;
    		verCode = String.valueOf(packageInfo.versionCode);
    	} catch (Exception e) { 
    		
    	} 
    	
    	// versionName may be null; these checks turn null into an empty string before it reaches
    	// native code. Example: versionCode 12 becomes "12".
    	if (null == appName || appName.length() <= 0) {
			appName = "";
		}
    	if (null == verCode || verCode.length() <= 0) {
    		verCode = "";
    	}
    	if (null == verName || verName.length() <= 0) {
    		verName = "";
    	}
    	
    	appVersionHandler(appName, verCode, verName);
    }
    
    /**
     * 获取手机通讯簿
     */
    public static void getPhoneContact() {
    	// Only asks for the permissions and returns; the contacts are read in
    	// openContactPermissionSuccess, a separate call. Request code 102 keeps this request apart
    	// from the voice request's 101.
    	PermissionGen.with(AppActivity.instance)
    	.addRequestCode(102)
    	.permissions(
    			Manifest.permission.READ_CONTACTS,
    			Manifest.permission.WRITE_CONTACTS
    			)
    			.request();
    }
    
    public static void openContactPermissionSuccess() {
    	ContentResolver resolver = AppActivity.instance.getContentResolver();
		String[] PHONES_PROJECTION = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID};
		// Each row of the phone data table is one number, so a contact with two numbers gives two
		// entries with the same contactID.
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

		JSONObject callbackInfo = new JSONObject();
		JSONArray contactArray = new JSONArray();
		
		try {
			if (phoneCursor != null) {
				// Column indexes follow PHONES_PROJECTION: 0 is the name, 1 the number and 2 the
				// contact ID. Rows with an empty number are skipped.
				while (phoneCursor.moveToNext()) {
					String phoneNumber = phoneCursor.getString(1);
					if (!TextUtils.isEmpty(phoneNumber)) {
						JSONObject info = new JSONObject();
						String contactName = phoneCursor.getString(0);
						Long contactID = phoneCursor.getLong(2);
						info.put("contactID", contactID);
						info.put("contactName", contactName);
						info.put("phoneNumber", phoneNumber);
						contactArray.put(info);
					}
				}

				phoneCursor.close();
			}
			// A null cursor still reports State Success, with an empty Contacts array.
			callbackInfo.put("Version", 1);
			callbackInfo.put("State", "Success");
			callbackInfo.put("Contacts", contactArray);
		} catch (Exception e) {
			System.out.print(e.toString());
		}

    	phoneContactHandler(callbackInfo.toString());
    }
    
    public static void openContactPermissionFailed() {
    	JSONObject callbackInfo = new JSONObject();
		JSONArray contactArray = new JSONArray();
		
		try {
			callbackInfo.put("Version", 1);
			// Same shape as the success result, with State ContactPermission and no contacts, so
			// native code can parse both the same way.
			callbackInfo.put("State", "ContactPermission");
			callbackInfo.put("Contacts", contactArray);
		} catch (Exception e) {
			System.out.print(e.toString());
		}

    	phoneContactHandler(callbackInfo.toString());
    }
    
    /**
     * Handles the battery-changed broadcast and only writes m_nBatteryPercent.
     */
    private static class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				Bundle bundle = intent.getExtras();
				if (null != bundle) {
					int current = bundle.getInt("level");// 获得当前电量
					int total = bundle.getInt("scale");// 获得总电量
					// A zero scale would divide by zero, so the old percent is kept. Example:
					// level 45 of scale 50 gives 45 * 100 / 50 = 90.
					if (0 != total) {
						m_nBatteryPercent = current * 100 / total;
					}
				}
			}
		}
	}
	
	public static void registerBattery(Context context) {
		m_batteryReceiver = new BatteryReceiver();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
		// right away instead of waiting for the next change.
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(m_batteryReceiver, batteryFilter);
	}

	public static void unregisterBattery(Context context) {
		// Must follow registerBattery with the same context; Android throws
		// IllegalArgumentException for a receiver that is not registered.
		context.unregisterReceiver(m_batteryReceiver);
	}

	public static int getSysBattery() {
		// Returns the cached value without querying the system.
		return m_nBatteryPercent;
	}
    
    public static void openCamera(String filePath) {
		System.out.println("FilePath: " + filePath);
		AppActivity.instance.openCamera(filePath);
	}

	public static void openLibrary(String filePath) {
		System.out.println("FilePath: " + filePath);
		AppActivity.instance.openLibrary(filePath);
	}
    
    public static void showActivityStatusBar(final boolean show) {
    	// Window changes must run on the UI thread, so the change is posted and this method
    	// returns before it takes effect.
    	AppActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				AppActivity.instance.showStatusBar(show);
			}
		});
    }
    
    public static void showActivityLandscape(final boolean bLandscape) {
    	// The orientation is worked out on the caller's thread and captured by the Runnable, which
    	// applies it on the UI thread.
    	int orientation = bLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    	AppActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				AppActivity.instance.setRequestedOrientation(orientation);
			}
		});
    }
    
    public static void shareToWeixin(int type, String caption, String content, String url) {
    	WXWebpageObject webpage = null;
    	// An empty url leaves the message with no media object, so only the title, description and
    	// thumbnail are sent; url must not be null.
    	if (url.length() > 0) {
    		webpage = new WXWebpageObject();
    		webpage.webpageUrl = url;
		}
    	
    	// The app icon serves as the thumbnail; if it cannot be decoded, the message is sent
    	// without one.
    	Bitmap bitmap = BitmapFactory.decodeResource(AppActivity.instance.getResources(), R.mipmap.icon);
    	WXMediaMessage message = new WXMediaMessage(webpage);
    	message.title = caption;
    	message.description = content;
    	if (null != bitmap) {
    		message.setThumbImage(bitmap);
		}
    	
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	// type is used directly as the WeChat scene, so callers must pass one of the SDK's scene
    	// constants. The millisecond time gives each request its own transaction id.
    	req.scene = type;
    	req.transaction = String.valueOf(System.currentTimeMillis());
    	req.message = message;
    	
    	if (null != wxApi) {
    		// The result comes back asynchronously as a SendMessageToWX.Resp, which the WeChat
    		// entry activity reports as wxShare.
    		wxApi.sendReq(req);
		}
    }
    
    public static Bitmap getBitmapByPath(String sourcePath) {
    	Bitmap bitmap = null;
    	// Paths starting with "assets" are read from the APK assets after dropping everything up
    	// to the first slash; for example, "assets/img/a.png" opens "img/a.png". Any other path is
    	// read from the file system. Read, decode and out-of-memory failures all return null.
    	if (sourcePath.startsWith("assets")) {
    		InputStream inputStream = null;
    		try {
				String assetPath = sourcePath.substring(sourcePath.indexOf("/") + 1);
				inputStream = AppActivity.instance.getResources().getAssets().open(assetPath);
				bitmap = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				// 关闭资源
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		} else {
			InputStream inputStream = null;
			try {
				File file = new File(sourcePath);
				inputStream = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(inputStream, null, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				// 关闭资源
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
    	return bitmap;
    }
    
    public static void shareImageToWeixin(int type, String caption, String content, String sourcePath, String extraPath) {
    	Bitmap source = getBitmapByPath(sourcePath);
		int targetWidth = source.getWidth();
		int targetHeight = source.getHeight();
		// Scales the image to a fixed height of 720 while keeping its aspect ratio. Example: 1080
		// x 1920 gives 1080 * 720 / 1920 = 405 wide by 720 high.
		targetWidth = (int) (targetWidth * 720. / targetHeight);
		targetHeight = 720;
		Bitmap target = Bitmap.createBitmap(targetWidth, targetHeight, source.getConfig());
		Canvas canvas = new Canvas(target);
		// extractThumbnail scales and centre-crops the source to exactly the target size, and the
		// result is drawn at the origin.
		Bitmap backTarget = ThumbnailUtils.extractThumbnail(source, targetWidth, targetHeight);
		canvas.drawBitmap(backTarget, 0, 0, null);
		if (extraPath.length() > 0) {
			Bitmap extra = getBitmapByPath(extraPath);
	        if (extra != null) {
				int extraHeight = extra.getHeight();
				// The overlay keeps its own size and sits 8 pixels in from the left and bottom
				// edges; with a height of 100, its top is at 720 - 100 - 8 = 612.
				canvas.drawBitmap(extra, 8, targetHeight - extraHeight - 8, null);
			}
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		// The composed image is the shared content; the app icon below is only the thumbnail.
		WXImageObject imgObj = new WXImageObject(target);
    	WXMediaMessage message = new WXMediaMessage(imgObj);
    	message.title = caption;
    	message.description = content;

    	Bitmap bitmap = BitmapFactory.decodeResource(AppActivity.instance.getResources(), R.mipmap.icon);
    	if (null != bitmap) {
    		message.setThumbImage(bitmap);
		}
    	
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.scene = type;
    	req.transaction = String.valueOf(System.currentTimeMillis());
    	req.message = message;
    	
    	if (null != wxApi) {
    		wxApi.sendReq(req);
		}
    }
    
    public static void loginToWeixin() {
    	SendAuth.Req req = new SendAuth.Req();
    	// snsapi_userinfo asks for user-info access; the resulting code arrives in the WeChat
    	// entry activity and is reported as wxLogin.
    	req.scope = "snsapi_userinfo";
    	req.state = "";
    	if (null != wxApi) {
    		wxApi.sendReq(req);
		}
    }
    
    public static void payByWeixin(String prepayID, String nonceStr) {
		PayReq req = new PayReq();
		req.appId = AppActivity.WEIXIN_APP_ID;
		req.partnerId = WEIXIN_PARTNER_ID;
		req.prepayId = prepayID;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		// The pay timestamp is in seconds, not milliseconds.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		
		// The fields are joined in alphabetical key order with the API key last, the form WeChat
		// Pay requires for its MD5 signature. Changing the order or any field value makes the
		// signature invalid.
		String signContent = String.format("appid=%s&noncestr=%s&package=%s&partnerid=%s&prepayid=%s&timestamp=%s&key=%s", req.appId, req.nonceStr, req.packageValue, req.partnerId, req.prepayId, req.timeStamp, WEIXIN_API_KEY);
		String sign = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(signContent.getBytes());
			// 补足前导零，保证签名为32位
			sign = String.format("%032X", new BigInteger(1, md.digest()));
		} catch (Exception e) {
			System.out.println("MD5加密出现错误");
		}
		
		req.sign = sign;
		
		// If hashing failed, sign is null, so no request is sent and no event is reported.
		if (null != wxApi && null != sign) {
			wxApi.sendReq(req);
		}
    }
    
    public static void payByAlipay(final String orderStr) {
    	// payV2 blocks until the payment ends, so it runs on a new thread, and alipayHandler is
    	// called on that thread rather than the UI thread. The true argument shows the SDK's
    	// loading view.
    	Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				
				PayTask alipay = new PayTask(AppActivity.instance);
				Map<String, String> result = alipay.payV2(orderStr, true);
				// The result map becomes a JSON object holding its string entries unchanged.
				JSONObject jsonObject = new JSONObject(result);
				alipayHandler(jsonObject.toString());
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
    }
    
    /*
     * 语音相关
     */
    public static void joinVoiceSession(String sessionID, String savePath) {
    	// sessionID and savePath are stored on the singleton before the request, because the join
    	// happens only in the later openVoicePermissionSuccess call. Request code 101 keeps this
    	// request apart from the contact request's 102.
    	YuntxEntry.getInstance().savePath = savePath;
    	YuntxEntry.getInstance().sessionID = sessionID;
    	PermissionGen.with(AppActivity.instance)
		.addRequestCode(101)
		.permissions(
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.MODIFY_AUDIO_SETTINGS
				)
				.request();
    	
    }
    
    public static void openVoicePermissionSuccess() {
    	YuntxEntry.getInstance().joinGroup();
    }
    
    public static void openVoicePermissionFailed() {
    	// Reports the refusal through the singleton's session event under the name VoicePermission
    	// instead of joining.
    	YuntxEntry.getInstance().doProcessSessionEvent("VoicePermission");
    }
    
    /**
     * These voice methods forward to the same YuntxEntry singleton and report nothing themselves.
     */
    public static void quitVoiceSession(String sessionID) {
    	YuntxEntry.getInstance().quitGroup(sessionID);
    }
    
    public static void voiceLogin(String userName) {
    	YuntxEntry.getInstance().voiceLogin(userName);
    }
    
    public static void voiceLogout() {
    	YuntxEntry.getInstance().voiceLogout();
    }
    
    public static void startRecord() {
    	YuntxEntry.getInstance().startRecord();
	}
	
	public static void stopRecord(boolean isSend) {
		YuntxEntry.getInstance().stopRecord(isSend);
	}
	
	public static void startPlay(String messageID) {
		YuntxEntry.getInstance().startPlay(messageID);
	}
	
	public static void stopPlay() {
		YuntxEntry.getInstance().stopPlay();
	}
	
	public static void deleteMessage(String messageID) {
		YuntxEntry.getInstance().deleteMessage(messageID);
	}
    
    /*
     * 回调相关
     */
    public static native void sysVersionHandler(String model, String manufacturer, String sysVersion);
    
    /**
     * Implemented in native code through JNI, as are the other handlers here; they carry results
     * back to the game.
     */
    public static native void appVersionHandler(String appName, String versionCode, String versionName);
    
    public static native void alipayHandler(String event);
    
    /**
     * Takes the JSON event string built by doProcessEvent in the WeChat entry activities.
     */
    public static native void weixinHandler(String result);
    
    public static native void phoneContactHandler(String result);

    public static native void amplitudeHandler(int result);

	public static native void photoHandler(boolean result);
	
	public static native void urlSchemeHandler(String result);

	public static native void voiceEventHandler(String result);

	public static native void voiceLoginHandler(boolean result);
}
