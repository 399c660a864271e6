package kr.pe.syyeop.android.util.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.HashMap;

/**
 * {@link Log} 를 대신할 사용자 커스텀 로거 클래스입니다.
 * 
 * <p>
 * <code>SyLog</code> 는 Android {@link Log} 클래스와 동일한 메소드를
 * 제공하며 {@link Log} 보다는 다양한 기능을 포함하고 있습니다.
 * </p>
 * 
 * <p>
 * <ul>
 * <li>로그 태그 변경: 여러개의 로그 태그를 사용할 수 있습니다.
 * {@link #setTagNameAndLevel(String, int)} 를 이용하면 특정 태그의 로그를 전혀 보이지
 * 않게 하거나 특정 로그레벨 이상의 로그만 보이도록 설정할 수 있습니다.
 * {@link SyLog} 를 이용하면 각 태그별로 로그레벨을 설정할 수 있어 태그기반 필터링이 가능합니다.</li>
 * <li>긴 로그 자동 분할: 아무리 긴 로그를 작성해도
 * 자동으로 3600자 단위로 나누어 출력하므로 전체 로그를 다 확인할 수 있습니다.</li>
 * <li>로그 상세모드: 로그에 호출한 클래스명과 메소드명을 자동으로 출력해 줍니다.</li>
 * <li>임시 로그(Temp log): 임시
 * 태그를 이용한 로그를 자유롭게 사용할 수 있습니다. 임시 태그의 로그는 {@link SyLog}
 * 를 초기화 할 때 릴리즈 빌드로 판단되면 꺼집니다.</li>
 * <li>기타 기능: 현재 로그 설정 문자열 생성</li>
 * </ul>
 * </p>
 * 
 * <p>
 * 이 {@link SyLog} 클래스는
 * {@link #init(Context, boolean, String, int, boolean)}
 * 를 통해 초기화를 할 수 있습니다. 초기화 시 다음과 같은 설정을 할 수 있습니다.
 * </p>
 * 
 * <ul>
 * <li>로그 사용여부 설정</li>
 * <li>기본 태그 설정</li>
 * <li>기본 태그의 로그 레벨 설정</li>
 * <li>로그 상세모드 설정</li>
 * </ul>
 * 
 */
public class SyLog {
	/**
	 * Longest message the Long methods and t() send in one call. Longer ones are split into pieces
	 * of this size. The check is on msg before the detail prefix is added, so one call can carry
	 * up to 3600 characters plus the prefix.
	 */
	private static final int LOG_MESSAGE_MAX_LENGTH = 3600;
	/**
	 * Index into the stack array read by getPrefix(). It only points at the user's frame while
	 * getPrefix() is called directly from a public log method that user code called directly.
	 * Another call layer in between makes the prefix name a SyLog method instead of the caller.
	 */
	private static final int STACK_TRACE_LEVELS_UP = 4;
	private static boolean s_enabled = true;
	private static String s_defaultTagName = "SyLog";
	/**
	 * null means temp logging is off: t() logs nothing and setTempTagName() is ignored. Only the
	 * debug path of the full init sets it, so after init(boolean) alone temp logs stay off.
	 */
	private static String s_tempTagName = null;
	private static int s_defaultLogLevel = Log.INFO;
	private static boolean s_useDetailPrefix = false;
	/**
	 * Levels for named tags only. A two-argument call whose tag is not a key here logs nothing,
	 * even when it equals the default tag name.
	 */
	private static HashMap<String, Integer> s_tagNames = new HashMap<String, Integer>();

	
	/**
	 * SyLog 사용여부를 설정합니다. false로 설정되면 어떠한 로그도 표시되지 않습니다.
	 * 
	 * @param enabled
	 *            SyLog 사용여부 (기본값: true)
	 */
	public static void init(boolean enabled) {
		// Only switches output on or off. Tag, level, detail mode and temp tag keep their current
		// values.
		s_enabled = enabled;
	}
	
	
	
