/*
 * Converts between Java integers and big-endian byte sequences, and renders values as lowercase
 * hex text. The readers and writers put the most significant byte at the lowest index, so a value
 * written with insertValueAtBytes and read back at the same index with bytesToShort or bytesToInt
 * comes out unchanged. Each public method is static and keeps no state. A bad buffer or index is
 * logged and answered with an empty string, a zero or no write, not with an exception.
 */
package kr.co.Solrerio.FunGolf.plugin.util;

import android.util.Log;

public class ConversionUtil {
	private static final String TAG = "ConversionUtil";

	public static String hexString(short val) {
		StringBuffer result = new StringBuffer(6);
		result.append("0x");
		// Masking with 0xFFFF removes the sign extension that widening a negative short adds, so
		// (short)0xFFF1 gives "0xfff1" instead of eight digits; shorter results are left-padded to
		// four digits, e.g. 1 gives "0x0001".
		String hexString = Integer.toHexString(val & 0xFFFF);
		if (hexString.length() < 4) {
			// The string does not change inside the loop, so "1f" gets exactly 4 - 2 = 2 zeros.
			for (int i = 0; i < 4 - hexString.length(); ++i) {
				result.append("0");
			}
		}
		result.append(hexString);
		return result.toString();
	} //>> hexString

	public static String hexString(int val) {
		StringBuffer result = new StringBuffer(10);
		result.append("0x");
		// Integer.toHexString prints a negative int in its unsigned two's-complement form, so -15
		// already has eight digits ("0xfffffff1"); only smaller non-negative values are padded,
		// e.g. 1 becomes "0x00000001".
		String hexString = Integer.toHexString(val);
		if (hexString.length() < 8) {
			for (int i = 0; i < 8 - hexString.length(); ++i) {
				result.append("0");
			}
		}
		result.append(hexString);
		return result.toString();
	} //>> hexString

	/**
	 * Each byte becomes two lowercase hex digits, optionally separated by single spaces; null or
	 * empty input gives "". For example {0x01, 0x0A, (byte)0xFF} gives "010aff", or "01 0a ff"
	 * with spaces.
	 */
	public static String hexStringFromBytes(byte[] buf, boolean useSpace) {
		if (buf == null || buf.length == 0) {
			Log.d(TAG, "buf is empty");
			return "";
		}
		StringBuffer result = new StringBuffer(buf.length * 2);
		for (int i = 0; i < buf.length; ++i) {
			byte tByte = buf[i];
			// Masking with 0xFF maps a negative byte to 0..255 first, so (byte)0xFF prints "ff"
			// rather than "ffffffff"; a single digit such as "a" is padded to "0a" below.
			String hexString = Integer.toHexString(tByte & 0xFF);
			if (hexString.length() == 1) {
				result.append("0").append(hexString);
				if (useSpace) {
					result.append(" ");
				}
			} else if (hexString.length() == 2) {
				result.append(hexString);
				if (useSpace) {
					result.append(" ");
				}
			} else {
				//에러 상황!
				Log.e(TAG, "invalid:" + hexString);
				result.setLength(0);
				break;
			}
		} //>>for

		// Every byte appended a trailing space, so the last one is removed to leave spaces only
		// between bytes.
		if (useSpace && result.length() > 0 && result.charAt(result.length() - 1) == ' ') {
			result.deleteCharAt(result.length() - 1);
		}
		return result.toString();
	} //>> hexStringFromBytes

	/**
	 * Works like the whole-array form over buf[beginIndex..endIndex], with endIndex inclusive and
	 * required to be below buf.length: on a 10-byte array 0..9 is accepted and 0..10 returns "".
	 * When beginIndex is larger than endIndex, the loop never runs and the result is "".
	 */
	public static String hexStringFromBytes(byte[] buf, int beginIndex, int endIndex, boolean useSpace) {
		if (buf == null || buf.length == 0) {
			Log.d(TAG, "buf is empty");
			return "";
		}
		if (beginIndex < 0 || endIndex >= buf.length) {
			Log.d(TAG, "invalid param(beginIndex:" + beginIndex + ", endIndex:" + endIndex + ", buf.length:" + buf.length + ")");
			return "";
		}

		StringBuffer result = new StringBuffer(buf.length * 2);
		for (int i = beginIndex; i <= endIndex; ++i) {
			byte tByte = buf[i];
			String hexString = Integer.toHexString(tByte & 0xFF);
			if (hexString.length() == 1) {
				result.append("0").append(hexString);
				if (useSpace) {
					result.append(" ");
				}
			} else if (hexString.length() == 2) {
				result.append(hexString);
				if (useSpace) {
					result.append(" ");
				}
			} else {
				//에러 상황!
				Log.e(TAG, "invalid:" + hexString);
				result.setLength(0);
				break;
			}
		} //>>for

		if (useSpace && result.length() > 0 && result.charAt(result.length() - 1) == ' ') {
			result.deleteCharAt(result.length() - 1);
		}
		return result.toString();
	} //>> hexStringFromBytes

