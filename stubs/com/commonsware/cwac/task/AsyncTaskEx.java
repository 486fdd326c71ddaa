// Stand-in for the CWAC task library's AsyncTaskEx: execute(params) runs doInBackground on a new thread, then
// onPostExecute(result) on the main thread (main-Looper Handler), and returns this. No progress or cancel.
package com.commonsware.cwac.task;

import android.os.Handler;
import android.os.Looper;

public abstract class AsyncTaskEx<Params, Progress, Result> {
	@SuppressWarnings("unchecked")
	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(getClass().getSimpleName()) {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}.start();
		return this;
	}
}