	/**
	 * SyLog 의 초기 설정을 합니다.
	 * 
	 * @param context
	 *            안드로이드 콘텍스트
	 * @param enabled
	 *            SyLog 사용여부
	 * @param defaultTagName
	 *            기본 로그 태그명
	 * @param defaultLogLevel
	 *            기본 로그 레벨
	 * @param useDetailPrefix
	 *            상세모드로 로그를 출력할지 선택하는 값
	 */
	public static void init(Context context, boolean enabled,
			String defaultTagName, int defaultLogLevel, boolean useDetailPrefix) {

		// Applies to release and debug builds alike, before the build check below.
		s_enabled = enabled;

		// 기본태그 설정
		if (defaultTagName != null && defaultTagName.length() > 0) {
			s_defaultTagName = defaultTagName;
		}

		// 릴리즈 빌드시 기본 로그레벨은 모두 INFO, 상세모드는 OFF, 임시태그로그는 전부 OFF
		if (context != null) {
			// A null context skips this check and is treated like a debug build, so the passed
			// level and detail mode take effect. In a release build defaultLogLevel and
			// useDetailPrefix are ignored.
			if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
				s_defaultLogLevel = Log.INFO;
				s_useDetailPrefix = false;
				s_tempTagName = null; // 임시태그로그는 OFF
				// Return early so the debug settings below never override the release values.
				return;
			}
		}

