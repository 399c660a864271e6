/*
 * Sends log calls to logcat and, after init, also to a size-limited text file through
 * java.util.logging. init creates the folder, a FileHandler with a timestamp-only formatter, and a
 * Logger that does not pass records to its parents. A non-null s_logger switches file output on,
 * and setDisable clears it. Each level method maps to a java.util.logging level, writes a trimmed
 * line to the file when enabled, and passes the raw message to logcat only if that level is at or
 * above s_loggerLevel. All state is static and shared by every caller.
 */
package kr.co.Solrerio.FunGolf.plugin.util;

import android.content.Context;
import android.os.Binder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import kr.pe.syyeop.android.util.core.SySimpleUtil;

public class FLog {
	private static final String TAG = "FLog";
	private static final SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ", Locale.getDefault());

    /**
     * Bytes per file (1 MiB). Because the count is one, "%g" in the file name is always 0.
     */
    private static final int LOG_FILE_SIZE_LIMIT = 1048576;
    private static final int LOG_FILE_MAX_COUNT = 1;

    private static volatile Context s_appContext = null;
    private static Logger s_logger = null;
    private static FileHandler s_loggerFileHandler = null;
    /**
     * Gates logcat output; the default INFO keeps v and d out of logcat.
     */
    private static Level s_loggerLevel = Level.INFO;
    private static String s_logFileFolderPath = null;

    private static String s_defaultTag = TAG;
    @SuppressWarnings("unused")
	private static Boolean s_useTempLogForSignedApk = null;

	public static void init(Context appContext, String logFileNamePrefix, String defaultTag) {
		init(appContext, null, logFileNamePrefix, defaultTag);
	}

	/**
	 * Only a call made while s_logger is null sets things up; later calls just refresh
	 * s_appContext and ignore the other arguments. After setDisable or a failed setup, the next
	 * call builds everything again.
	 */
	public static void init(Context appContext, String logFileFolderPath, String logFileNamePrefix, String defaultTag) {
		s_appContext = appContext;
		if (s_logger != null) {
			return;
		}

		s_defaultTag = SySimpleUtil.isEmpty(defaultTag) ? TAG : defaultTag;

		try {
			final String fsp = File.separator;
			if (SySimpleUtil.isEmpty(logFileFolderPath)) {
				// With no folder given, logs go to a "plugin" folder inside the parent of the
				// app's external files directory; if that directory is unavailable, the same
				// Android/data/<package> path is assembled by hand.
				File tFile = appContext.getExternalFilesDir(null);
				String exAppDataPath;
				if (tFile == null) {
					String packageName = appContext.getPackageName();
					exAppDataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + fsp + "Android" + fsp + "data" + fsp + packageName;
				} else {
					exAppDataPath = tFile.getParent();
				}
				s_logFileFolderPath = exAppDataPath + File.separator + "plugin";
			} else {
				s_logFileFolderPath = logFileFolderPath;
			}

			File logFolderFile = new File(s_logFileFolderPath);
			if (!logFolderFile.exists()) {
				logFolderFile.mkdirs();
			}
			String logFilePath = s_logFileFolderPath + File.separator + logFileNamePrefix + "-%g.txt";

			// Passing append as true keeps earlier content across restarts instead of truncating
			// the file.
			s_loggerFileHandler = new FileHandler(logFilePath, LOG_FILE_SIZE_LIMIT, LOG_FILE_MAX_COUNT, true);
	        s_loggerFileHandler.setFormatter(new Formatter() {
				@Override
				public String format(LogRecord r) {
					// The time is taken at formatting, not from the record, and only the message
					// is written; the callers add the level letter, tag, pid and trailing newline.
					Date date = new Date();
					StringBuilder ret = new StringBuilder(80);
					ret.append(formatter.format(date)).append(r.getMessage());
					return ret.toString();
				}
			});

	        s_logger = Logger.getLogger(FLog.class.getName());
	        s_logger.addHandler(s_loggerFileHandler);
	        // The logger starts at ALL whatever s_loggerLevel holds, so setLevel must be called
	        // after init to filter the file as well.
	        s_logger.setLevel(Level.ALL);
	        s_logger.setUseParentHandlers(false);
	        Log.d(TAG, "file log initialize");
		} catch (IOException e) {
			e.printStackTrace();
		}
	} //>> init

    public static boolean isEnabled() {
    	return s_logger != null;
    } //>> isEnabled

	/**
	 * s_logFileFolderPath is kept, so deleteAllLogFile still works afterwards.
	 */
	public static void setDisable() {
		if (isEnabled()) {
			s_logger.removeHandler(s_loggerFileHandler);
			s_loggerFileHandler.close();
			s_logger = null;
			s_loggerFileHandler = null;
		}
	} //>> setDisable

	public static void setLevel(Level newLevel) {
		s_loggerLevel = newLevel;
		if (s_logger != null) {
			s_logger.setLevel(newLevel);
		} else {
			// With no logger, the warning is skipped only for SEVERE or higher levels.
			if (s_loggerLevel.intValue() < Level.SEVERE.intValue()) {
				Log.w(TAG, "logger is null");
			}
		}
	} //>> setLevel

