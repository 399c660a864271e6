package kr.co.Solrerio.FunGolf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: starts the plug-in's activities as Android starts them for an installed app. */
public class Hosts {
	/** Robolectric leaves PackageInfo.signatures null; an installed app always has a signer list. */
	public static void install() {
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
	}

	public static UnityPluginActivityBase startBase() {
		install();
		return Robolectric.buildActivity(UnityPluginActivityBase.class).setup().get();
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

	public static byte[] hex(String s) {
		final byte[] ret = new byte[s.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return ret;
	}
}
