package kr.co.Solrerio.FunGolf.plugin.wechat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import kr.pe.syyeop.android.util.SyDateUtil;

/**
 * A WeChat OAuth2 token as the create and refresh calls answer it. It is saved in
 * SharedPreferences with the time it was issued, which bounds the refresh token's life.
 */
public class WXOauth2Token {
	private static final String PREF_NAME				= "WXOauth2Token";
	private static final String KEY_ACCESS_TOKEN		= "access_token";
	private static final String KEY_REFRESH_TOKEN		= "refresh_token";
	private static final String KEY_OPEN_ID			= "openid";
	private static final String KEY_ISSUED_TIME		= "issued_time";
	
	private String	_accessToken;
	private String	_refreshToken;
	private String	_openId;
	private long	_issuedTime;
	
	/** Returns null when the answer is not a token, such as an errcode answer. */
	public static WXOauth2Token parseAccessToken(String json) {
		WXOauth2Token token = null;
		try {
			final JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has(KEY_ACCESS_TOKEN)) {
				token = new WXOauth2Token();
				token._accessToken = jsonObject.optString(KEY_ACCESS_TOKEN);
				token._refreshToken = jsonObject.optString(KEY_REFRESH_TOKEN);
				token._openId = jsonObject.optString(KEY_OPEN_ID);
				token._issuedTime = System.currentTimeMillis();
			}
		} catch (JSONException e) {
			token = null;
		}
		return token;
	}
	
	public String getAccessToken() {
		return _accessToken;
	}
	
	public String getOpenId() {
		return _openId;
	}
	
	public String getRefreshToken() {
		return _refreshToken;
	}
	
	/** A usable token names its user and carries both tokens. */
	public boolean isValid() {
		return !TextUtils.isEmpty(_accessToken) && !TextUtils.isEmpty(_refreshToken) && !TextUtils.isEmpty(_openId);
	}
	
	public boolean isRefreshTokenExpired() {
		return System.currentTimeMillis() - _issuedTime > WXC.REFRESH_TOKEN_EXPIRE_DAY * SyDateUtil.ONE_DAY_MS;
	}
	
	public void save(Context context) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_ACCESS_TOKEN, _accessToken)
				.putString(KEY_REFRESH_TOKEN, _refreshToken)
				.putString(KEY_OPEN_ID, _openId)
				.putLong(KEY_ISSUED_TIME, _issuedTime)
				.apply();
	}
	
	/** Returns null when no token is saved. */
	public static WXOauth2Token load(Context context) {
		final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (!pref.contains(KEY_ACCESS_TOKEN)) {
			return null;
		}
		final WXOauth2Token token = new WXOauth2Token();
		token._accessToken = pref.getString(KEY_ACCESS_TOKEN, null);
		token._refreshToken = pref.getString(KEY_REFRESH_TOKEN, null);
		token._openId = pref.getString(KEY_OPEN_ID, null);
		token._issuedTime = pref.getLong(KEY_ISSUED_TIME, 0);
		return token;
	}
	
	public static void clearPref(Context context) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply();
	}
}
