/*
 * Contract through which the string-progress tasks report status text and then completion to an
 * attached tracker.
 */
package com.fendafen.onetrack.core;

public interface IProgressTracker {
    void onProgress(String progressMessage);
    void onComplete();
}
