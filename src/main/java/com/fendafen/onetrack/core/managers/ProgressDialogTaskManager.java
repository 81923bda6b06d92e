/*
 * Base for the managers that run an AsyncTask behind an indeterminate, cancelable ProgressDialog.
 * setupTask makes the manager the task's tracker and starts the task. The task then drives the
 * dialog through onProgress and ends it through onComplete, while the user can end it through the
 * dialog's cancel. Both endings pass the task to the subclass's handOn and then clear mAsyncTask.
 */
package com.fendafen.onetrack.core.managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.fendafen.onetrack.core.IProgressTracker;

/**
 * Shows a task's progress messages in a cancelable ProgressDialog. Cancelling the dialog cancels
 * the task and hands it to the listener; completion dismisses the dialog and hands it on.
 */
abstract class ProgressDialogTaskManager<T extends AsyncTask<Void, ?, ?>> implements IProgressTracker,
		DialogInterface.OnCancelListener {

	private final ProgressDialog mProgressDialog;
	/**
	 * Set by setupTask and cleared once the task has been handed on; null means no task is
	 * running.
	 */
	private T mAsyncTask;

	ProgressDialogTaskManager(Activity activity) {
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(this);
	}

	/** Attaches this manager as the task's progress tracker. */
	abstract void attach(T task, IProgressTracker tracker);

	/** Hands the finished or cancelled task to the listener. */
	abstract void handOn(T task);

	/**
	 * The tracker is attached before execute, and the task replays its first message on attach,
	 * so the dialog shows at once.
	 */
	public void setupTask(T asyncTask) {
		mAsyncTask = asyncTask;
		attach(mAsyncTask, this);
		mAsyncTask.execute();
	}

	@Override
	public void onProgress(String progressMessage) {
		mProgressDialog.setMessage(progressMessage);
		// The dialog appears with the first message only; later messages just change its text.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	@Override
	public void onComplete() {
		// The dialog is gone before the listener runs, so it is no longer showing over whatever
		// the listener does next.
		mProgressDialog.dismiss();
		handOn(mAsyncTask);
		mAsyncTask = null;
	}

	/**
	 * A cancel that arrives after the task has completed finds nothing left to cancel.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (mAsyncTask != null) {
			// The tracker is detached before the cancel, and the listener gets the task at once
			// rather than when it actually stops.
			attach(mAsyncTask, null);
			mAsyncTask.cancel(true);
			handOn(mAsyncTask);
			mAsyncTask = null;
		}
	}
}
