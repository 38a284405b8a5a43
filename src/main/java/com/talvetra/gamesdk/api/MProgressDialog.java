/*
 * Links a dialog's cancel to the task's cancel, so closing the dialog stops the work.
 */
package com.talvetra.gamesdk.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A progress dialog for a running task. Cancelling the dialog cancels the task.
 */
public class MProgressDialog extends ProgressDialog {

	@SuppressWarnings("rawtypes")
	public MProgressDialog(Context context, AsyncTaskBase task) {
		// Uses the default loading message.
		this(context, "正在加载，请稍等....", task);
	}

	@SuppressWarnings("rawtypes")
	public MProgressDialog(Context context, String message, final AsyncTaskBase task) {
		super(context);
		setMessage(message);
		setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// True lets AsyncTask interrupt the worker; AsyncTaskBase then runs onTaskFinish
				// through onCancelled and never onTaskSuccess.
				task.cancel(true);
			}
		});
	}
}
