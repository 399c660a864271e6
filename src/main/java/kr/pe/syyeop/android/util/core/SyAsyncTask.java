/*
 * Base for AsyncTask subclasses that supplies empty default callbacks and final launch helpers. On
 * Honeycomb or later, the parallel helper runs on THREAD_POOL_EXECUTOR and the serial helper on
 * SERIAL_EXECUTOR; on earlier levels both fall back to plain execute.
 */
package kr.pe.syyeop.android.util.core;

import android.os.AsyncTask;

@SuppressWarnings({"unused", "WeakerAccess", "UnusedReturnValue", "SameParameterValue"}) public abstract class SyAsyncTask<Params, Progress, Result>
    extends AsyncTask<Params, Progress, Result> {
  @Override protected void onPreExecute() { }

  @Override protected void onPostExecute(Result result) {
    if (isCancelled()) { }
  }

  @Override protected void onCancelled() { }
  // Identical to executeParallelTask, so the default launch uses the shared thread pool rather
  // than serial ordering.
  @SafeVarargs public final AsyncTask<Params, Progress, Result> executeTask(Params... params) {
    return executeParallelTask(params);
  }

  @SafeVarargs public final AsyncTask<Params, Progress, Result> executeParallelTask(Params... params) {
    return (SyAndroidUtil.isHoneyCombOrLater()) ? this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params) : this.execute(params);
  }

  @SafeVarargs public final AsyncTask<Params, Progress, Result> executeSerialTask(Params... params) {
    return (SyAndroidUtil.isHoneyCombOrLater()) ? this.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params) : this.execute(params);
  }
}
