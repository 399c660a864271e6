/*
 * Drives INIpayPurchaseActivity under Robolectric and checks the result it finishes with. Each
 * case starts the activity from a request intent and then acts as the WebView would. pageAnswers
 * calls the bridge object registered as "android" by reflection, and follow asks the installed
 * WebViewClient about a link. assertResult then reads the result code and extras off the finishing
 * activity. Links to .apk files are served by a local HTTP server from Hosts.serve, so the
 * progress dialog, the install intent and the failure alert can be checked end to end.
 */
package kr.co.Solrerio.FunGolf.plugin.inipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;

import kr.co.Solrerio.FunGolf.Hosts;
import kr.co.Solrerio.FunGolf.plugin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** How the payment page's answers and the user's actions become the purchase result. */
@RunWith(RobolectricTestRunner.class)
public class INIpayPurchaseActivityTest {
	@Before
	public void setUp() {
		Hosts.startBase();
		INIPC.setINIpayUrl(null);
	}

	private static Intent request(String productId) {
		return new Intent().putExtra("doqqjwjs", "1.0").putExtra("dbwjdkdlel", "user1").putExtra("dkdlxpaxkdlq", 2)
				.putExtra("vmfjejrxmdkdlel", productId).putExtra("vpdlfhem", "pl-1");
	}

	private static INIpayPurchaseActivity start(Intent intent) {
		final ActivityController<INIpayPurchaseActivity> c = Robolectric.buildActivity(INIpayPurchaseActivity.class, intent);
		// setup() takes the activity through create, start, resume and visible, so the WebView,
		// its bridge and its client exist before a case touches them.
		return c.setup().get();
	}

