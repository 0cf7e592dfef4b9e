// Stand-in for the cocos2d-x engine's activity (the engine and its Lua runtime are not in this
// project): a plain Activity that keeps the context for the static getContext().
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}
}
