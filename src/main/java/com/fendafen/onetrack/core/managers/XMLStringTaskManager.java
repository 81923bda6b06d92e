package com.fendafen.onetrack.core.managers;

import android.app.Activity;

import com.fendafen.onetrack.core.IProgressTracker;
import com.fendafen.onetrack.core.listeners.OnXMLStringTaskCompleteListener;
import com.fendafen.onetrack.core.tasks.XMLStringTask;

/**
 * Runs an XMLStringTask behind a progress dialog; the activity passed in is its listener.
 */
public class XMLStringTaskManager extends ProgressDialogTaskManager<XMLStringTask> {
	private OnXMLStringTaskCompleteListener mTaskCompleteListener;

	public XMLStringTaskManager(Activity activity) {
		super(activity);
		mTaskCompleteListener = (OnXMLStringTaskCompleteListener) activity;
	}

	@Override
	void attach(XMLStringTask task, IProgressTracker tracker) {
		task.setProgressTracker(tracker);
	}

	@Override
	void handOn(XMLStringTask task) {
		mTaskCompleteListener.onXMLStringTaskComplete(task);
	}
}
