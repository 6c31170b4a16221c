/*
 * Tracks one pending hub operation under a generated id, ending it exactly once through
 * completion, failure or timeout. ProcessManager registers the process, matches incoming messages
 * to it by id, calls complete, fail or progress, and periodically removes finished processes. The
 * timeout runs on ProcessManager's shared timer from the moment of construction and can be
 * rescheduled by later progress messages. The finished flag is the shared state: once set, later
 * completions, failures, progress and timer firings are ignored.
 */
package com.cyrifen.client.sdk.hotspot;

import android.os.SystemClock;

import java.util.Random;
import java.util.TimerTask;

public class SdkProcess {
	private static final String TAG = "Process";

	/**
	 * Only used here as the default initial status; the other codes are the process states
	 * ProcessManager reads from server messages, and STATUS_TIMED_OUT is also the error code
	 * passed on timeout.
	 */
	public final static int STATUS_ABORTED = -3;

    public final static int STATUS_TIMED_OUT = -2;

    public final static int STATUS_FAILED = -1;

    public final static int STATUS_COMPLETE = 0;

    public final static int STATUS_PROGRESS = 1;


    public static Random RANDOM_SOURCE = new Random();

    private static final long DEFAULT_TIMEOUT_MS = 12000;

    /**
     * Counted from startTime, not from the last reschedule, so changing it keeps time already
     * spent.
     */
    private long timeoutMs = DEFAULT_TIMEOUT_MS;

    private static final long MAX_TIMEOUT_MS = 15000;

	private ProcessCallback callback;

    private long startTime;

    private TimerTask timeoutTask;
    private boolean finished = false;
    private int initialStatus;
    private String id;

    public interface ProcessCallback {
		void onComplete(String sessionName, String data);
		void onError(int errorCode);

        default void onProgress(String sessionName, String data, int statusCode, String id) {}
	}

	public SdkProcess(ProcessCallback callback) {
	    this(callback, STATUS_ABORTED, DEFAULT_TIMEOUT_MS);
	}

	private SdkProcess(ProcessCallback callback, int initialStatus, long timeoutMs) {
		// For example an uptime of 5000 ms and a random value of 42 give the id 5000-C-42;
		// matchesId compares it exactly.
		id = Long.toString(SystemClock.elapsedRealtime()) + "-C-" + Integer.toString(RANDOM_SOURCE.nextInt());
		this.callback = callback;
		this.initialStatus = initialStatus;
        // Starting in the constructor means the timeout countdown begins as soon as the process
        // exists, before it is registered.
        start();
	}

	private void start() {
        startTime = Clock.now();
        scheduleTimeout();
    }

	/**
	 * Schedule a timeout for the processes. This looks at the period default
	 * period of time and starts a future task to timeout that result;
	 */
	private void scheduleTimeout() {
	    // calculate the remaining time
	    long remainingTimeoutMs = timeoutMs - Clock.elapsedSince(startTime);
	    // The remaining time is the timeout minus elapsed time: started 4 s ago with a new 10 s
	    // timeout, the task fires in 6 s; with a new 3 s timeout it fails at once.
	    if (remainingTimeoutMs > 0) {
	        // The old task is cancelled first so only one timeout task is pending.
	        cancelTimeout();
            timeoutTask = new TimerTask() {
                public void run() {
                    if(!finished) {
                        fail(SdkProcess.STATUS_TIMED_OUT);
                    }
                }
            };
            ProcessManager.timer.schedule(timeoutTask, remainingTimeoutMs);
        } else {
            if (!finished) {
                fail(SdkProcess.STATUS_TIMED_OUT);
            }
        }
	}

	public void cancelTimeout() {
	    if (timeoutTask != null) {
	        timeoutTask.cancel();
	        timeoutTask = null;
	    }
	}

	/**
	 * An unchanged value does nothing, so repeated progress messages carrying the same timeout do
	 * not reschedule the timer.
	 */
	public void setTimeoutSeconds(int timeoutSeconds) {
	    long newTimeoutMs = timeoutSeconds * 1000;
	    if (timeoutMs != newTimeoutMs) {
	        timeoutMs = newTimeoutMs;
	        scheduleTimeout();
	    }
	}

    public void complete(String sessionName, String data) {
        // The check and set happen under the lock, so when the timer thread and the message thread
        // race, only one of complete or fail runs a callback.
        synchronized (this) {
            if(finished) {
                return;
            }
            finished = true;
        }
        cancelTimeout();
        ProcessCallback cb = callback;
        if (cb != null) {
        	callback.onComplete(sessionName, data);
        }
	}

    public void progress(String sessionName, String data, int statusCode, String id) {
        // Progress arriving after completion, failure or cancel is ignored.
        if(finished) {
            return;
        }
	    ProcessCallback cb = callback;
        if (cb != null) {
	        callback.onProgress(sessionName, data, statusCode, id);
	    }
	}

    public boolean matchesId(String id) {
	    return this.id.equals(id);
    }

    public boolean isExpired() {
        return Clock.isPast(startTime + timeoutMs);
    }


    public void fail(int errorCode) {
        synchronized (this) {
            if(finished) {
                return;
            }
            finished = true;
        }
        cancelTimeout();
	    ProcessCallback cb = callback;
		if (cb != null) {
		    cb.onError(errorCode);
		}
	}

	public String getId() {
	    return id;
    }

    /**
	 * Called only as a way to clean up a process or clear out resources.
	 */
	public void dispose() {
		// if the timer is running, stop it
		cancelTimeout();
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Marks the process finished without calling any callback, so the caller hears neither
	 * completion nor error, and the periodic cleanup then removes it.
	 */
	public void cancel() {
	    finished = true;
	    cancelTimeout();
    }
}
