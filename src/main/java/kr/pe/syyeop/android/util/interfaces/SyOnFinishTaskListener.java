/*
 * Callback that reports a finished AsyncTask together with an int result code, either failure or
 * success.
 */
package kr.pe.syyeop.android.util.interfaces;

import android.os.AsyncTask;

public interface SyOnFinishTaskListener {

	public static final int RESULT_CODE_FAIL = 0;
	public static final int RESULT_CODE_SUCCESS = 1;
	
	/**
	 * resultCode is a plain int, so nothing limits it to the two constants above.
	 */
	public void onFinishTask(AsyncTask<?, ?, ?> task, final int resultCode);
	
}
