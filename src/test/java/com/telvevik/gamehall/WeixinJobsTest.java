/*
 * Tests WeChat share, login and pay requests and the Alipay payment through HostRunner.run. After
 * each call, WXAPIFactory.request holds the last request sent, so the tests can inspect its
 * fields. reply builds a WeChat entry activity from intent extras, which lets a test supply an
 * answer that the host never gives on its own, such as a paid or authorized one.
 */
package com.telvevik.gamehall;

import static com.telvevik.host.HostRunner.run;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.telvevik.gamehall.wxapi.WXEntryActivity;
import com.telvevik.gamehall.wxapi.WXPayEntryActivity;
import com.telvevik.host.ShadowSDKUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class WeixinJobsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The expected weixinHandler line: a JSON object with the name, the numeric errCode and the
	 * errStr text.
	 */
	private static String answer(String name, int errCode, String errStr) {
		return "weixinHandler {\"name\" : \"" + name + "\",\"errCode\" : " + errCode + ",\"errStr\" : \"" + errStr + "\"}";
	}

	/** The WeChat app's answer, built here as a test may (a paid or an authorized one among them). */
	private static List<String> reply(Class<? extends android.app.Activity> entry, int type, int errCode, String code) {
		// reply does not go through run, so the app's state stays as it was; clearing first leaves
		// only this activity's callbacks.
		ShadowSDKUtil.calls.clear();
		// type 1 matches SendAuth and 2 matches SendMessageToWX in their getType methods.
		Robolectric.buildActivity(entry, new Intent().putExtra("type", type).putExtra("errCode", errCode).putExtra("code", code)).setup();
		return ShadowSDKUtil.calls;
	}

	@Test
	public void shareLinkWithIconThumb() throws Exception {
		// Scene 0 with a link; the default answer is errCode 0 with an empty errStr.
		assertEquals(asList(answer("wxShare", 0, "")), run("shareToWeixin 0 \"Join me\" \"Room 8\" gamehall://room?id=8"));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.request;
		assertEquals(0, req.scene);
		assertEquals("Join me", req.message.title);
		assertEquals("Room 8", req.message.description);
		assertEquals("gamehall://room?id=8", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The thumbnail must decode as an image 96 pixels wide.
		assertEquals(96, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
		// An empty URL argument leaves the message with no media object.
		run("shareToWeixin 1 caption text \"\"");
		assertNull(((SendMessageToWX.Req) WXAPIFactory.request).message.mediaObject);
	}

	@Test
	public void shareImageScaledTo720WithExtraBottomLeft() throws Exception {
		File source = folder.newFile("source.png");
		File extra = folder.newFile("extra.png");
		// A 400 by 300 source scaled to height 720 uses a factor of 2.4, so its width becomes 400
		// × 2.4 = 960.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", source);
		ImageIO.write(new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB), "png", extra);
		assertEquals(asList(answer("wxShare", 0, "")), run("shareImageToWeixin 1 caption text " + source + " " + extra));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.request;
		Bitmap image = ((WXImageObject) req.message.mediaObject).image;
		assertEquals(asList(1, 960, 720), asList(req.scene, image.getWidth(), image.getHeight()));
		// The 50 by 40 extra image is drawn 8 pixels from the left and bottom edges: 720 − 40 − 8
		// = 672.
		assertTrue(shadowOf(image).getDescription(), shadowOf(image).getDescription().endsWith("Bitmap at (8,672)"));
	}

	@Test
	public void loginDeniedOrAuthorized() throws Exception {
		// The host answers a login request with errCode -4, and the request must ask for
		// snsapi_userinfo scope.
		assertEquals(asList(answer("wxLogin", -4, "授权失败")), run("loginToWeixin"));
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.request).scope);
		// On success, the authorization code is carried in the errStr field.
		assertEquals(asList(answer("wxLogin", 0, "code42")), reply(WXEntryActivity.class, 1, 0, "code42"));
	}

	@Test
	public void payRequestSignedAndLeftUnpaid() throws Exception {
		// The wait moves the shadowed clock forward before the timestamp is taken.
		assertEquals(asList(answer("wxPay", -2, "用户取消")), run("wait 3000", "payByWeixin prepay1 nonce1"));
		PayReq req = (PayReq) WXAPIFactory.request;
		assertEquals(asList("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_PARTNER_ID", "prepay1", "Sign=WXPay", "nonce1"),
				asList(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr));
		// the app's clock is Robolectric's
		assertEquals(String.valueOf(ShadowSystem.currentTimeMillis() / 1000), req.timeStamp);
		// Keys in alphabetical order, joined with &, with the API key added last; this string is
		// then MD5-hashed.
		String signed = "appid=YOUR_WEIXIN_APP_ID&noncestr=nonce1&package=Sign=WXPay&partnerid=YOUR_WEIXIN_PARTNER_ID"
				+ "&prepayid=prepay1&timestamp=" + req.timeStamp + "&key=YOUR_WEIXIN_API_KEY";
		byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
		// %032X writes the hash as uppercase hex padded to 32 digits, so hashes that begin with
		// zero bits still have full length.
		assertEquals(String.format("%032X", new BigInteger(1, md5)), req.sign);
		assertTrue(req.sign.matches("[0-9A-F]{32}"));
	}

	@Test
	public void errCodeTexts() throws Exception {
		// This run starts an AppActivity, whose onCreate creates wxApi before any entry activity
		// is built.
		run("loginToWeixin");
		String[] shareTexts = {"", "连接微信失败", "用户取消", "发送失败", "授权失败", "微信不支持"};
		for (int code = 0; code < shareTexts.length; code++) {
			// The text is chosen by −errCode: codes 0 to −5 each map to one entry of shareTexts.
			assertEquals(asList(answer("wxShare", -code, shareTexts[code])), reply(WXEntryActivity.class, 2, -code, null));
		}
		String[] payTexts = {"", "支付失败", "用户取消"};
		for (int code = 0; code < payTexts.length; code++) {
			// Pay answers use type 5, with codes 0 to −2 mapped the same way.
			assertEquals(asList(answer("wxPay", -code, payTexts[code])), reply(WXPayEntryActivity.class, 5, -code, null));
		}
	}

	@Test
	public void alipayAnswersUnpaid() throws Exception {
		// HostRunner waits for the payment thread, so its one callback arrives before run returns.
		List<String> out = run("payByAlipay app_id=1&biz_content=order");
		assertEquals(1, out.size());
		// The JSON comes after the alipayHandler prefix; 6001 is the status that PayTask always
		// returns.
		assertEquals("6001", new JSONObject(out.get(0).substring("alipayHandler ".length())).getString("resultStatus"));
	}
}
