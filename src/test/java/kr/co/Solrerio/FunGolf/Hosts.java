package kr.co.Solrerio.FunGolf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie.InbirdieManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test and example helper: starts the plug-in's activities as Android starts them for an installed app. */
public class Hosts {
	/**
	 * An installed app carries its signing certificate (Robolectric leaves PackageInfo.signatures
	 * null), and Bluetooth is on. The plug-in's singletons start afresh, as in a new process.
	 */
	public static void install() {
		final Application app = RuntimeEnvironment.getApplication();
		try (InputStream in = Hosts.class.getResourceAsStream("/host/release-cert.der")) {
			final Signature release = new Signature(in.readAllBytes());
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { release };
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		InbirdieManager.init(app);
	}

	public static UnityPluginActivityBase startBase() {
		install();
		return Robolectric.buildActivity(UnityPluginActivityBase.class).setup().get();
	}

	/** Launches the game's activity as Android launches it. */
	public static UnityPluginActivity startUnity() {
		install();
		return Robolectric.buildActivity(UnityPluginActivity.class).setup().get();
	}

	/** Another app on the phone: it has a launcher activity, <package>.Main, and takes shared text
	 * in <package>.Share. */
	public static void installApp(PackageManager pm, String pkg) {
		final PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(pm).installPackage(info);
		final ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, launcher);
		final ResolveInfo share = new ResolveInfo();
		share.activityInfo = new ActivityInfo();
		share.activityInfo.packageName = pkg;
		share.activityInfo.name = pkg + ".Share";
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
	}

	/** Runs the main looper while background threads work, its clock keeping pace with the real
	 * one, until the condition holds or 10 s pass. */
	public static boolean waitFor(BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** A started HTTP server on 127.0.0.1 that serves these bytes at this path, and 404 elsewhere. */
	public static HttpServer serve(String path, byte[] body) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			final boolean found = exchange.getRequestURI().getPath().equals(path);
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(found ? body : new byte[0]);
			}
		});
		server.start();
		return server;
	}

	public static byte[] hex(String s) {
		final byte[] ret = new byte[s.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return ret;
	}
}
