// Stand-in for the INIpay payment page (billing is not rebuilt here). Under Robolectric the WebView
// loads nothing, so this plays the page that INIPC's pay URL names: it answers through the page's
// JavaScript bridge, android.onFinishPurchase, and it always answers unpaid, with the code the page
// gives when the user cancels. It follows a link as the WebView does when the page navigates: the
// activity's WebViewClient decides, and a link that it leaves to the WebView is loaded.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class INIpayPage {
	private static final String USER_CANCEL = "01";

	/** The page shown in the activity answers. Returns false when the activity shows no page. */
	public static boolean answer(Activity activity) throws ReflectiveOperationException {
		final WebView page = findWebView(activity.getWindow().getDecorView());
		final Object bridge = (page == null) ? null : shadowOf(page).getJavascriptInterface("android");
		if (bridge == null) {
			return false;
		}
		final Method onFinishPurchase = bridge.getClass().getMethod("onFinishPurchase", String.class);
		onFinishPurchase.setAccessible(true);
		onFinishPurchase.invoke(bridge, USER_CANCEL);
		return true;
	}

	/** The page navigates to this link. Returns what the WebViewClient answered (true: it took the
	 * link), or false when the activity shows no page. */
	public static boolean follow(Activity activity, String url) {
		final WebView page = findWebView(activity.getWindow().getDecorView());
		if (page == null) {
			return false;
		}
		final boolean taken = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
		if (!taken) {
			page.loadUrl(url);
		}
		return taken;
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				final WebView found = findWebView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