	/** Calls the page's JS bridge android.onFinishPurchase as the page's script would. */
	private static void pageAnswers(INIpayPurchaseActivity act, String... args) throws Exception {
		final WebView wv = act.findViewById(R.id.inipay_purchase__wv_main);
		final Object bridge = shadowOf(wv).getJavascriptInterface("android");
		final Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		// The method is looked up by argument count, so one string or three select the matching
		// onFinishPurchase overload; setAccessible lets the call through even when the bridge's
		// class is not public.
		final Method m = bridge.getClass().getMethod("onFinishPurchase", types);
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
		// Runs any tasks posted to the main looper, so a result set from such a task is in place
		// before assertResult looks.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/**
	 * Checks the code both as the activity's result code and as an int extra, together with the
	 * text INIPC.RESULT gives for that code and the status and transaction id the page sent back.
	 */
	private static void assertResult(INIpayPurchaseActivity act, int code, String pStatus, String tid) {
		final ShadowActivity sa = shadowOf(act);
		assertTrue(act.isFinishing());
		assertEquals(code, sa.getResultCode());
		final Intent data = sa.getResultIntent();
		assertEquals(code, data.getIntExtra("flwjfxmtmxmfld", 0));
		assertEquals(INIPC.RESULT.resultString(code), data.getStringExtra("flwjfxmtmxmflddleldp"));
		assertEquals(pStatus, data.getStringExtra("tmxpdltjtm"));
		assertEquals(tid, data.getStringExtra("xldkdlel"));
	}

	@Test
	public void pageResultCodesMapToPurchaseResults() throws Exception {
		INIpayPurchaseActivity act = start(request("gold-100"));
		assertEquals("about:blank", shadowOf((WebView) act.findViewById(R.id.inipay_purchase__wv_main)).getLastLoadedUrl());
		// A success answer: status "00", transaction id "T123" and the request's "pl-1"; status
		// and id come back in the result.
		pageAnswers(act, "00", "T123", "pl-1");
		assertResult(act, INIPC.RESULT.SUCCESS, "00", "T123");

		act = start(request("gold-100"));
		// The same success status with an empty transaction id becomes FAIL_SUCCESS_PARAM_EMPTY,
		// and the status comes back empty rather than "00".
		pageAnswers(act, "00", "", "pl-1");
		assertResult(act, INIPC.RESULT.FAIL_SUCCESS_PARAM_EMPTY, "", "");

		act = start(request("gold-100"));
		// A one-argument answer "01" maps to FAIL_USER_CANCEL and keeps "01" as the status.
		pageAnswers(act, "01");
		assertResult(act, INIPC.RESULT.FAIL_USER_CANCEL, "01", "");

		act = start(request("gold-100"));
		// "ff_0002" maps to FAIL_INVALID_PRODUCT with an empty status, unlike "01", whose status
		// is kept.
		pageAnswers(act, "ff_0002");
		assertResult(act, INIPC.RESULT.FAIL_INVALID_PRODUCT, "", "");

		act = start(request("gold-100"));
		// "P999" ends as FAIL_INIPAY_PURCHASE, with the code kept as the status.
		pageAnswers(act, "P999", "", "");
		assertResult(act, INIPC.RESULT.FAIL_INIPAY_PURCHASE, "P999", "");
	}

	@Test
	public void backCancelsThePurchase() {
		final INIpayPurchaseActivity act = start(request("gold-100"));
		// Back before the page answers also finishes as a user cancel, but with an empty status
		// instead of the page's "01".
		act.onBackPressed();
		assertResult(act, INIPC.RESULT.FAIL_USER_CANCEL, "", "");
	}

	/** The page navigates to a link: the activity's WebViewClient decides, as the WebView asks it. */
	private static boolean follow(INIpayPurchaseActivity act, String url) {
		final WebView wv = act.findViewById(R.id.inipay_purchase__wv_main);
		return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}

	@Test
	public void unionPayApkLinksAreDownloadedUnderADialogThenInstalled() throws Exception {
		// 3000 zero bytes; only the length is checked, against the size of the downloaded file.
		final byte[] apk = new byte[3000];
		final HttpServer server = Hosts.serve("/mpay.unionpay.com/UPPay.apk", apk);
		try {
			// The served path begins with the mpay.unionpay.com host name, so every link built
			// from base contains it while still pointing at the local server.
			final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/mpay.unionpay.com/";
			final INIpayPurchaseActivity act = start(request("gold-100"));
			// true means the client handled the link itself instead of leaving it to the WebView.
			assertTrue(follow(act, base + "UPPay.apk"));
			final Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// The download finishes asynchronously, so the test polls until the install intent has
			// been started.
			assertTrue(Hosts.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null));
			final Intent install = shadowOf(act).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The intent's data names a file that holds all 3000 bytes.
			assertEquals(apk.length, new File(install.getData().getPath()).length());
			assertFalse(progress.isShowing());

			// A link the server has no file for ends in a failure alert, with no install intent
			// and the second progress dialog closed.
			assertTrue(follow(act, base + "Missing.apk"));
			final Dialog progress2 = ShadowDialog.getLatestDialog();
			final String failed = act.getString(R.string.etc__msg_failed_download_file);
			// The alert must be newer than progress2, and its message must equal
			// etc__msg_failed_download_file.
			assertTrue(Hosts.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress2
					&& failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
			assertFalse(progress2.isShowing());
			assertTrue(shadowOf(act).peekNextStartedActivity() == null);

			// An https link is fetched over https, never as plain http from the same address: this
			// server speaks only http, so the download is still waiting on its TLS handshake.
			assertTrue(follow(act, base.replace("http:", "https:") + "UPPay.apk"));
			Thread.sleep(500);
			// The unasserted poll, like the sleep, only gives the download time to move further
			// before the checks below.
			Hosts.waitFor(() -> true);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(shadowOf(act).peekNextStartedActivity() == null);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void appSchemeLinksStartAViewAndWebLinksStayInThePage() {
		final INIpayPurchaseActivity act = start(request("gold-100"));
		// A custom scheme is handed to the system as ACTION_VIEW with the link unchanged.
		assertTrue(follow(act, "ispmobile://pay?order=1"));
		final Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("ispmobile://pay?order=1", view.getDataString());
		assertTrue(follow(act, "intent://pay?order=2#Intent;scheme=ispmobile;end"));
		assertEquals("ispmobile://pay?order=2", shadowOf(act).getNextStartedActivity().getDataString());

		// An https page link returns false, so the WebView loads it itself and no activity is
		// started.
		assertFalse(follow(act, "https://pay.example.com/next"));
		assertEquals("https://pay.example.com/next", shadowOf((WebView) act.findViewById(R.id.inipay_purchase__wv_main)).getLastLoadedUrl());
		assertTrue(shadowOf(act).peekNextStartedActivity() == null);
	}
}