	public static short bytesToShort(byte[] buf, int beginIndex) {
		if (buf == null || buf.length == 0) {
			Log.d(TAG, "buf is empty");
			return 0;
		}
		// Both beginIndex and beginIndex + 1 must be valid. The 0 returned on bad input cannot be
		// told apart from two stored zero bytes.
		if (beginIndex < 0 || beginIndex + 1 >= buf.length) {
			Log.d(TAG, "invalid param(index:" + beginIndex + ", len:" + buf.length + ")");
			return 0;
		}
		// Each byte is masked before shifting, so a negative low byte cannot sign-extend over the
		// high byte; the bytes {(byte)0xFF, 0x01} give 0xFF01, which narrows to -255.
		short val = (short) (((buf[beginIndex] & 0xFF) << 8) | (buf[beginIndex+1] & 0xFF));

		return val;
	} //>> bytesToShort

	public static int bytesToInt(byte[] buf, int beginIndex) {
		if (buf == null || buf.length == 0) {
			Log.d(TAG, "buf is empty");
			return 0;
		}

		// Four bytes must fit, so beginIndex can be at most buf.length - 4.
		if (beginIndex < 0 || beginIndex + 3 >= buf.length) {
			Log.d(TAG, "invalid param(index:" + beginIndex + ", len:" + buf.length + ")");
			return 0;
		}

		int val = 0;
		// Byte i is shifted by (3 - i) * 8, i.e. 24, 16, 8 and 0, so {1, 2, 3, 4} gives 0x01020304
		// and four 0xFF bytes give -1.
		for (int i = 0; i < 4; ++i) {
			int n = (3 - i) * 8;
			val |= (buf[beginIndex + i] & 0xFF) << n;
		}

		return val;
	} //>> bytesToInt

	public static byte[] toBytes(short val) {
		byte[] ret = new byte[2];
		// The loop runs once, with a shift of 8 for the high byte, and the low byte is stored
		// after it, so (short)0xFF01 gives {(byte)0xFF, 0x01}.
		for (int i = 0; i < ret.length - 1; ++i) {
			int n = (ret.length - i - 1) * 8;
			ret[i] = (byte) ((val >> n) & 0xFF);
		}
		ret[ret.length - 1] = (byte) (val & 0xFF);

		return ret;
	} //>> toBytes

	public static byte[] toBytes(int val) {
		byte[] ret = new byte[4];
		// The loop fills indices 0..2 with shifts 24, 16 and 8 and the low byte goes last, so
		// 0x01020304 gives {1, 2, 3, 4}.
		for (int i = 0; i < ret.length - 1; ++i) {
			int n = (ret.length - i - 1) * 8;
			ret[i] = (byte) ((val >> n) & 0xFF);
		}
		ret[ret.length - 1] = (byte) (val & 0xFF);

		return ret;
	} //>> toBytes

	public static void insertValueAtBytes(byte[] buf, short val, int beginIndex) {
		if (buf == null || buf.length == 0) {
			Log.d(TAG, "buf is empty");
			return;
		}
		// Without room for two bytes, buf is left untouched and only a debug line is logged.
		if (beginIndex < 0 || beginIndex + 1 >= buf.length) {
			Log.d(TAG, "invalid param(index:" + beginIndex + ", len:" + buf.length + ")");
			return;
		}

		// The high byte is written first, matching bytesToShort.
		buf[beginIndex] = (byte) ((val >> 8) & 0xFF);
		buf[beginIndex + 1] = (byte) (val & 0xFF);
	} //>> insertValueAtBytes

