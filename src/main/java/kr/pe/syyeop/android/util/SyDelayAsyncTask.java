/*
 * Waits a set number of milliseconds on a background thread, then tells a listener on the main
 * thread that it finished, unless the task was cancelled. Start it with executeTask. The delay is
 * 1000 ms when the one-listener constructor is used.
 */
package kr.pe.syyeop.android.util;

import android.os.AsyncTask;

import kr.pe.syyeop.android.util.core.SyAndroidUtil;
import kr.pe.syyeop.android.util.core.SyAsyncTask;
import kr.pe.syyeop.android.util.core.SyLog;
import kr.pe.syyeop.android.util.interfaces.SyOnFinishTaskListener;

public class SyDelayAsyncTask extends SyAsyncTask<Void, Void, Void> {
	long _delayTime = 1000;
	SyOnFinishTaskListener _finishListener;
	
	public SyDelayAsyncTask( SyOnFinishTaskListener listener ) {
		this._finishListener = listener;
	}
	
	public SyDelayAsyncTask( long delay, SyOnFinishTaskListener listener ) {
		this._delayTime = delay;
		this._finishListener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			SyLog.d("delay(" + _delayTime + ") task running....");
			// An interrupt ends the wait early, but the method still returns normally.
			Thread.sleep(_delayTime);
		} catch (InterruptedException e) {
			SyLog.i( "interrupted delay task" );
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		if ( !isCancelled() && _finishListener != null ) {
			_finishListener.onFinishTask(this, 1);
			// Cleared after the call, so this task no longer holds the listener and a second post
			// cannot call it again.
			_finishListener = null;
		}
	}

	public void executeTask() {
		if ( SyAndroidUtil.isHoneyCombOrLater() ) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			execute();
		}
	}
}
