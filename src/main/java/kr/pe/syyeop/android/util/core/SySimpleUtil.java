package kr.pe.syyeop.android.util.core;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import java.util.List;
import java.util.Set;

/**
 * null 또는 empty 체크를 일관성 있게, 직관적으로 할 수 있도록 null 과 empty 체크 함수들을 static 으로 제공합니다.
 * <ul>
 * <li>null 과 empty 를 동시에 체크</li>
 * <li>커서를 직관적으로 체크 기능 제공</li>
 * <li>Simple Toast 기능 제공</li>
 * <li>Simple AlertDialog 기능 제공</li>
 * </ul>
 * 
 */
public class SySimpleUtil {
	/**
	 * Empty method; calling it has no effect.
	 */
	public static void _Check_null_and_empty____________________________________________________() {
	}

	/**
	 * 입력된 String 이 null 인 경우 "" 를 반환합니다.
	 * 
	 * @param input
	 *            문자열
	 * @return String null이면 "", 입력 String이면 입력 String
	 */
	public static String notNull(String input) {
		if (input == null) {
			// Callers can then concatenate or call String methods on the result without a null
			// check.
			return "";
		}

		return input;
	}

	/**
	 * 입력 문자열이 null 또는 "" 인 경우의 판단을 수행합니다.
	 * {@link android.text.TextUtils#isEmpty(CharSequence)} 와 동일 기능입니다.
	 * 
	 * @param str
	 *            문자열
	 * @return null 또는 ""이면 true, 아니면 false
	 */
	public static boolean isEmpty(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 입력된 문자열이 null 이거나 empty 일때 기본값을 반환합니다.<br>
	 * 
	 * @param str
	 *            입력문자열
	 * @param defaultStr
	 *            기본값
	 * @return 결과 String
	 */
	public static String isEmpty(String str, String defaultStr) {
		if (str == null || str.length() == 0) {
			// defaultStr is returned as given, so the result is null or empty if defaultStr is.
			return defaultStr;
		}

		return str;
	}

	/**
	 * {@link Boolean} 배열의 null 또는 empty 여부를 판단합니다.
	 * 
	 * @param arr
	 *            배열
	 * @return null 또는 길이가 0이면 true, 길이가 0이 아니면 false
	 */
	public static boolean isEmpty(Boolean[] arr) {
		if (arr == null || arr.length == 0) {
			return true;
		}
		return false;
	}

	/**
	 * {@link Integer} 배열의 null 또는 empty 여부를 판단합니다.
	 * 
	 * @param arr
	 *            배열
	 * @return null 또는 길이가 0이면 true, 길이가 0이 아니면 false
	 */
	public static boolean isEmpty(Integer[] arr) {
		if (arr == null || arr.length == 0) {
			return true;
		}
		return false;
	}

	/**
	 * {@link Long} 배열의 null 또는 empty 여부를 판단합니다.
	 * 
	 * @param arr
	 *            배열
	 * @return null 또는 길이가 0이면 true, 길이가 0이 아니면 false
	 */
	public static boolean isEmpty(Long[] arr) {
		if (arr == null || arr.length == 0) {
			return true;
		}
		return false;
	}

	/**
	 * {@link String} 배열의 null 또는 empty 여부를 판단합니다.
	 * 
	 * @param arr
	 *            배열
	 * @return null 또는 길이가 0이면 true, 길이가 0이 아니면 false
	 */
	public static boolean isEmpty(String[] arr) {
		if (arr == null || arr.length == 0) {
			return true;
		}
		return false;
	}

	/**
	 * {@link Object} 배열의 null 또는 empty 여부를 판단합니다.
	 * 
	 * @param arr
	 *            배열
	 * @return null 또는 길이가 0이면 true, 길이가 0이 아니면 false
	 */
	public static boolean isEmpty(Object[] arr) {
		// The typed overloads above are chosen first for their own array types. Any other
		// reference array lands here, while primitive arrays such as int[] match none of these
		// overloads.
		if (arr == null || arr.length == 0) {
			return true;
		}
		return false;
	}

	/**
	 * {@link List} 의 null 또는 empty 여부를 판단합니다.
	 * 
	 * @param list
	 *            리스트
	 * @return null 또는 사이즈가 0이면 true, 사이즈가 0이 아니면 false
	 */
	public static boolean isEmpty(List<?> list) {
		// size() == 0 matches isEmpty() for standard lists; a null list counts as empty.
		if (list == null || list.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * {@link Set} 의 null 또는 empty 여부를 판단합니다.
	 * 
	 * @param set
	 *            셋 객체
	 * @return null 또는 사이즈가 0이면 true, 사이즈가 0이 아니면 false
	 */
	public static boolean isEmpty(Set<?> set) {
		if (set == null || set.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * {@link Cursor} 객체의 null 또는 empty 여부를 판단합니다. {@link Cursor} 에 데이터가 하나도 없거나
	 * {@link Cursor#moveToFirst} 를 이동시킬 데이터가 하나도 없을 때 true 를 반환합니다.
	 * 
	 * @param cursor
	 * @return null 또는 사이즈가 0이면 true, 사이즈가 0이 아니면 false
	 */
	public static boolean isEmpty(Cursor cursor) {
		// getCount() is checked first and short-circuits. When the cursor has rows, moveToFirst()
		// leaves it on the first row, so any earlier position is lost and the caller reads from
		// row one.
		if (cursor == null || cursor.getCount() == 0
				|| !cursor.moveToFirst()) {
			return true;
		}
		return false;
	}

	public static void _Simple_toast_and_dialog_____________________________________________________() {
	}

	/**
	 * 간단한 Toast 메시지를 토스트시킵니다.
	 * 
	 * @param context
	 *            액티비티 컨텍스트나 application 컨텍스트
	 * @param message
	 *            메시지
	 * @return Toast 객체
	 */
	public static Toast toast(Context context, String message) {
		// Always LENGTH_LONG. The toast is already shown when returned, so the caller can only
		// cancel it.
		Toast ret = Toast.makeText(context, message, Toast.LENGTH_LONG);
		ret.show();

		return ret;
	}

	/**
	 * 간단한 Toast 메시지를 토스트시킵니다.
	 * 
	 * @param context
	 *            액티비티 컨텍스트나 application 컨텍스트
	 * @param stringResId
	 *            메시지 string resource id
	 * @return Toast 객체
	 */
	public static Toast toast(Context context, int stringResId) {
		// stringResId must be a string resource id; it is resolved through the given context.
		Toast ret = Toast.makeText(context, stringResId, Toast.LENGTH_LONG);
		ret.show();

		return ret;
	}

	/**
	 * 간단한 메시지 다이어로그를 보여줍니다.
	 * 
	 * @param context
	 *            액티비티 컨텍스트나 application 컨텍스트
	 * @param title
	 *            제목
	 * @param message
	 *            메시지
	 * @return AlertDialog 객체
	 */
	public static AlertDialog showAlert(Context context, String title, String message) {
		// No buttons are set. The dialog is created and shown in one step, and returned so the
		// caller can dismiss it.
		AlertDialog alert = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).create();
		alert.show();
		return alert;
	}

	/**
	 * 간단한 메시지 다이어로그를 보여줍니다.
	 * 
	 * @param context
	 *            액티비티 컨텍스트나 application 컨텍스트
	 * @param titleResId
	 *            제목 string resource id
	 * @param messageResId
	 *            메시지 string resource id
	 * @return AlertDialog 객체
	 */
	public static AlertDialog showAlert(Context context, int titleResId,
			int messageResId) {
		// Both ids must be string resource ids resolved through the given context.
		AlertDialog alert = new AlertDialog.Builder(context).setTitle(titleResId)
				.setMessage(messageResId).create();
		alert.show();
		return alert;
	}

	/**
	 * 간단한 메시지 다이어로그를 보여줍니다. 제목은 지정할 수 없고 메시지만 지정합니다.
	 * 
	 * @param context
	 *            액티비티 컨텍스트나 application 컨텍스트
	 * @param message
	 *            메시지
	 * @return AlertDialog 객체
	 */
	public static AlertDialog showAlert(Context context, String message) {
		// Without setTitle the dialog shows only the message.
		AlertDialog alert = new AlertDialog.Builder(context).setMessage(message)
				.create();
		alert.show();
		return alert;
	}

	/**
	 * 간단한 메시지 다이어로그를 보여줍니다. 제목은 지정할 수 없고 메시지만 지정합니다.
	 * 
	 * @param context
	 *            액티비티 컨텍스트나 application 컨텍스트
	 * @param messageResId
	 *            메시지 string resource id
	 * @return AlertDialog 객체
	 */
	public static AlertDialog showAlert(Context context, int messageResId) {
		AlertDialog alert = new AlertDialog.Builder(context).setMessage(
				messageResId).create();
		alert.show();
		return alert;
	}

}
