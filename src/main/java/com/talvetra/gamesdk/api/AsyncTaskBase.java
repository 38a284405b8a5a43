/*
 * Wraps android.os.AsyncTask so that subclasses override plain hooks instead of AsyncTask methods.
 * The task field holds the latest run, so cancel only reaches the run started last.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Background work for a screen, run through an android.os.AsyncTask. onTaskStart runs first,
 * executeTask runs off the main thread, and its result goes to onTaskSuccess. An exception thrown
 * by the work goes to onTaskError instead of onTaskSuccess. onTaskFinish runs last in every case,
 * a cancel included.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> {
	private final Context context;
	private AsyncTask<Params, Progress, Result> task = null;

	public AsyncTaskBase(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Each call runs a new AsyncTask, so a task object can be executed again after a cancel.
	 */
	@SafeVarargs
	public final void execute(Params... params) {
		task = new AsyncTask<Params, Progress, Result>() {
			// Set on the worker thread and read in onPostExecute on the main thread; AsyncTask
			// runs the two in that order.
			private Exception error = null;

			@Override
			protected void onPreExecute() {
				onTaskStart();
			}

			@Override
			protected Result doInBackground(Params... params) {
				try {
					return executeTask(params);
				} catch (Exception e) {
					error = e;
					// This null result is never used, because onPostExecute checks error before it
					// looks at the result.
					return null;
				}
			}

			@Override
			protected void onPostExecute(Result result) {
				if (error != null) {
					onTaskError(error);
				} else {
					onTaskSuccess(result);
				}
				onTaskFinish();
			}

			// After a cancel AsyncTask calls this instead of onPostExecute, so neither
			// onTaskSuccess nor onTaskError runs.
			@Override
			protected void onCancelled() {
				onTaskFinish();
			}
		};
		task.execute(params);
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		// False when execute was never called, or when AsyncTask refuses the cancel, for example
		// because the run already finished.
		return task != null && task.cancel(mayInterruptIfRunning);
	}

	protected void onTaskStart() {
	}

	protected Result executeTask(Params... params) throws Exception {
		// The default does no work, so onTaskSuccess receives null.
		return null;
	}

	protected void onTaskSuccess(Result result) {
	}

	protected void onTaskFinish() {
	}

	/**
	 * Shows the error's message to the user.
	 */
	protected void onTaskError(Exception e) {
		Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
	}
}