	public static void insertValueAtBytes(byte[] buf, int val, int beginIndex) {
		if (buf == null || buf.length == 0) {
			Log.d(TAG, "buf is empty");
			return;
		}
		// In a 10-byte buffer, index 6 is the highest start accepted; index 7 leaves buf
		// unchanged.
		if (beginIndex < 0 || beginIndex + 3 >= buf.length) {
			Log.d(TAG, "invalid param(index:" + beginIndex + ", len:" + buf.length + ")");
			return;
		}

		// Writes big-endian with shifts 24, 16, 8 and 0, e.g. 0xFFF1F2F3 at index 6 puts ff f1 f2
		// f3 into buf[6..9].
		for (int i = 0; i < 4; ++i) {
			int n = (4 - i - 1) * 8;
			buf[beginIndex + i] = (byte)((val >> n) & 0xFF);
		}
		buf[beginIndex + 3] = (byte)(val & 0xFF);
	} //>> insertValueAtBytes

	/**
	 * The result is a short so it can hold 0..255: (byte)0xFF gives 255.
	 */
	public static short toUnsignedByte(byte b) {
		return (short) (b & 0xff);
	} //>> toUnsignedByte

	/**
	 * The 16 bits are read as unsigned 0..65535 in an int: (short)0xFF01, which is -255, gives
	 * 65281.
	 */
	public static int toUnsignedShort(short s) {
		return s & 0xffff;
	} //>> toUnsignedShort

	@SuppressWarnings("unused")
	private void test() {
		Log.d(TAG, "hexShort:" + ConversionUtil.hexString((short) 0));
		Log.d(TAG, "hexShort:" + ConversionUtil.hexString((short) 1));
		short valShort = (short) 0xFFF1;
		Log.d(TAG, "hexShort:" + ConversionUtil.hexString(valShort));
		Log.d(TAG, "hexInt:" + ConversionUtil.hexString(0));
		Log.d(TAG, "hexInt:" + ConversionUtil.hexString(1));
		int valInt = 0xFFFFFFF1;
		Log.d(TAG, "hexInt:" + ConversionUtil.hexString(valInt));

		Log.d(TAG, "////////////////////////////////////////////////////////////");
		byte[] temp = new byte[]{0x01, 0x02, 0x03, (byte) 0xFF, (byte) 0xff, (byte) 0x91, (byte) 0x88, 0x00, 0x09, 0x0A};
		Log.d(TAG, "hexString:" +  ConversionUtil.hexStringFromBytes(temp, 2, 8, true));
		Log.d(TAG, "hexString:" +  ConversionUtil.hexStringFromBytes(temp, 2, 6, false));
		Log.d(TAG, "bytesToShort:" + ConversionUtil.bytesToShort(temp, 0));
		Log.d(TAG, "bytesToShort:" + ConversionUtil.bytesToShort(temp, 3));
		Log.d(TAG, "bytesToInt:" + ConversionUtil.bytesToInt(temp, 1));
		Log.d(TAG, "bytesToInt:" + ConversionUtil.bytesToInt(temp, 4));

		Log.d(TAG, "////////////////////////////////////////////////////////////");
		byte b = (byte) 0xFF;
		byte[] buff = new byte[]{b, b};
		Log.d(TAG, "byte:" + b);
		Log.d(TAG, "unsigned byte1:" + ConversionUtil.toUnsignedByte(b));
		short convertShort = bytesToShort(buff, 0);
		Log.d(TAG, "byte to short:" + convertShort);
		Log.d(TAG, "byte to unsigned short:" + toUnsignedShort(convertShort));

		Log.d(TAG, "////////////////////////////////////////////////////////////");
		short s = (short) 0xFF01;
		Log.d(TAG, "short:" + s);
		Log.d(TAG, "unsigned short:" + toUnsignedShort(s));

		byte[] temp2 = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		Log.d(TAG, "original:" + hexStringFromBytes(temp2, true));
		Log.d(TAG, "hexString(0-10):" + hexStringFromBytes(temp2, 0, 10, false));
		Log.d(TAG, "hexString(0-3):" + hexStringFromBytes(temp2, 0, 3, false));
		Log.d(TAG, "hexString(2-5):" + hexStringFromBytes(temp2, 2, 5, false));
		Log.d(TAG, "hexString(7-9):" + hexStringFromBytes(temp2, 7, 9, false));
		insertValueAtBytes(temp2, s, 2);
		Log.d(TAG, "insertValueAtBytes:" + hexStringFromBytes(temp2, true));
		insertValueAtBytes(temp2, 0xFFF1F2F3, 7);
		Log.d(TAG, "insertValueAtBytes:" + hexStringFromBytes(temp2, true));
		insertValueAtBytes(temp2, 0xFFF1F2F3, 6);
		Log.d(TAG, "insertValueAtBytes:" + hexStringFromBytes(temp2, true));
	} //>> test

}
