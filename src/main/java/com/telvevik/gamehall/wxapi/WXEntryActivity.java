/*
 * Receives WeChat share and login results when the WeChat app hands control back, and reports each
 * one to native code as a small JSON event. The shared IWXAPI from AppActivity decodes the
 * launching intent and calls back onResp. onResp picks the event name from the response type, and
 * doProcessEvent fills in a message before passing the event to SDKUtil.weixinHandler.
 */
package com.telvevik.gamehall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.telvevik.utils.SDKUtil;

import org.cocos2dx.lua.AppActivity;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
        // setIntent keeps getIntent in step with the newest launch when this instance is reused
        // instead of recreated.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are accepted but ignored; the switch has only a default
        // branch.
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
    	String message = "";
    	// The screen closes on every response, but only share and auth responses produce an event;
    	// any other type is dropped without one.
    	finish();
        
        if (resp instanceof SendMessageToWX.Resp) {
        	if (resp.errCode != 0) {
        		message = resp.errStr;
        	}
            finish();
            doProcessEvent("wxShare", resp.errCode, message);
        	
		} else if(resp instanceof SendAuth.Resp) {
			// On success the auth code, not an error text, travels in the errStr field, so the
			// receiver reads the login code from there.
			if (resp.errCode == 0) {
				message = ((SendAuth.Resp)resp).code;
			} else {
				message = resp.errStr;
			}
			finish();
			doProcessEvent("wxLogin", resp.errCode, message);
		}
    }
    
    private void doProcessEvent(String name, int errCode, String errStr) {
    	// A message is filled in only when none was given, and only for codes 0 to -5; any other
    	// code keeps what came in.
    	if (errStr == null || errStr.length() <= 0) {
        	if (errCode == 0) {
        		errStr = "";
			} else if (errCode == -1) {
				errStr = "连接微信失败";
			} else if (errCode == -2) {
				errStr = "用户取消";
			} else if (errCode == -3) {
				errStr = "发送失败";
			} else if (errCode == -4) {
				errStr = "授权失败";
			} else if (errCode == -5) {
				errStr = "微信不支持";
			}
        }
        // Example: a cancelled share with an empty errStr gives name wxShare, errCode -2 and the
        // fixed cancel message.
        String event = "{\"name\" : \"" + name + "\",\"errCode\" : " + errCode + ",\"errStr\" : \"" + errStr + "\"}";
        SDKUtil.weixinHandler(event);
	}
}
