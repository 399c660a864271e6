/*
 * Calls UnityPluginActivity's public jobs as Unity calls them, on Robolectric, and checks what
 * reaches Unity through the messages UnityPlayer records. sent() filters those records by method
 * name, so each test compares the params of one callback in the order they came. Most jobs finish
 * on other threads, so tests wait through Hosts.waitFor, which pumps the main looper until a
 * condition holds or ten seconds pass. Each test starts a fresh activity through Hosts, which
 * gives the app a signing certificate and turns Bluetooth on first.
 */
package kr.co.Solrerio.FunGolf;

import static kr.co.Solrerio.FunGolf.Hosts.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kr.co.Solrerio.FunGolf.plugin.inipay.INIPC;
import kr.co.Solrerio.FunGolf.plugin.inipay.INIpayPurchaseActivity;
import kr.co.Solrerio.FunGolf.plugin.sensor.tittle.TTC;
import kr.co.Solrerio.FunGolf.plugin.sensor.tittle.TittleSensorTest;
import kr.co.Solrerio.FunGolf.plugin.util.FLog;
import kr.co.Solrerio.FunGolf.plugin.wechat.WXC;
import kr.co.Solrerio.FunGolf.plugin.wechat.WXOauth2Token;
import kr.pe.syyeop.android.util.SyAppStatus;
import kr.pe.syyeop.android.util.SyPackageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.INIpayPage;
import standin.InbirdieDevice;
import standin.TittleDevice;
import standin.WeChatApiServer;

