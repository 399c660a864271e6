// Stand-in for the WeChat app (a sign-in host program, not rebuilt here). It is installed as
// com.tencent.mm, signed with the certificate that the WeChat SDK checks (read from the SDK) and
// reporting the SDK's version, so the app's checks pass as they stand. It does only the WeChat app's
// part of a login: it takes the SendAuth request that the SDK sends it and, on the user's answer,
// sends the SendAuth answer to the app's .wxapi.WXEntryActivity with the SDK's own channel, as the
// WeChat app does. On agree, the answer carries a code that the WeChat API stand-in gave out for the
// signed-in user; on refusal, ERR_AUTH_DENIED.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.util.ReflectionHelpers;

public class WeChatApp {
	private final Context _context;
	private final WeChatApiServer _api;
	private final String _openId;
	/** The request shown on the WeChat page, waiting for the user's answer. */
	private Intent _request;

	private WeChatApp(Context context, WeChatApiServer api, String openId) {
		_context = new ContextWrapper(context.getApplicationContext()) {
			@Override
			public String getPackageName() {
				return MMessageActV2.MM_ENTRY_PACKAGE_NAME;
			}
		};
		_api = api;
		_openId = openId;
	}

	/** Installs the WeChat app on the phone, signed in as this user of the WeChat API stand-in. */
	public static WeChatApp install(Context context, WeChatApiServer api, String openId) {
		final PackageInfo info = new PackageInfo();
		info.packageName = MMessageActV2.MM_ENTRY_PACKAGE_NAME;
		final Class<?> check = ReflectionHelpers.loadClass(WeChatApp.class.getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm");
		info.signatures = new Signature[] { new Signature(ReflectionHelpers.<String>getStaticField(check, "WX_APP_SIGNATURE")) };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
		shadowOf(context.getPackageManager()).installPackage(info);
		return new WeChatApp(context, api, openId);
	}

	/** Takes an intent that the phone started: true when it is a SendAuth request to this app, whose page now shows. */
	public boolean open(Intent intent) {
		if (intent == null || intent.getComponent() == null || !MMessageActV2.MM_ENTRY_PACKAGE_NAME.equals(intent.getComponent().getPackageName())
				|| intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_SENDAUTH) {
			return false;
		}
		_request = intent;
		return true;
	}

	public boolean showing() {
		return _request != null;
	}

	/** The user agrees: the app gets a code for the signed-in user. */
	public void allow() {
		answer(BaseResp.ErrCode.ERR_OK, _api.issueCode(_openId));
	}

	public void deny() {
		answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
	}

	/** The user leaves the page without an answer. */
	public void leave() {
		_request = null;
	}

	private void answer(int errCode, String code) {
		final SendAuth.Req req = new SendAuth.Req(_request.getExtras());
		final SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.transaction = req.transaction;
		resp.state = req.state;
		resp.code = code;
		final MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = _request.getStringExtra("_mmessage_appPackage");
		args.content = _request.getStringExtra("_mmessage_content");
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
		_request = null;
		MMessageActV2.send(_context, args);
	}
}
