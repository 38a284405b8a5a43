package com.talvetra.gamesdk.api;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Background work for a screen, run through an android.os.AsyncTask. Subclasses override either
 * spelling of each hook: onPreExecute calls onTaskStart, doInBackground calls executeTask,
 * onPostExecute calls onTaskSuccess and onFinish calls onTaskFinish. An exception thrown by the
 * work goes to onTaskError instead of onPostExecute. onFinish runs last in every case, a cancel
 * included.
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
			private Exception error = null;

			@Override
			protected void onPreExecute() {
				AsyncTaskBase.this.onPreExecute();
			}

			@Override
			protected Result doInBackground(Params... params) {
				try {
					return AsyncTaskBase.this.doInBackground(params);
				} catch (Exception e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Result result) {
				if (error != null) {
					onTaskError(error);
				} else {
					AsyncTaskBase.this.onPostExecute(result);
				}
				onFinish();
			}

			@Override
			protected void onCancelled() {
				onFinish();
			}
		};
		task.execute(params);
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		return task != null && task.cancel(mayInterruptIfRunning);
	}

	protected void onPreExecute() {
		onTaskStart();
	}

	protected Result doInBackground(Params... params) throws Exception {
		return executeTask(params);
	}

	protected void onPostExecute(Result result) {
		onTaskSuccess(result);
	}

	protected void onFinish() {
		onTaskFinish();
	}

	protected void onTaskStart() {
	}

	protected Result executeTask(Params... params) throws Exception {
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