	@SuppressWarnings("unused")
	public static void deleteAllLogFile() {
		if (s_logFileFolderPath == null) {
			return;
		}

		// File logging is stopped first so that the handler's file is closed before the folder is
		// removed.
		setDisable();

		File file = new File(s_logFileFolderPath);
		if (file.exists()) {
			// path passed as a single argument so spaces in it are not split
			String[] deleteCmd = new String[] { "rm", "-r", s_logFileFolderPath };
			Runtime runtime = Runtime.getRuntime();
			try {
				// exec returns without waiting for rm, so the folder may still exist right after
				// this call.
				runtime.exec(deleteCmd);
			} catch (IOException e) {
			}
		}
	} //>> deleteAllLogFile

	/**
	 * Strips trailing \n and \r so each record ends with only the newline the callers add, e.g.
	 * "ok\r\n" becomes "ok". null, "" or "\n\n" give null, and nothing is written to the file.
	 */
	private static String logPreprocess(String log) {
		if (SySimpleUtil.isEmpty(log)) {
			return null;
		}
		int delCount = 0;
		for (int i = log.length() - 1; i >= 0; --i) {
			char lastCh = log.charAt(i);
			if (lastCh == '\n' || lastCh == '\r') {
				++delCount;
			} else {
				break;
			}
		}
		if (delCount < log.length()) {
			return log.substring(0, log.length() - delCount);
		} else {
			return null;
		}
	} //>> logPreprocess

	@SuppressWarnings("unused")
	public static void v(String tag, String msg) {
		// FINE is 500 and the default threshold INFO is 800; since 800 <= 500 fails, logcat skips
		// the message while the file, at ALL, still records it.
		Level currLevel = Level.FINE;
		if (s_logger != null) {
			// logcat below still takes msg itself: an empty or all-newline message gives null here
			String line = logPreprocess(msg);
			if (line != null) {
				// Outside an incoming binder call this is the process's own id.
				s_logger.log(currLevel, String.format(Locale.US, "V/%s(%d): %s\n", tag, Binder.getCallingPid(), line));
			}
		}

		if (s_loggerLevel.intValue() <=  currLevel.intValue()) {
			Log.v(tag, msg);
		}
	} //>> v

	@SuppressWarnings("unused")
	public static void v(String msg) {
		v(s_defaultTag, msg);
	} //>> v

	public static void d(String tag, String msg) {
		// CONFIG (700) reaches logcat only after setLevel(Level.CONFIG) or a lower level.
		Level currLevel = Level.CONFIG;
		if (s_logger != null) {
			String line = logPreprocess(msg);
			if (line != null) {
				s_logger.log(currLevel, String.format(Locale.US, "D/%s(%d): %s\n", tag, Binder.getCallingPid(), line));
			}
		}

		if (s_loggerLevel.intValue() <=  currLevel.intValue()) {
			Log.d(tag, msg);
		}
	} //>> d

	public static void d(String msg) {
		d(s_defaultTag, msg);
	} //>> d

	public static void i(String tag, String msg) {
		Level currLevel = Level.INFO;
		if (s_logger != null) {
			String line = logPreprocess(msg);
			if (line != null) {
				s_logger.log(currLevel, String.format(Locale.US, "I/%s(%d): %s\n", tag, Binder.getCallingPid(), line));
			}
		}

		if (s_loggerLevel.intValue() <=  currLevel.intValue()) {
			Log.i(tag, msg);
		}
	} //>> i

	public static void i(String msg) {
		i(s_defaultTag, msg);
	} //>> i

	public static void w(String tag, String msg) {
		Level currLevel = Level.WARNING;
		if (s_logger != null) {
			String line = logPreprocess(msg);
			if (line != null) {
				s_logger.log(currLevel, String.format(Locale.US, "W/%s(%d): %s\n", tag, Binder.getCallingPid(), line));
			}
		}

		if (s_loggerLevel.intValue() <=  currLevel.intValue()) {
			Log.w(tag, msg);
		}
	} //>> w

	public static void w(String msg) {
		w(s_defaultTag, msg);
	}

	public static void e(String tag, String msg) {
		// SEVERE (1000) passes every standard threshold except OFF.
		Level currLevel = Level.SEVERE;
		if (s_logger != null) {
			String line = logPreprocess(msg);
			if (line != null) {
				s_logger.log(currLevel, String.format(Locale.US, "E/%s(%d): %s\n", tag, Binder.getCallingPid(), line));
			}
		}
		if (s_loggerLevel.intValue() <=  currLevel.intValue()) {
			Log.e(tag, msg);
		}
	} //>> e

	public static void e(String msg) {
		e(s_defaultTag, msg);
	} //>> e

	/**
	 * Always goes to logcat at error priority, never to the file, and ignores s_loggerLevel.
	 */
	public static void t(String tag, String msg) {
		Log.e(tag, msg);
	} //>> t

	public static void t(String msg) {
		t(s_defaultTag, msg);
	} //>> t

}
