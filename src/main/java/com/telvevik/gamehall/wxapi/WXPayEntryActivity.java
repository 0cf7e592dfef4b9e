/*
 * Receives WeChat payment results and reports them to native code as a JSON event named wxPay. The
 * shared IWXAPI from AppActivity decodes the intent in onCreate or onNewIntent and calls onResp.
 * onResp closes the screen and passes the result through doProcessEvent to SDKUtil.weixinHandler.
 */
package com.telvevik.gamehall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.telvevik.utils.SDKUtil;

import org.cocos2dx.lua.AppActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi = AppActivity.wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		//设置接口观察者
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest launch when this instance is reused.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}

    @Override
    public void onReq(BaseReq req) {
    }
    
    @Override
    public void onResp(BaseResp resp) {
    	String message = "";
    	// Any response closes the screen; responses of another type close it without sending an
    	// event.
    	finish();
        // 5: 微信支付的回应类型
        if (resp.getType() == 5) {
        	if (resp.errCode != 0) {
        		message = resp.errStr;
        	}
            doProcessEvent("wxPay", resp.errCode, message);
        }
    }
    
    private void doProcessEvent(String name, int errCode, String errStr) {
    	// Only codes 0, -1 and -2 get a fixed message when the SDK supplied none; other codes keep
    	// what came in.
    	if (errStr == null || errStr.length() <= 0) {
        	if (errCode == 0) {
        		errStr = "";
			} else if (errCode == -1) {
				errStr = "支付失败";
			} else if (errCode == -2) {
				errStr = "用户取消";
			}
        }
        String event = "{\"name\" : \"" + name + "\",\"errCode\" : " + errCode + ",\"errStr\" : \"" + errStr + "\"}";
        SDKUtil.weixinHandler(event);
	}
}
