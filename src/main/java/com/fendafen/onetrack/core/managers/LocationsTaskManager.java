/*
 * Binds the progress-dialog handling to LocationsTask and reports the finished or cancelled task
 * to the activity that created the manager.
 */
package com.fendafen.onetrack.core.managers;

import android.app.Activity;

import com.fendafen.onetrack.core.IProgressTracker;
import com.fendafen.onetrack.core.listeners.OnLocationsTaskCompleteListener;
import com.fendafen.onetrack.core.tasks.LocationsTask;

/**
 * Runs a LocationsTask behind a progress dialog; the activity passed in is its listener.
 */
public class LocationsTaskManager extends ProgressDialogTaskManager<LocationsTask> {
	private OnLocationsTaskCompleteListener mTaskCompleteListener;

	public LocationsTaskManager(Activity activity) {
		super(activity);
		// The activity must implement OnLocationsTaskCompleteListener; otherwise this cast throws
		// when the manager is created.
		mTaskCompleteListener = (OnLocationsTaskCompleteListener) activity;
	}

	@Override
	void attach(LocationsTask task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}

	@Override
	void handOn(LocationsTask task) {
		// Called on both completion and cancel, so the listener gets no separate signal of which
		// one happened.
		mTaskCompleteListener.OnLocationsTaskComplete(task);
	}
}
