// Stand-in for the WeChat SDK (the WeChat app is a host program and a sign-in and pay service, not
// rebuilt here). A request is kept for the WeChat app instead of reaching it; answer() gives that
// app's answer, once, as an Intent for this app's entry activity, and handleIntent turns such an Intent
// into the response. The stand-in leaves a payment unpaid (-2), denies a login (-4) and shares (0).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	/** The last request that the WeChat app was sent. */
	public static BaseReq request;
	private static boolean answered = true;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean sendReq(BaseReq req) {
				request = req;
				answered = false;
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				int type = intent.getIntExtra("type", 0);
				BaseResp resp = type == 1 ? new SendAuth.Resp() : type == 2 ? new SendMessageToWX.Resp() : type == 5 ? new PayResp() : null;
				if (resp == null) {
					return false;
				}
				resp.errCode = intent.getIntExtra("errCode", 0);
				resp.errStr = intent.getStringExtra("errStr");
				if (resp instanceof SendAuth.Resp) {
					((SendAuth.Resp) resp).code = intent.getStringExtra("code");
				}
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** The WeChat app's answer to the last request, for the entry activity of the app in context; null once answered. */
	public static Intent answer(Context context) {
		if (answered) {
			return null;
		}
		answered = true;
		int type = request.getType();
		String entry = context.getPackageName() + (type == 5 ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity");
		return new Intent().setClassName(context.getPackageName(), entry)
				.putExtra("type", type).putExtra("errCode", type == 5 ? -2 : type == 1 ? -4 : 0);
	}
}
