/*
 * Runs a Robolectric test that builds UnityPluginActivity and then plays a script, one line at a
 * time, from the file named by the system property "calls". Each line is split into words by
 * words(), with ${name} values filled in from _vars. step() then runs the first word as a device,
 * user or server action, or, for any other word, calls a method by reflection through call().
 * After every line, pass() moves the main looper and real time forward. Through activities(),
 * pass() also builds the app's own started activities as a stack, pauses and resumes the game's
 * activity around the WeChat page, and routes results back when a child finishes.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.Solrerio.FunGolf.Hosts;
import kr.co.Solrerio.FunGolf.UnityPluginActivity;
import kr.co.Solrerio.FunGolf.plugin.wechat.WXC;
import kr.co.Solrerio.FunGolf.plugin.wechat.WXOauth2Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BluetoothRadio;
import standin.INIpayPage;
import standin.InbirdieDevice;
import standin.TittleDevice;
import standin.WeChatApiServer;
import standin.WeChatApp;

/**
 * Plays Unity's part: Android (Robolectric) launches UnityPluginActivity, then each line of the
 * calls file (-Dcalls=...) is one call of the game's C# code, or a step of the user or of a
 * stand-in device. See README for the line format.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	/**
	 * findClass tries these prefixes in this order and takes the first class found, so a simple
	 * name that exists in two packages resolves to the earlier package.
	 */
	private static final String[] PACKAGES = { "kr.co.Solrerio.FunGolf.", "kr.co.Solrerio.FunGolf.plugin.inipay.",
			"kr.co.Solrerio.FunGolf.plugin.wechat.", "kr.co.Solrerio.FunGolf.plugin.sensor.tittle.", "kr.co.Solrerio.FunGolf.plugin.util." };

	/**
	 * Kept so the game's activity can be paused while the WeChat page shows and resumed
	 * afterwards.
	 */
	private ActivityController<UnityPluginActivity> _unityController;
	private UnityPluginActivity _unity;
	/** The game's activity is under the WeChat page. */
	private boolean _unityPaused;
	/** The app's own activities started and still open, the newest last, with their start. */
	private final List<Activity> _children = new ArrayList<>();
	/**
	 * Runs parallel to _children: entry i is the start request of child i. activities() pushes and
	 * pops both lists together, so the result of a finishing child goes back under that child's
	 * own request.
	 */
	private final List<ShadowActivity.IntentForResult> _requests = new ArrayList<>();
	/**
	 * Names for ${name} substitution in words(): run() sets "files" and serve() sets "served", so
	 * a line can use a name only after it has been set.
	 */
	private final Map<String, String> _vars = new HashMap<>();
	/** Android's request to turn Bluetooth on, waiting for the user's answer, and its starter. */
	private ShadowActivity.IntentForResult _enableRequest;
	/**
	 * The result of the request is delivered to this activity, not to whatever is on top when the
	 * user answers.
	 */
	private Activity _enableRequester;
	private BluetoothRadio _radio;
	private InbirdieDevice _inbirdie;
	private final Map<String, TittleDevice> _tittles = new HashMap<>();
	/**
	 * Remembers the last linked device, so tittle-* lines still reach it after the app has dropped
	 * the link, for example to bring it back.
	 */
	private TittleDevice _linkedTittle;
	/**
	 * Compared by identity in dialogShown(), so each new dialog is printed once.
	 */
	private Dialog _lastDialog;
	private WeChatApiServer _weChat;
	private WeChatApp _weChatApp;
	/**
	 * Null until a serve line runs; the finally block in run() stops it only when it is set.
	 */
	private HttpServer _files;

	@Test
	public void run() throws Exception {
		_weChat = new WeChatApiServer();
		// Set before the activity is built, so every WeChat API request the run makes goes to the
		// local server.
		WXC.setWXApiUrl(_weChat.baseUrl());
		Hosts.install();
		_unityController = Robolectric.buildActivity(UnityPluginActivity.class).setup();
		_unity = _unityController.get();
		// Needs the application context, so it is created only after the activity exists.
		_radio = new BluetoothRadio(_unity.getApplicationContext());
		_vars.put("files", _unity.getFilesDir().getPath());
		System.out.println("started " + _unity.getClass().getSimpleName());
		try {
			// Falls back to examples/session.txt when no calls property is given.
			for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/session.txt")))) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				final List<String> words = words(line);
				// The line is trimmed and not empty, so words() returns at least one word: the
				// first is the command and the rest are its arguments.
				step(words.get(0), words.subList(1, words.size()));
				// Every line gets about 50 ms, so timers, background threads and started
				// activities can settle before the next line runs.
				pass(50);
			}
		} finally {
			// Runs even when a line throws, so the servers are stopped while the test still fails.
			_weChat.stop();
			if (_files != null) {
				_files.stop(0);
			}
		}
	}

	/** Splits on blanks; "double quotes" keep blanks, "" is the empty string, ${name} is a value. */
	private List<String> words(String line) {
		final List<String> ret = new ArrayList<>();
		// The quoted alternative is tried first, so "a b" becomes the one word a b, and "" gives
		// an empty group 1 (not null), which is the empty string.
		final Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find()) {
			String word = (m.group(1) != null) ? m.group(1) : m.group(2);
			// Substitution runs after quotes are removed, so it also works inside quoted words.
			// HashMap order is unspecified, so a value that itself contains ${other} may or may
			// not be expanded.
			for (Map.Entry<String, String> v : _vars.entrySet()) {
				word = word.replace("${" + v.getKey() + "}", v.getValue());
			}
			ret.add(word);
		}
		return ret;
	}

	private void step(String cmd, List<String> args) throws Exception {
		switch (cmd) {
			// Added on top of the 50 ms that run() gives every line, so "wait 200" lets about 250
			// ms pass.
			case "wait": pass(Long.parseLong(args.get(0))); break;
			case "screen": screen(); break;
			case "select": shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(args.get(0))); break;
			case "cancel": ShadowDialog.getLatestDialog().cancel(); break;
			case "back":
				// The WeChat page is not one of the _children, so back goes to the page object
				// while it shows.
				if (weChatPageShows()) {
					_weChatApp.leave();
				} else {
					top().onBackPressed();
				}
				break;
			case "inbirdie": _inbirdie = InbirdieDevice.pair(args.get(0), args.get(1)); break;
			case "inbirdie-nearby":
				_inbirdie = InbirdieDevice.nearby(args.get(0), args.get(1));
				// Unlike a plain "inbirdie" line, this also puts the device in radio range, so a
				// scan can find it.
				_radio.inRange(_inbirdie.device());
				break;
			case "inbirdie-send": _inbirdie.send(Hosts.hex(args.get(0))); break;
			case "bluetooth": shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(args.get(0).equals("on")); break;
			case "allow": // Android turns Bluetooth on before it answers
				shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
				// A tick lets the radio see the adapter turned on before the activity receives
				// RESULT_OK.
				_radio.tick();
				answerEnableRequest(Activity.RESULT_OK);
				break;
			case "deny": answerEnableRequest(Activity.RESULT_CANCELED); break;
			// Keyed by the second argument, which linkedTittle() matches against the address the
			// app reports as connected.
			case "tittle": _tittles.put(args.get(1), new TittleDevice(args.get(0), args.get(1), Integer.parseInt(args.get(2)))); break;
			case "tittle-swing": linkedTittle().swing(Hosts.hex(args.get(0)), Hosts.hex(args.get(1))); break;
			case "tittle-club": linkedTittle().putOn(Integer.parseInt(args.get(0))); break;
			case "tittle-battery": linkedTittle().setBatteryLevel(Integer.parseInt(args.get(0))); break;
			case "tittle-step": linkedTittle().setSwingStep(Integer.parseInt(args.get(0))); break;
			case "tittle-away": linkedTittle().away(); break;
			case "tittle-back": linkedTittle().back(); break;
			case "wechat-user":
				_weChat.register(args.get(0), args.get(1));
				// Saves a freshly issued token straight into the app's storage, without the WeChat
				// app being involved.
				WXOauth2Token.parseAccessToken(_weChat.issueToken(args.get(0))).save(_unity);
				break;
			case "wechat-app":
				_weChat.register(args.get(0), args.get(1));
				// From now on, activities() offers each started intent to this app, and open()
				// decides whether it is the WeChat page.
				_weChatApp = WeChatApp.install(_unity, _weChat, args.get(0));
				break;
			case "wechat-allow": _weChatApp.allow(); break;
			case "wechat-deny": _weChatApp.deny(); break;
			case "inipay-page": System.out.println("-> " + INIpayPage.answer(top())); break;
			case "inipay-page-link": System.out.println("-> " + INIpayPage.follow(top(), args.get(0))); break;
			case "install": Hosts.installApp(_unity.getPackageManager(), args.get(0)); break;
			case "serve": serve(args.get(0)); break;
			// Any word not listed above is a method call, such as tittleGetConnectedDeviceAddress
			// or WXC.setWXApiUrl.
			default: call(cmd, args); break;
		}
	}

	/** The Tittle the app is linked to, or was last linked to. */
	private TittleDevice linkedTittle() {
		// Finds no match while the app reports no link or an unknown address; in that case the
		// last linked device is kept.
		final TittleDevice linked = _tittles.get(_unity.tittleGetConnectedDeviceAddress());
		_linkedTittle = (linked != null) ? linked : _linkedTittle;
		return _linkedTittle;
	}

	private void answerEnableRequest(int result) {
		// The request is cleared afterwards, so each Bluetooth request gets one answer.
		shadowOf(_enableRequester).receiveResult(_enableRequest.intent, result, null);
		_enableRequest = null;
	}

	/** A public method of the activity, or Class.method for a static one. */
	private void call(String name, List<String> args) throws Exception {
		Object target = _unity;
		Class<?> type = UnityPluginActivity.class;
		final int dot = name.lastIndexOf('.');
		// lastIndexOf splits at the last dot: "WXC.setWXApiUrl" looks up class WXC and calls its
		// static method setWXApiUrl with no target object.
		if (dot > 0) {
			target = null;
			type = findClass(name.substring(0, dot));
			name = name.substring(dot + 1);
		}
		for (Method m : type.getMethods()) {
			// A method matches on name, argument count and static-ness. The first match in
			// getMethods() order is used, so among overloads with equal arity the choice is not
			// fixed, and convert() may then reject the argument.
			if (m.getName().equals(name) && m.getParameterCount() == args.size() && Modifier.isStatic(m.getModifiers()) == (target == null)) {
				final Class<?>[] types = m.getParameterTypes();
				final Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					values[i] = convert(args.get(i), types[i]);
				}
				final Object ret = m.invoke(target, values);
				// Only non-void results are printed; a null result prints as "-> null".
				if (m.getReturnType() != void.class) {
					System.out.println("-> " + ret);
				}
				return;
			}
		}
		throw new IllegalArgumentException("no method " + name + " with " + args.size() + " arguments");
	}

	private static Class<?> findClass(String simpleName) throws ClassNotFoundException {
		for (String pkg : PACKAGES) {
			try {
				return Class.forName(pkg + simpleName);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		throw new ClassNotFoundException(simpleName);
	}

	private static Object convert(String s, Class<?> type) {
		if (type == String.class) return s;
		if (type == int.class) return Integer.parseInt(s);
		if (type == short.class) return Short.parseShort(s);
		if (type == byte.class) return Byte.parseByte(s);
		if (type == float.class) return Float.parseFloat(s);
		// Anything other than "true" in any letter case converts to false.
		if (type == boolean.class) return Boolean.parseBoolean(s);
		if (type == byte[].class) return Hosts.hex(s);
		// "" gives an empty array rather than one empty string. "a,b" gives {a, b}, and split
		// drops trailing empty parts, so "a," gives {a}.
		if (type == String[].class) return s.isEmpty() ? new String[0] : s.split(",");
		throw new IllegalArgumentException("unsupported parameter type " + type);
	}

	/** Lets time pass for the main looper's timers and the background threads, then does what
	 * Android does with activities started or finished meanwhile. */
	private void pass(long ms) throws InterruptedException {
		// The loop always runs at least once, even for 0 ms. Each round idles the looper 10 ms and
		// also sleeps 10 ms, so pass(50) runs at most about five rounds and the looper clock can
		// lag behind the real time that passes.
		final long end = System.currentTimeMillis() + ms;
		do {
			// Radio events are fed in before the looper runs, so the app handles them in the same
			// round.
			_radio.tick();
			// Checked before the looper runs, which catches a dialog that the previous line opened
			// even if it closes during this round.
			dialogShown();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// The real sleep gives background threads, such as socket readers and HTTP clients,
			// time to run.
			Thread.sleep(10);
			activities();
		} while (System.currentTimeMillis() < end);
	}

	private Activity top() {
		return _children.isEmpty() ? _unity : _children.get(_children.size() - 1);
	}

	private void activities() {
		// Only the current top activity's started intents are read, and this is the activity that
		// receives the results of children it started.
		final Activity starter = top();
		ShadowActivity.IntentForResult started;
		// Each call takes one recorded start off the queue, so the loop drains every start made
		// since the last round.
		while ((started = shadowOf(starter).getNextStartedActivityForResult()) != null) {
			final Intent intent = started.intent;
			final ComponentName c = intent.getComponent();
			// Activities of the app's own package are built for real with setup(), so they run
			// through create, start and resume with the intent they were started with.
			if (c != null && c.getPackageName().equals(_unity.getPackageName())) {
				try {
					final Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
					System.out.println("started " + cls.getSimpleName());
					_children.add(Robolectric.buildActivity(cls, intent).setup().get());
					_requests.add(started);
					continue;
				} catch (ClassNotFoundException e) {
					// not one of the app's own: shown below
				}
			}
			if (_weChatApp != null && _weChatApp.open(intent)) {
				_unityController.pause();
				_unityPaused = true;
				System.out.println("started WeChat page " + intent.getComponent().flattenToShortString());
				continue;
			}
			// Remembered so a later allow or deny line can answer it; the intent is still printed
			// below.
			if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
				_enableRequest = started;
				_enableRequester = starter;
			}
			System.out.println("started " + intent + (intent.getData() != null ? " data " + intent.getData() : "")
					+ (intent.hasExtra(Intent.EXTRA_INTENT) ? " for " + intent.getParcelableExtra(Intent.EXTRA_INTENT) : ""));
		}
		// At most one child is popped per call, and only the top one; a finishing child lower down
		// waits until those above it are gone.
		if (!_children.isEmpty() && top().isFinishing()) {
			final Activity child = _children.remove(_children.size() - 1);
			final ShadowActivity.IntentForResult request = _requests.remove(_requests.size() - 1);
			System.out.println("finished " + child.getClass().getSimpleName() + " with result " + shadowOf(child).getResultCode());
			// A negative request code marks a start without a result request
			// (Activity.startActivity uses -1), so nothing is delivered back.
			if (request.requestCode >= 0) {
				// After the pop, top() is the activity below the child, which is the one whose
				// starts were read when the child was pushed.
				shadowOf(top()).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
			}
		}
		// The game's activity comes back once the WeChat page and what it started are gone.
		if (_unityPaused && _children.isEmpty() && !weChatPageShows()) {
			_unityPaused = false;
			_unityController.resume();
			System.out.println("resumed " + _unity.getClass().getSimpleName());
		}
	}

	private boolean weChatPageShows() {
		return _weChatApp != null && _weChatApp.showing();
	}

	private void screen() {
		System.out.println("  activity: " + (weChatPageShows() ? "WeChat page"
				: top().getClass().getSimpleName() + (top().isFinishing() ? " (finishing)" : "")));
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog:" + describe(dialog));
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Prints a dialog shown since the last look, even one already closed. */
	private void dialogShown() {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// Compares by identity: the same dialog shown again is not printed twice, while a new
		// dialog is printed even if it has already closed.
		if (dialog != null && dialog != _lastDialog) {
			_lastDialog = dialog;
			System.out.println("shown dialog:" + describe(dialog));
		}
	}

	private static String describe(Dialog dialog) {
		final StringBuilder sb = new StringBuilder();
		if (dialog instanceof AlertDialog) {
			final ShadowAlertDialog a = shadowOf((AlertDialog) dialog);
			sb.append(" title=").append(a.getTitle()).append(" message=").append(a.getMessage());
			// The list view is non-null only for list dialogs, so items are printed only for
			// those.
			if (((AlertDialog) dialog).getListView() != null) {
				sb.append(" items=").append(java.util.Arrays.toString(a.getItems()));
			}
		}
		return sb.toString();
	}

	/** Serves the files of a folder over HTTP on 127.0.0.1; ${served} is its address. */
	private void serve(String dir) throws Exception {
		// Port 0 lets the system pick a free port; the actual port is read back below.
		_files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_files.createContext("/", exchange -> {
			// The request path is resolved under the folder. A missing file or a directory answers
			// 404 with an empty body, which the length 0 sends chunked.
			final File f = new File(dir, exchange.getRequestURI().getPath());
			final byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			exchange.sendResponseHeaders(f.isFile() ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		_files.start();
		// Set only once the server is listening, so lines after serve can use ${served}.
		_vars.put("served", "http://127.0.0.1:" + _files.getAddress().getPort());
		System.out.println("-> " + _vars.get("served"));
	}
}
