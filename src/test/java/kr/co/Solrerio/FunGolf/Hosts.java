package kr.co.Solrerio.FunGolf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
}