/** Each job of the plug-in, called on UnityPluginActivity as Unity calls it. */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginActivityTest {
	@Before
	public void setUp() {
		// The recorded messages are read through static calls, so they are cleared before each
		// test. Without this, checks such as size() == 1 would also count messages from earlier
		// tests.
		UnityPlayer.clearMessages();
	}

	/** The params Unity has received for this method, oldest first. */
	private static List<String> sent(String method) {
		final List<String> ret = new ArrayList<>();
		for (String[] m : UnityPlayer.messages()) {
			// In each record, index 1 holds the method name and index 2 the param. Index 0 is not
			// read here.
			if (m[1].equals(method)) {
				ret.add(m[2]);
			}
		}
		return ret;
	}

	@Test
	public void startRunsTheActivityWithTheCrashLogger() {
		final List<Throwable> forwarded = new ArrayList<>();
		// The test installs its own default handler before the activity starts. The later check
		// can then show whether the handler the activity installs passes crashes on to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> forwarded.add(e));
		final UnityPluginActivity activity = Hosts.startUnity();
		assertFalse(activity.isFinishing());
		assertTrue(SyAppStatus.appOnceCreated());
		final IllegalStateException crash = new IllegalStateException("crash");
		// Calls whatever default handler is in place after start. A one-element list shows the
		// crash reached the earlier handler exactly once.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(List.of(crash), forwarded);
	}

	@Test
	public void aRecreatedActivityLogsACrashOnce() {
		final List<Throwable> forwarded = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> forwarded.add(e));
		Hosts.install();
		// A first activity is set up and then destroyed before a second one starts, as when
		// Android recreates it in the same process.
		Robolectric.buildActivity(UnityPluginActivity.class).setup().pause().stop().destroy();
		Hosts.startUnity();
		final IllegalStateException crash = new IllegalStateException("crash");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(List.of(crash), forwarded);
		// Only one log entry under UncaughtException, although two activities were created, so the
		// crash is logged once rather than once per created activity.
		assertEquals(1, ShadowLog.getLogsForTag("UncaughtException").size());
	}

	@Test
	public void inbirdieFramesReachUnity() throws Exception {
		// The device is paired before the activity starts, so start() can find it by its name and
		// address.
		final InbirdieDevice device = InbirdieDevice.pair("Inbirdie", "00:11:22:33:44:55");
		final UnityPluginActivity activity = Hosts.startUnity();
		activity.start();
		// start() reports the connection to Unity from another thread, hence the wait before the
		// status string is checked.
		assertTrue(Hosts.waitFor(() -> sent("OnConnectedInbirdieDevice").size() == 1));
		assertEquals("Connected", activity.getCurrStatusString());
		// The same eight-byte frame is expected back, as the same hex text, both as a raw packet
		// and as an Inbirdie packet.
		device.send(hex("0230009601f45303"));
		assertTrue(Hosts.waitFor(() -> sent("OnRecvInbirdiePacket").size() == 1));
		assertEquals(List.of("0230009601f45303"), sent("OnRecvRawPacket"));
		assertEquals(List.of("0230009601f45303"), sent("OnRecvInbirdiePacket"));
		activity.sendDataToInbirdieDevice(hex("0210000000001003"));
		// Polls the device until all eight bytes sent to it have arrived. A throw from received()
		// counts as not yet.
		assertTrue(Hosts.waitFor(() -> {
			try {
				return device.received().length == 8;
			} catch (Exception e) {
				return false;
			}
		}));
		activity.stop();
		assertTrue(Hosts.waitFor(() -> sent("OnBluetoothDeviceDisconnected").size() == 1));
		// Status 0 once Unity has been told of the disconnection.
		assertEquals(0, activity.getCurrStatus());
	}

	private static UnityPluginActivity linkTittle(TittleDevice device) {
		// Starts the activity, sets the scan interval to 1 and connects by the name Tittle. It
		// returns only after Unity has been told the link has finished initializing.
		final UnityPluginActivity activity = Hosts.startUnity();
		activity.tittleDeviceScanInterval(1);
		assertTrue(activity.connect("Tittle", false));
		assertTrue(Hosts.waitFor(() -> sent("OnFinishTittleLinkInitializing").size() == 1));
		return activity;
	}

	@Test
	public void tittleSwingReachesUnity() {
		final TittleDevice device = new TittleDevice("Tittle", "AA:BB:CC:DD:EE:01", 1);
		final UnityPluginActivity activity = linkTittle(device);
		// Each status message is "code,text". The first five must run in this exact order, from
		// the ready service to connected.
		assertEquals(List.of("2,Ready service", "3,Scaning", "4,Waiting for select", "5,Connecting", "6,Connected"),
				sent("OnTittleChangedStatus").subList(0, 5));
		// The swing and result bytes come from the sensor test's samples. What reaches Unity is
		// one comma-separated line of 16 fields.
		device.swing(hex(TittleSensorTest.SWING),
				hex(TittleSensorTest.SIMULATOR_RESULT));
		assertTrue(Hosts.waitFor(() -> sent("OnRecvTittleSwingData").size() == 1));
		assertEquals(16, sent("OnRecvTittleSwingData").get(0).split(",").length);
		activity.disconnect("Tittle");
		// Disconnecting happens in the background, so the test waits for status 0.
		assertTrue(Hosts.waitFor(() -> activity.tittleGetStatus() == 0));
	}

	@Test
	public void tittleControlsReachTheDevice() {
		final TittleDevice device = new TittleDevice("Tittle", "AA:BB:CC:DD:EE:01", 1);
		// The battery level is set before linking, so the level read later and the one sent to
		// Unity are both 80.
		device.setBatteryLevel(80);
		final UnityPluginActivity activity = linkTittle(device);
		assertEquals("AA:BB:CC:DD:EE:01", activity.tittleGetConnectedDeviceAddress());
		assertTrue(activity.tittleIsLinking());
		// The club name is derived from code 8 through the helper rather than written out. The
		// wait holds only when the device's club and the activity's current club both match.
		final String iron7 = TTC.Helper.clubTypeStringFromClubCode((byte) 8);
		activity.changeClub(iron7);
		assertTrue(Hosts.waitFor(() -> device.club() == 8 && iron7.equals(activity.tittleGetCurrClub())));
		activity.tittleSetReady(true);
		// After tittleSetReady(true), the device should reach swing mode 1.
		assertTrue(Hosts.waitFor(() -> device.swingMode() == 1));
		assertTrue(Hosts.waitFor(() -> activity.tittleGetBatteryLevel() == 80));
		assertTrue(sent("OnChangedBatterLevel").contains("80"));
	}

	@Test
	public void weChatLoginReachesUnity() throws Exception {
		final WeChatApiServer server = new WeChatApiServer();
		try {
			// Points the WeChat API at the local server before the activity starts. The finally
			// block stops the server even when an assert fails.
			WXC.setWXApiUrl(server.baseUrl());
			server.register("oid-7", "Birdie");
			final UnityPluginActivity activity = Hosts.startUnity();
			// A token issued for oid-7 is saved before login. The first state message,
			// CheckPrevToken(1), shows that login took the saved-token path.
			WXOauth2Token.parseAccessToken(server.issueToken("oid-7")).save(activity);
			assertTrue(activity.wxStartLogin("app-secret", true));
			assertTrue(Hosts.waitFor(() -> sent("OnFinishedWeChatLogin").size() == 1));
			// Result code 1 carries the open id and nickname the server registered.
			assertEquals("{\"result_code\":1,\"user_open_id\":\"oid-7\",\"user_nickname\":\"Birdie\"}", sent("OnFinishedWeChatLogin").get(0));
			assertTrue(sent("OnChangedWeChatLoginState").get(0).contains("\"new_state_str\":\"CheckPrevToken(1)\""));
			// The login state is back to 0 once login has finished.
			assertEquals(0, activity.wxGetCurrentLoginState());
		} finally {
			server.stop();
		}
	}

	/** Runs the purchase page the activity starts, and hands its result back as Android does. */
	private static void purchase(UnityPluginActivity activity, String productId) throws Exception {
		activity.inipStartPurchase("1.0", "user-1", 2, productId, "pl-1");
		// inipStartPurchase starts INIpayPurchaseActivity for a result. The page is then built
		// from that same intent, so it sees exactly what the activity sent.
		final org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(INIpayPurchaseActivity.class.getName(), started.intent.getComponent().getClassName());
		final INIpayPurchaseActivity page = Robolectric.buildActivity(INIpayPurchaseActivity.class, started.intent).setup().get();
		// A page that is already finishing after setup gets no answer. Any other page is answered
		// and then awaited until it finishes.
		if (!page.isFinishing()) {
			assertTrue(INIpayPage.answer(page));
			Hosts.waitFor(page::isFinishing);
		}
		// The page's result code and intent are delivered back to the activity, as Android would
		// deliver them on return.
		shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	@Test
	public void unpaidPurchaseAndMissingProductReachUnity() throws Exception {
		INIPC.setINIpayUrl("http://127.0.0.1:9/pay");
		final UnityPluginActivity activity = Hosts.startUnity();
		purchase(activity, "gold-100");
		purchase(activity, "");
		// Both purchases are reported in call order. gold-100 ends with -3 and p_status 01, and
		// the empty product id ends with -1 and empty fields.
		assertEquals(List.of(
				"{\"result_code\":-3,\"result_description\":\"Fail : user cancel(-3)\",\"p_status\":\"01\",\"tid\":\"\",\"payload\":\"\"}",
				"{\"result_code\":-1,\"result_description\":\"Fail : invalid intent(-1)\",\"p_status\":\"\",\"tid\":\"\",\"payload\":\"\"}"),
				sent("AtouInipFinishedPurchase"));
	}

	@Test
	public void apkIsDownloadedAndItsInstallStarted() throws Exception {
		final byte[] apk = new byte[250 * 1024];
		// One nonzero byte, so the byte-for-byte compare would catch a file written as all zeros.
		apk[7] = 42;
		final HttpServer server = Hosts.serve("/app.apk", apk);
		try {
			final UnityPluginActivity activity = Hosts.startUnity();
			final File dir = new File(activity.getFilesDir(), "update");
			// Here the directory is passed with a trailing slash; the next test passes it without
			// one. In both cases the file lands in dir.
			assertTrue(activity.startApkFileDownload("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk", dir.getPath() + "/", "FunGolf.apk"));
			// The download runs in the background. Status 2 is awaited, then result 1 and 100
			// percent progress are checked.
			assertTrue(Hosts.waitFor(() -> activity.getApkFileDownloadStatus() == 2));
			assertEquals(1, activity.getApkFileDownloadResult());
			assertEquals(100f, activity.getApkFileDownloadProgress(), 0f);
			assertArrayEquals(apk, Files.readAllBytes(new File(dir, "FunGolf.apk").toPath()));
			activity.startApkInstall();
			// The install is started as an ACTION_VIEW of the downloaded file, with the APK MIME
			// type.
			final Intent install = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(new File(dir, "FunGolf.apk").getPath(), install.getData().getPath());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void apkSentWithoutALengthIsWholeAndACutOffOneLeavesNoFile() throws Exception {
		final byte[] apk = new byte[250 * 1024];
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			final boolean chunked = exchange.getRequestURI().getPath().equals("/chunked.apk");
			// A length of 0 makes the JDK server send a chunked body with no Content-Length. The
			// other path declares the full length but writes only 1000 bytes, so its body ends
			// early.
			exchange.sendResponseHeaders(200, chunked ? 0 : apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk, 0, chunked ? apk.length : 1000);
			}
		});
		server.start();
		try {
			final UnityPluginActivity activity = Hosts.startUnity();
			final File dir = new File(activity.getFilesDir(), "update");
			final String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertTrue(activity.startApkFileDownload(base + "/chunked.apk", dir.getPath(), "Chunked.apk"));
			assertTrue(Hosts.waitFor(() -> activity.getApkFileDownloadStatus() == 2));
			assertEquals(1, activity.getApkFileDownloadResult());
			// The chunked download is written whole, 256000 bytes.
			assertEquals(apk.length, new File(dir, "Chunked.apk").length());

			// The first download is stopped before the second one starts.
			activity.stopApkFileDownload();
			assertTrue(activity.startApkFileDownload(base + "/cut.apk", dir.getPath(), "Cut.apk"));
			assertTrue(Hosts.waitFor(() -> activity.getApkFileDownloadStatus() == 2));
			// The cut-off body gives result 2, and no file is left behind under its name.
			assertEquals(2, activity.getApkFileDownloadResult());
			assertFalse(new File(dir, "Cut.apk").exists());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void fileLogIsWrittenLevelledAndDeleted() throws Exception {
		final UnityPluginActivity activity = Hosts.startUnity();
		activity.setFLogEnable(true);
		// A condition that is always true makes waitFor pump the main looper once, so work the
		// call posted runs before the check.
		Hosts.waitFor(() -> true);
		assertTrue(activity.isFLogEnabled());
		// The log file sits in a plugin folder beside the app's external files directory.
		final File log = new File(activity.getExternalFilesDir(null).getParent(), "plugin/PluginAndroid-0.txt");
		// At level 3, the warning below is written to the file and the info line is not.
		activity.setFLogLevel(3);
		Hosts.waitFor(() -> true);
		FLog.i("info line");
		FLog.w("warning line");
		// logcat takes an empty or all-newline message as it is; the file skips it
		FLog.w("log", "\n\n");
		assertEquals("\n\n", ShadowLog.getLogsForTag("log").get(0).msg);
		final String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text, text.contains("warning line") && !text.contains("info line"));
		// Deleting the files also turns logging off. The folder is removed in the background,
		// hence the wait.
		activity.deleteFLogFiles();
		assertFalse(activity.isFLogEnabled());
		assertTrue(Hosts.waitFor(() -> !log.getParentFile().exists()));
	}

	@Test
	public void messagesAndQuitShow() {
		final UnityPluginActivity activity = Hosts.startUnity();
		activity.showToast("Hello");
		activity.showAlert("Alert!");
		// Pumps the main looper once, so the posted toast and alert appear before they are read.
		Hosts.waitFor(() -> true);
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		assertEquals("Alert!", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		activity.showProgress("Loading");
		Hosts.waitFor(() -> true);
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		activity.quitApplication();
		// quitApplication finishes the activity through the looper, so the test waits for
		// isFinishing.
		Hosts.waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareChooserHoldsTheListedAppsInOrder() {
		final UnityPluginActivity activity = Hosts.startUnity();
		// The three apps are installed after the activity starts; the chooser is built when
		// sendMessageOtherApp is called.
		for (String pkg : new String[] { "com.kakao.talk", "com.android.mms", "org.other.app" }) {
			Hosts.installApp(activity.getPackageManager(), pkg);
		}
		// With showAll false, "kakao" and "mms" match two apps and org.other.app is left out.
		// Kakao becomes the only initial intent, and mms becomes the main intent that carries the
		// text.
		activity.sendMessageOtherApp("Score", "I shot 72", "Share with", false, new String[] { "kakao", "mms" });
		Hosts.waitFor(() -> true);
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Parcelable[] first = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(1, first.length);
		assertEquals("com.kakao.talk", ((Intent) first[0]).getPackage());
		final Intent last = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.android.mms", last.getPackage());
		assertEquals("I shot 72", last.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void installedAppIsLaunchedAndMissingOneIsNot() {
		final UnityPluginActivity activity = Hosts.startUnity();
		Hosts.installApp(activity.getPackageManager(), "com.example.golf");
		// An installed app with a launcher is started at its <package>.Main activity, and true is
		// returned.
		assertTrue(activity.executeOtherApp("com.example.golf", false, true));
		assertEquals(new ComponentName("com.example.golf", "com.example.golf.Main"), shadowOf(activity).getNextStartedActivity().getComponent());

		assertFalse(activity.executeOtherApp("com.example.missing", true, false));
		assertEquals("market://details?id=com.example.missing", shadowOf(activity).getNextStartedActivity().getDataString());

		// Running, but another app's task is not among this app's own: it is launched.
		final ActivityManager.RunningAppProcessInfo golf = new ActivityManager.RunningAppProcessInfo();
		golf.processName = "com.example.golf";
		// The golf app is shown as a running process. It is still launched, since its task is not
		// among this app's own.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(golf));
		assertTrue(activity.executeOtherApp("com.example.golf", false, false));
		assertEquals("com.example.golf", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		// Installed without a launcher activity: nothing to launch.
		final PackageInfo tool = new PackageInfo();
		tool.packageName = "com.example.tool";
		tool.applicationInfo = new ApplicationInfo();
		tool.applicationInfo.packageName = "com.example.tool";
		shadowOf(activity.getPackageManager()).installPackage(tool);
		// executeOtherApp returns false for an app with no launcher activity.
		// SyPackageUtil.executeApp returns true, and no activity is started.
		assertFalse(activity.executeOtherApp("com.example.tool", false, true));
		assertTrue(SyPackageUtil.executeApp(activity, "com.example.tool"));
		assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void deviceAndBuildInfo() {
		final UnityPluginActivity activity = Hosts.startUnity();
		// With no back camera but a front one, the camera still counts as supported. Turning the
		// front camera off too gives false.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		assertEquals("0.8.6", activity.plugInVer());
		assertFalse(activity.isDebuggable());
		// True because Hosts.install put a release certificate on the app's PackageInfo, which
		// Robolectric otherwise leaves null.
		assertTrue(activity.isSignedApk());
		assertEquals(3.0f, activity.getScreenDpi(), 0f);
		assertTrue(activity.isSupportCamera());
		assertNotNull(activity.getExternalStoragePath());
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
		assertFalse(activity.isSupportCamera());
	}
}
