// Stand-in for the WeChat web API (the real one cannot be reached here): a small HTTP server on
// 127.0.0.1 that answers /sns/oauth2/access_token, /sns/oauth2/refresh_token, /sns/auth and
// /sns/userinfo. It issues tokens for the codes it has given out, refreshes and checks the tokens
// it issued, answers userinfo for the token's user, and answers a WeChat error (errcode, errmsg),
// always with HTTP 200, for anything it did not issue.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatApiServer {
	private final HttpServer _server;
	private final Map<String, String> _nicknames = new HashMap<>();      // openid -> nickname
	private final Map<String, String> _codes = new HashMap<>();          // code -> openid
	private final Map<String, String> _accessTokens = new HashMap<>();   // access token -> openid
	private final Map<String, String> _refreshTokens = new HashMap<>();  // refresh token -> openid

	public WeChatApiServer() throws IOException {
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/sns/", this::handle);
		_server.start();
	}

	/** The base address to give the app in place of https://api.weixin.qq.com. */
	public String baseUrl() {
		return "http://127.0.0.1:" + _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
	}

	public synchronized void register(String openId, String nickname) {
		_nicknames.put(openId, nickname);
	}

	/** A temporary auth code for the user, as the WeChat app hands one to the phone. */
	public synchronized String issueCode(String openId) {
		final String code = "code-" + UUID.randomUUID();
		_codes.put(code, openId);
		return code;
	}

	/** The token answer of a login of this user, as an earlier login would have received it. */
	public synchronized String issueToken(String openId) {
		final String refreshToken = "rt-" + UUID.randomUUID();
		_refreshTokens.put(refreshToken, openId);
		return tokenAnswer(openId, refreshToken);
	}

	/** Every access token issued so far expires; refresh tokens stay good. */
	public synchronized void expireAccessTokens() {
		_accessTokens.clear();
	}

	/** Every refresh token issued so far is withdrawn. */
	public synchronized void revokeRefreshTokens() {
		_refreshTokens.clear();
	}

	private String tokenAnswer(String openId, String refreshToken) {
		final String accessToken = "at-" + UUID.randomUUID();
		_accessTokens.put(accessToken, openId);
		return json("access_token", accessToken, "expires_in", 7200, "refresh_token", refreshToken, "openid", openId, "scope", "snsapi_userinfo");
	}

	private static String error(int code, String message) {
		return json("errcode", code, "errmsg", message);
	}

	private static String json(Object... keyValues) {
		final JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				o.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o.toString();
	}

	private synchronized String answer(String path, Map<String, String> q) {
		final String tokenUser = _accessTokens.get(q.get("access_token"));
		switch (path) {
			case "/sns/oauth2/access_token": {
				final String openId = _codes.remove(q.get("code"));
				if (openId == null || q.get("secret") == null || q.get("secret").isEmpty()) {
					return error(40029, "invalid code");
				}
				return issueToken(openId);
			}
			case "/sns/oauth2/refresh_token": {
				final String openId = _refreshTokens.get(q.get("refresh_token"));
				return (openId == null) ? error(40030, "invalid refresh_token") : tokenAnswer(openId, q.get("refresh_token"));
			}
			case "/sns/auth":
				if (tokenUser == null) {
					return error(42001, "access_token expired");
				}
				return tokenUser.equals(q.get("openid")) ? error(0, "ok") : error(40003, "invalid openid");
			case "/sns/userinfo":
				if (tokenUser == null || !tokenUser.equals(q.get("openid"))) {
					return error(40001, "invalid credential, access_token is invalid or not latest");
				}
				return json("openid", tokenUser, "nickname", _nicknames.getOrDefault(tokenUser, ""), "sex", 0, "headimgurl", "");
			default:
				return error(40066, "invalid url");
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		final Map<String, String> query = new HashMap<>();
		final String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				final int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		final byte[] body = answer(exchange.getRequestURI().getPath(), query).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
