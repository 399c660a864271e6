/*
 * Checks how createFunGolfTextChooserIntent builds a share chooser when four apps that take shared
 * text are installed. The targets helper reads the chooser back in shown order, initial intents
 * first and the main intent last, and checks the text and subject on the main one. The tests cover
 * listed apps placed ahead of the rest, package-name order when there is no list, and a null
 * result when only listed apps are wanted and none match.
 */
package kr.co.Solrerio.FunGolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share chooser's filtering and order (createFunGolfTextChooserIntent). */
@RunWith(RobolectricTestRunner.class)
public class ChooserIntentTest {
	private UnityPluginActivityBase _activity;

	@Before
	public void setUp() {
		_activity = Hosts.startBase();
		// Each app installed here answers ACTION_SEND with text/plain, so all four can be targets.
		// Their package-name order differs from the list order used below, so the two orders can
		// be told apart.
		for (String pkg : new String[] { "com.kakao.talk", "org.telegram.messenger", "com.android.mms", "com.zeta.mail" }) {
			Hosts.installApp(_activity.getPackageManager(), pkg);
		}
	}

	/** The chooser's targets in the order shown: the initial intents, then the main one. */
	private static List<String> targets(Intent chooser) {
		final List<String> ret = new ArrayList<>();
		for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
			ret.add(((Intent) p).getPackage());
		}
		final Intent main = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		ret.add(main.getPackage());
		assertEquals("hello", main.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("title", main.getStringExtra(Intent.EXTRA_SUBJECT));
		return ret;
	}

	@Test
	public void showAllPutsListedAppsFirstInListOrder() {
		// "TELEGRAM" matches case-insensitively; "kakao" and "talk" both match com.kakao.talk,
		// which keeps the first (lowest) index.
		final Intent chooser = _activity.createFunGolfTextChooserIntent("title", "hello", "Share", true,
				Arrays.asList("TELEGRAM", "kakao", "talk"));
		final List<String> order = targets(chooser);
		assertEquals(Arrays.asList("org.telegram.messenger", "com.kakao.talk"), order.subList(0, 2));
		// With showAll true, the two unlisted apps follow the two listed ones, for four targets in
		// all.
		assertEquals(4, order.size());
	}

	@Test
	public void showAllWithoutListSortsByPackageName() {
		final Intent chooser = _activity.createFunGolfTextChooserIntent("title", "hello", "Share", true, null);
		// With no list, every target is sorted by package name, including the one that becomes the
		// main intent.
		assertEquals(Arrays.asList("com.android.mms", "com.kakao.talk", "com.zeta.mail", "org.telegram.messenger"), targets(chooser));
	}

	@Test
	public void listedOnlyWithNothingMatchingGivesNoChooser() {
		// With showAll false, an empty list and a list that matches no package both give null
		// rather than an empty chooser.
		assertNull(_activity.createFunGolfTextChooserIntent("title", "hello", "Share", false, new ArrayList<String>()));
		assertNull(_activity.createFunGolfTextChooserIntent("title", "hello", "Share", false, Arrays.asList("nothing.here")));
	}
}
