/*
 * Tests WXLoginManager against a local WeChat API server whose base URL is given to WXC before
 * each case, with one registered user, oid-1, named Golfer. A listener records each state change
 * as old>new and the final outcome as an ok or fail line with its code and message. Both finish
 * callbacks stop the manager, and result waits for that last line and checks that the manager is
 * IDLE. Cases vary the saved token and the server's answers to take the refresh path, the refused
 * refresh and the fresh login through the WeChat app and WXEntryActivity.
 */
package kr.co.Solrerio.FunGolf.plugin.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.Solrerio.FunGolf.Hosts;
import kr.co.Solrerio.FunGolf.UnityPluginActivityBase;
import kr.co.Solrerio.FunGolf.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WeChatApiServer;
import standin.WeChatApp;

/** WeChat login through WXLoginManager, against the WeChat API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WXLoginManagerTest {
	private final List<String> _events = Collections.synchronizedList(new ArrayList<String>());
	private WeChatApiServer _server;
	private UnityPluginActivityBase _activity;
	private WXLoginManager _manager;

	private final WXLoginManager.WXLoginListener _listener = new WXLoginManager.WXLoginListener() {
		public void OnChangedState(int oldState, int newState, String oldStateString, String newStateString) {
			_events.add(oldState + ">" + newState);
		}
		public void OnFinishWXLoginFail(int resultCode, String errMsg) {
			// result() asserts IDLE as soon as this outcome line appears, so stop runs before the
			// line is added.
			_manager.stop();
			_events.add("fail:" + resultCode + ":" + errMsg);
		}
		public void OnFinishWXLogin(int resultCode, String userWxOpenId, String userNickName) {
			_manager.stop();
			_events.add("ok:" + resultCode + ":" + userWxOpenId + ":" + userNickName);
		}
	};

	@Before
	public void setUp() throws Exception {
		_activity = Hosts.startBase();
		_server = new WeChatApiServer();
		WXC.setWXApiUrl(_server.baseUrl());
		_server.register("oid-1", "Golfer");
	}

	@After
	public void tearDown() {
		_server.stop();
		// releaseInstance drops the shared WXApiManager, so one case's API handle does not reach
		// the next.
		WXApiManager.releaseInstance();
	}

	private String login(boolean autoLogin) {
		start(autoLogin);
		return result();
	}

	private void start(boolean autoLogin) {
		// The secret goes to the manager; start refuses an empty one, as the last case shows.
		_manager = new WXLoginManager(_activity, "app-secret", autoLogin);
		assertTrue(_manager.start(_listener));
	}

	private String result() {
		// Waits until the newest event is an ok or fail line, since state events come before it.
		assertTrue(Hosts.waitFor(() -> !_events.isEmpty() && _events.get(_events.size() - 1).matches("(ok|fail):.*")));
		assertEquals(WXC.STATE.IDLE, _manager.getState());
		return _events.get(_events.size() - 1);
	}

	private void leaveSavedToken() {
		// Saves a token the server issued for oid-1, so a login can start from a saved token.
		WXOauth2Token.parseAccessToken(_server.issueToken("oid-1")).save(_activity);
	}

	@Test
	public void rejectedTokenIsRefreshedAndTheLoginSucceeds() {
		leaveSavedToken();
		_server.expireAccessTokens();
		// With access tokens expired, the saved token is rejected and refreshed, and the login
		// succeeds with code 1 after states 0>1>4>5>0.
		assertEquals("ok:1:oid-1:Golfer", login(true));
		assertEquals(List.of("0>1", "1>4", "4>5", "5>0"), _events.subList(0, 4));
	}

	@Test
	public void refusedRefreshEndsWithTheRefreshCodeAndClearsTheToken() {
		leaveSavedToken();
		_server.expireAccessTokens();
		_server.revokeRefreshTokens();
		final String result = login(true);
		// The manager's code is the refresh base plus WeChat's web error code: -40030 gives
		// FAIL_WX_LM_RT_TASK_RESULT_BASE - 40030.
		assertEquals(WXC.RESULT.FAIL_WX_LM_RT_TASK_RESULT_BASE - 40030, Integer.parseInt(result.split(":")[1]));
		assertTrue(result, result.contains("wx web error code:-40030") && result.contains("invalid refresh_token"));
		// load returns null once the refused refresh has cleared the stored token.
		assertEquals(null, WXOauth2Token.load(_activity));
	}

	@Test
	public void freshLoginWithoutTheWeChatAppEndsWithNoApp() {
		// The activity links WXApiManager on every resume.
		WXApiManager.getInstance().onResumeWithActivity();
		leaveSavedToken();
		// With autoLogin false the saved token does not help: without the WeChat app installed the
		// login fails with FAIL_NO_WXAPP after 0>2>0.
		final String result = login(false);
		assertTrue(result, result.startsWith("fail:" + WXApiManager.INIT_RESULT.FAIL_NO_WXAPP + ":"));
		assertEquals(List.of("0>2", "2>0"), _events.subList(0, 2));
	}

	@Test
	public void freshLoginTakesWeChatsCodeThroughTheEntryPageAndCreatesTheToken() {
		WXApiManager.getInstance().onResumeWithActivity();
		// Installs a WeChat app that answers for oid-1 through the same server.
		final WeChatApp weChat = WeChatApp.install(_activity, _server, "oid-1");
		start(false);
		// Polls until weChat.open accepts the manager's next started intent.
		assertTrue(Hosts.waitFor(() -> weChat.open(shadowOf(_activity).getNextStartedActivity())));
		// The user's consent leaves the entry page's launch intent as the next started activity.
		weChat.allow();
		// Android starts the entry page with WeChat's answer.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, shadowOf(_activity).getNextStartedActivity()).setup().get().isFinishing());
		assertEquals("ok:1:oid-1:Golfer", result());
		// This path goes 0>2>3>5>0 and saves a new token for oid-1.
		assertEquals(List.of("0>2", "2>3", "3>5", "5>0"), _events.subList(0, 4));
		assertEquals("oid-1", WXOauth2Token.load(_activity).getOpenId());
	}

	@Test
	public void entryPageClosesWhenTheAnswerIsNotHandled() {
		// No WeChat API handle: WXApiManager cannot take the answer, so the page does not stay open.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get().isFinishing());
	}

	@Test
	public void emptySecretIsRefusedAtStart() {
		_manager = new WXLoginManager(_activity, "", true);
		// With an empty secret, start returns false.
		assertFalse(_manager.start(_listener));
		// The unasserted wait only gives late events time to arrive; none may come, not even a
		// state change.
		Hosts.waitFor(() -> !_events.isEmpty());
		assertEquals(List.of(), _events);
	}
}