		// 디버그 빌드시 기본 로그레벨은 설정한대로, 상세모드도 설정한대로, 단 임시태그 로그는 로그 레벨을
		// VERBOSE 로 작동
		s_defaultLogLevel = defaultLogLevel;
		s_useDetailPrefix = useDetailPrefix;
		// Setting a non-null temp tag here is what lets setTempTagName() work, so that call has an
		// effect only after this init.
		s_tempTagName = "TempLog";
	}

	
	
	/**
	 * 임시태그명을 설정합니다. 
	 * 
	 * @param tempTagName 임시태그명
	 */
	public static void setTempTagName(String tempTagName) {
		// Renames only while temp logging is on. In a release build, or before the full init, the
		// tag stays null and this call does nothing. A null or empty name keeps the current one.
		if (s_tempTagName != null) {
			// debug build 일 때만 설정 가능
			if (tempTagName != null && tempTagName.length() > 0) {
				s_tempTagName = tempTagName;
			}
		}
	}

	
	
	/**
	 * 로그태그별 로그레벨을 설정합니다. 기본 로그태그의 로그레벨은 반드시
	 * {@link #init(Context, boolean, String, int, boolean)} 을 통해서
	 * 변경해야 합니다.
	 * 
	 * @param tagName
	 *            태그명
	 * @param logLevel
	 *            로그레벨
	 */
	public static void setTagNameAndLevel(String tagName, int logLevel) {
		if (tagName == null || tagName.length() == 0) {
			return;
		}

		// Replaces any existing entry for the tag. Levels compare as Log constants, VERBOSE lowest
		// and ASSERT highest. A tag set to ASSERT passes no call, since no method here logs at
		// that level.
		s_tagNames.put(tagName, Integer.valueOf(logLevel));
	}
	
	
	
	/* ----------------------------------------------------------------------
	 * SyLog 로그 호출 메소드
	 * ----------------------------------------------------------------------
	 */
	
	
	
	public static void v(String msg) {
		if (!s_enabled) {
			return;
		}

		// Logs only when the configured level is at most this method's level. For example, the
		// default INFO drops v and d but passes i, w and e.
		if (s_defaultLogLevel > Log.VERBOSE) {
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		Log.v(s_defaultTagName, logString);
	}

	public static void v(String tagName, String msg) {
		if (!s_enabled) {
			return;
		}

		if (tagName == null || tagName.length() == 0) {
			return;
		}

		if (s_tagNames.containsKey(tagName) == false) {
			return;
		}

		// The containsKey check above guarantees an entry, and setTagNameAndLevel() never stores
		// null.
		int logLevel = s_tagNames.get(tagName).intValue();
		if (logLevel > Log.VERBOSE) {
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		Log.v(tagName, logString);
	}

	public static void vLong(String msg) {
		if (!s_enabled) {
			return;
		}

		// msg must be non-null: its length is read once the enable and level checks pass.
		if (s_defaultLogLevel > Log.VERBOSE) {
			return;
		}

		// 로그 메시지 길이 체크
		if (msg.length() <= LOG_MESSAGE_MAX_LENGTH) {
			Log.v(s_defaultTagName, s_useDetailPrefix ? getPrefix() + msg : msg);
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		// 로그 길이가 긴 경우 처리
		Log.v(s_defaultTagName, "log length = " + logString.length());
		// Always one more than the number of whole pieces. For example, 7300 characters give 7300
		// / 3600 + 1 = 3 pieces: 0-3600, 3600-7200 and 7200-7300, each logged as "chunk(n/3):"
		// followed by its text.
		int totalCount = (logString.length() / LOG_MESSAGE_MAX_LENGTH) + 1;
		for (int i = 0; i < totalCount; i++) {

			int l = (i + 1) * LOG_MESSAGE_MAX_LENGTH;
			int curPage = i + 1;
			StringBuilder tmpStr = new StringBuilder();
			tmpStr.append("chunk(").append(curPage).append("/")
					.append(totalCount).append("):");
			// The last piece takes the rest of the string, so the end index never passes the
			// string's length.
			if (l >= logString.length()) {
				Log.v(s_defaultTagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH))
						.toString());
			} else {
				Log.v(s_defaultTagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH,
								l)).toString());
			}
		}
	}

	public static void vLong(String tagName, String msg) {
		if (!s_enabled) {
			return;
		}

		if (tagName == null || tagName.length() == 0) {
			return;
		}

		if (s_tagNames.containsKey(tagName) == false) {
			return;
		}

		int logLevel = s_tagNames.get(tagName).intValue();
		if (logLevel > Log.VERBOSE) {
			return;
		}

		// 로그 메시지 길이 체크
		if (msg.length() <= LOG_MESSAGE_MAX_LENGTH) {
			Log.v(tagName, s_useDetailPrefix ? getPrefix() + msg : msg);
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		// 긴 로그 처리
		Log.v(tagName, "log length = " + logString.length());
		// Same split as vLong(String), logged under the given tag after the tag and VERBOSE
		// checks.
		int totalCount = (logString.length() / LOG_MESSAGE_MAX_LENGTH) + 1;
		for (int i = 0; i < totalCount; i++) {

			int l = (i + 1) * LOG_MESSAGE_MAX_LENGTH;
			int curPage = i + 1;
			StringBuilder tmpStr = new StringBuilder();
			tmpStr.append("chunk(").append(curPage).append("/")
					.append(totalCount).append("):");
			if (l >= logString.length()) {
				Log.v(tagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH))
						.toString());
			} else {
				Log.v(tagName, tmpStr.append(
						logString
								.substring(i * LOG_MESSAGE_MAX_LENGTH, l))
						.toString());
			}
		}
	}

	public static void d(String msg) {
		if (!s_enabled) {
			return;
		}

		if (s_defaultLogLevel > Log.DEBUG) {
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		Log.d(s_defaultTagName, logString);
	}

	public static void d(String tagName, String msg) {
		if (!s_enabled) {
			return;
		}

		if (tagName == null || tagName.length() == 0) {
			return;
		}

		if (s_tagNames.containsKey(tagName) == false) {
			return;
		}

		int logLevel = s_tagNames.get(tagName).intValue();
		if (logLevel > Log.DEBUG) {
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		Log.d(tagName, logString);
	}

	public static void dLong(String msg) {
		if (!s_enabled) {
			return;
		}

		if (s_defaultLogLevel > Log.DEBUG) {
			return;
		}

		// 길이에 따라서 한 번에 출력하거나 나누어 출력한다.
		if (msg.length() <= LOG_MESSAGE_MAX_LENGTH) {
			Log.d(s_defaultTagName, s_useDetailPrefix ? getPrefix() + msg : msg);
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		// 로그 길이가 긴 경우 처리
		Log.d(s_defaultTagName, "log length = " + logString.length());
		// Same split as vLong(String), at DEBUG under the default tag.
		int totalCount = (logString.length() / LOG_MESSAGE_MAX_LENGTH) + 1;
		for (int i = 0; i < totalCount; i++) {

			int l = (i + 1) * LOG_MESSAGE_MAX_LENGTH;
			int curPage = i + 1;
			StringBuilder tmpStr = new StringBuilder();
			tmpStr.append("chunk(").append(curPage).append("/")
					.append(totalCount).append("):");
			if (l >= logString.length()) {
				Log.d(s_defaultTagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH))
						.toString());
			} else {
				Log.d(s_defaultTagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH,
								l)).toString());
			}
		}
	}

	public static void dLong(String tagName, String msg) {
		if (!s_enabled) {
			return;
		}

		if (tagName == null || tagName.length() == 0) {
			return;
		}

		if (s_tagNames.containsKey(tagName) == false) {
			return;
		}

		int logLevel = s_tagNames.get(tagName).intValue();
		if (logLevel > Log.DEBUG) {
			return;
		}

		// 로그 메시지 길이 체크
		if (msg.length() <= LOG_MESSAGE_MAX_LENGTH) {
			Log.d(tagName, s_useDetailPrefix ? getPrefix() + msg : msg);
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		// 긴 로그 처리
		Log.d(tagName, "log length = " + logString.length());
		int totalCount = (logString.length() / LOG_MESSAGE_MAX_LENGTH) + 1;
		for (int i = 0; i < totalCount; i++) {

			int l = (i + 1) * LOG_MESSAGE_MAX_LENGTH;
			int curPage = i + 1;
			StringBuilder tmpStr = new StringBuilder();
			tmpStr.append("chunk(").append(curPage).append("/")
					.append(totalCount).append("):");
			if (l >= logString.length()) {
				Log.d(tagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH))
						.toString());
			} else {
				Log.d(tagName, tmpStr.append(
						logString
								.substring(i * LOG_MESSAGE_MAX_LENGTH, l))
						.toString());
			}
		}
	}

	public static void i(String msg) {
		if (!s_enabled) {
			return;
		}

		if (s_defaultLogLevel > Log.INFO) {
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		Log.i(s_defaultTagName, logString);
	}

	public static void i(String tagName, String msg) {
		if (!s_enabled) {
			return;
		}

		if (tagName == null || tagName.length() == 0) {
			return;
		}

		if (s_tagNames.containsKey(tagName) == false) {
			return;
		}

		int logLevel = s_tagNames.get(tagName).intValue();
		if (logLevel > Log.INFO) {
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		Log.i(tagName, logString);
	}

	public static void iLong(String msg) {
		if (!s_enabled) {
			return;
		}

		if (s_defaultLogLevel > Log.INFO) {
			return;
		}

		// 길이에 따라서 한 번에 출력하거나 나누어 출력한다.
		if (msg.length() <= LOG_MESSAGE_MAX_LENGTH) {
			Log.i(s_defaultTagName, s_useDetailPrefix ? getPrefix() + msg : msg);
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		// 로그 길이가 긴 경우 처리
		Log.i(s_defaultTagName, "log length = " + logString.length());
		// Same split as vLong(String), at INFO under the default tag.
		int totalCount = (logString.length() / LOG_MESSAGE_MAX_LENGTH) + 1;
		for (int i = 0; i < totalCount; i++) {

			int l = (i + 1) * LOG_MESSAGE_MAX_LENGTH;
			int curPage = i + 1;
			StringBuilder tmpStr = new StringBuilder();
			tmpStr.append("chunk(").append(curPage).append("/")
					.append(totalCount).append("):");
			if (l >= logString.length()) {
				Log.i(s_defaultTagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH))
						.toString());
			} else {
				Log.i(s_defaultTagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH,
								l)).toString());
			}
		}
	}

	public static void iLong(String tagName, String msg) {
		if (!s_enabled) {
			return;
		}

		if (tagName == null || tagName.length() == 0) {
			return;
		}

		if (s_tagNames.containsKey(tagName) == false) {
			return;
		}

		int logLevel = s_tagNames.get(tagName).intValue();
		if (logLevel > Log.INFO) {
			return;
		}

		// 로그 메시지 길이 체크
		if (msg.length() <= LOG_MESSAGE_MAX_LENGTH) {
			Log.i(tagName, s_useDetailPrefix ? getPrefix() + msg : msg);
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		// 긴 로그 처리
		Log.i(tagName, "log length = " + logString.length());
		int totalCount = (logString.length() / LOG_MESSAGE_MAX_LENGTH) + 1;
		for (int i = 0; i < totalCount; i++) {

			int l = (i + 1) * LOG_MESSAGE_MAX_LENGTH;
			int curPage = i + 1;
			StringBuilder tmpStr = new StringBuilder();
			tmpStr.append("chunk(").append(curPage).append("/")
					.append(totalCount).append("):");
			if (l >= logString.length()) {
				Log.i(tagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH))
						.toString());
			} else {
				Log.i(tagName, tmpStr.append(
						logString
								.substring(i * LOG_MESSAGE_MAX_LENGTH, l))
						.toString());
			}
		}
	}

	public static void w(String msg) {
		if (!s_enabled) {
			return;
		}

		if (s_defaultLogLevel > Log.WARN) {
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		Log.w(s_defaultTagName, logString);
	}

	public static void w(String tagName, String msg) {
		if (!s_enabled) {
			return;
		}

		if (tagName == null || tagName.length() == 0) {
			return;
		}

		if (s_tagNames.containsKey(tagName) == false) {
			return;
		}

		int logLevel = s_tagNames.get(tagName).intValue();
		if (logLevel > Log.WARN) {
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		Log.w(tagName, logString);
	}

	public static void wLong(String msg) {
		if (!s_enabled) {
			return;
		}

		if (s_defaultLogLevel > Log.WARN) {
			return;
		}

		// 길이에 따라서 한 번에 출력하거나 나누어 출력한다.
		if (msg.length() <= LOG_MESSAGE_MAX_LENGTH) {
			Log.w(s_defaultTagName, s_useDetailPrefix ? getPrefix() + msg : msg);
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		// 로그 길이가 긴 경우 처리
		Log.w(s_defaultTagName, "log length = " + logString.length());
		// Same split as vLong(String), at WARN under the default tag.
		int totalCount = (logString.length() / LOG_MESSAGE_MAX_LENGTH) + 1;
		for (int i = 0; i < totalCount; i++) {

			int l = (i + 1) * LOG_MESSAGE_MAX_LENGTH;
			int curPage = i + 1;
			StringBuilder tmpStr = new StringBuilder();
			tmpStr.append("chunk(").append(curPage).append("/")
					.append(totalCount).append("):");
			if (l >= logString.length()) {
				Log.w(s_defaultTagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH))
						.toString());
			} else {
				Log.w(s_defaultTagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH,
								l)).toString());
			}
		}
	}

	public static void wLong(String tagName, String msg) {
		if (!s_enabled) {
			return;
		}

		if (tagName == null || tagName.length() == 0) {
			return;
		}

		if (s_tagNames.containsKey(tagName) == false) {
			return;
		}

		int logLevel = s_tagNames.get(tagName).intValue();
		if (logLevel > Log.WARN) {
			return;
		}

		// 로그 메시지 길이 체크
		if (msg.length() <= LOG_MESSAGE_MAX_LENGTH) {
			Log.w(tagName, s_useDetailPrefix ? getPrefix() + msg : msg);
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		// 긴 로그 처리
		Log.w(tagName, "log length = " + logString.length());
		int totalCount = (logString.length() / LOG_MESSAGE_MAX_LENGTH) + 1;
		for (int i = 0; i < totalCount; i++) {

			int l = (i + 1) * LOG_MESSAGE_MAX_LENGTH;
			int curPage = i + 1;
			StringBuilder tmpStr = new StringBuilder();
			tmpStr.append("chunk(").append(curPage).append("/")
					.append(totalCount).append("):");
			if (l >= logString.length()) {
				Log.w(tagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH))
						.toString());
			} else {
				Log.w(tagName, tmpStr.append(
						logString
								.substring(i * LOG_MESSAGE_MAX_LENGTH, l))
						.toString());
			}
		}
	}

	public static void e(String msg) {
		if (!s_enabled) {
			return;
		}

		if (s_defaultLogLevel > Log.ERROR) {
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		Log.e(s_defaultTagName, logString);
	}

	public static void e(String tagName, String msg) {
		if (!s_enabled) {
			return;
		}

		if (tagName == null || tagName.length() == 0) {
			return;
		}

		if (s_tagNames.containsKey(tagName) == false) {
			return;
		}

		int logLevel = s_tagNames.get(tagName).intValue();
		if (logLevel > Log.ERROR) {
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		Log.e(tagName, logString);
	}

	public static void eLong(String msg) {
		if (!s_enabled) {
			return;
		}

		if (s_defaultLogLevel > Log.ERROR) {
			return;
		}

		// 길이에 따라서 한 번에 출력하거나 나누어 출력한다.
		if (msg.length() <= LOG_MESSAGE_MAX_LENGTH) {
			Log.e(s_defaultTagName, s_useDetailPrefix ? getPrefix() + msg : msg);
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		// 로그 길이가 긴 경우 처리
		Log.e(s_defaultTagName, "log length = " + logString.length());
		// Same split as vLong(String), at ERROR under the default tag.
		int totalCount = (logString.length() / LOG_MESSAGE_MAX_LENGTH) + 1;
		for (int i = 0; i < totalCount; i++) {

			int l = (i + 1) * LOG_MESSAGE_MAX_LENGTH;
			int curPage = i + 1;
			StringBuilder tmpStr = new StringBuilder();
			tmpStr.append("chunk(").append(curPage).append("/")
					.append(totalCount).append("):");
			if (l >= logString.length()) {
				Log.e(s_defaultTagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH))
						.toString());
			} else {
				Log.e(s_defaultTagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH,
								l)).toString());
			}
		}
	}

	public static void eLong(String tagName, String msg) {
		if (!s_enabled) {
			return;
		}

		if (tagName == null || tagName.length() == 0) {
			return;
		}

		if (s_tagNames.containsKey(tagName) == false) {
			return;
		}

		int logLevel = s_tagNames.get(tagName).intValue();
		if (logLevel > Log.ERROR) {
			return;
		}

		// 로그 메시지 길이 체크
		if (msg.length() <= LOG_MESSAGE_MAX_LENGTH) {
			Log.e(tagName, s_useDetailPrefix ? getPrefix() + msg : msg);
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		// 긴 로그 처리
		Log.e(tagName, "log length = " + logString.length());
		int totalCount = (logString.length() / LOG_MESSAGE_MAX_LENGTH) + 1;
		for (int i = 0; i < totalCount; i++) {

			int l = (i + 1) * LOG_MESSAGE_MAX_LENGTH;
			int curPage = i + 1;
			StringBuilder tmpStr = new StringBuilder();
			tmpStr.append("chunk(").append(curPage).append("/")
					.append(totalCount).append("):");
			if (l >= logString.length()) {
				Log.e(tagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH))
						.toString());
			} else {
				Log.e(tagName, tmpStr.append(
						logString
								.substring(i * LOG_MESSAGE_MAX_LENGTH, l))
						.toString());
			}
		}
	}

	public static void t(String msg) {
		if (!s_enabled) {
			return;
		}

		// Only s_enabled and the temp tag gate this method. It always logs at VERBOSE and ignores
		// the default and per-tag levels.
		if (s_tempTagName == null) {
			return;
		}

		// 길이에 따라서 임시태그로 한 번에 출력하거나 나누어 출력한다.
		if (msg.length() <= LOG_MESSAGE_MAX_LENGTH) {
			Log.v(s_tempTagName, s_useDetailPrefix ? getPrefix() + msg : msg);
			return;
		}

		String logString = msg;
		if (s_useDetailPrefix) {
			logString = getPrefix() + msg;
		}

		// 로그 길이가 긴 경우 처리
		Log.v(s_tempTagName, "log length = " + logString.length());
		int totalCount = (logString.length() / LOG_MESSAGE_MAX_LENGTH) + 1;
		for (int i = 0; i < totalCount; i++) {

			int l = (i + 1) * LOG_MESSAGE_MAX_LENGTH;
			int curPage = i + 1;
			StringBuilder tmpStr = new StringBuilder();
			tmpStr.append("chunk(").append(curPage).append("/")
					.append(totalCount).append("):");
			if (l >= logString.length()) {
				Log.v(s_tempTagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH))
						.toString());
			} else {
				Log.v(s_tempTagName, tmpStr
						.append(logString.substring(i * LOG_MESSAGE_MAX_LENGTH,
								l)).toString());
			}
		}
	}

	public static void test() {
	}

	private static String getPrefix() {
		// 로그 메소드를 호출한 쪽의 스택 프레임
		StackTraceElement stElement = Thread.currentThread().getStackTrace()[STACK_TRACE_LEVELS_UP];

		// 클래스명을 얻는다
		String className = stElement.getClassName();

		// 마지막 부분을 얻는다
		String[] arr = className.split("\\.");
		// Keeps only the simple class name: a.b.MainActivity becomes MainActivity. A nested or
		// anonymous class keeps its $ part, as in MainActivity$1.
		String tmpClassName = "";
		if (arr.length > 0) {
			tmpClassName = arr[arr.length - 1];
		}

		// 메소드명을 얻는다
		String methodName = stElement.getMethodName();

		// Gives, for example, [MainActivity:onCreate], which callers put in front of msg with no
		// space.
		return "[" + tmpClassName + ":" + methodName + "]";
	}

	/**
	 * 현재 등록된 로그 설정을 문자열로 반환합니다.
	 * 
	 * @return 현재 등록된 로그 설정을 문자열로
	 */
	public static String toStringForLogSettings() {

		StringBuilder sb = new StringBuilder();

		sb.append("------------------------------------\n");
		sb.append("enabled:").append(s_enabled).append("\n");
		sb.append("default tag:").append(s_defaultTagName).append("(")
				.append(toStringForLogLevel(s_defaultLogLevel)).append(")\n");
		sb.append("other tags(").append(s_tagNames.size()).append("):\n");
		// HashMap iteration, so tags appear in no fixed order.
		for (String tagName : s_tagNames.keySet()) {
			int logLevel = s_tagNames.get(tagName).intValue();
			sb.append("  ").append(tagName).append("(")
					.append(toStringForLogLevel(logLevel)).append(")\n");
		}
		sb.append("--------------------------------------\n");

		return sb.toString();
	}

	/**
	 * 로그레벨 번호에 대응하는 문자열을 반환합니다.
	 * 
	 * @param logLevel
	 *            로그레벨 번호
	 * @return 로그레벨 번호에 대응하는 문자열
	 */
	private static String toStringForLogLevel(int logLevel) {
		String ret = "";

		// Values other than the Log constants give an empty string.
		switch (logLevel) {
		case Log.VERBOSE:
			ret = "VERBOSE";
			break;
		case Log.DEBUG:
			ret = "DEBUG";
			break;
		case Log.INFO:
			ret = "INFO";
			break;
		case Log.WARN:
			ret = "WARN";
			break;
		case Log.ERROR:
			ret = "ERROR";
			break;
		case Log.ASSERT:
			ret = "ASSERT";
			break;
		}

		return ret;
	}

}
