package kr.co.Solrerio.FunGolf.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kr.co.Solrerio.FunGolf.plugin.wechat.WXApiManager;

/**
 * Where the WeChat app answers a request (the SDK sends it to the package + ".wxapi.WXEntryActivity").
 * The answer goes to WXApiManager, which finishes this activity when the request ends.
 */
public class WXEntryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (!WXApiManager.getInstance().handleIntent(intent, this)) {
			finish();
		}
	}
}
