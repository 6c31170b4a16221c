package com.cyrifen.client.sdk.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddCancellable;
import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.callback.RequestCallback;
import com.cyrifen.client.sdk.hotspot.SdkProcess;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base for requests that report to one listener from a pool thread after a delay. T is the type
 * handed to onSuccess.
 */
public abstract class BaseRequest<T> {

    private static final String LOG_TAG = "DemoRequest";

    private static final int DELAY_MS = 800;

    private RequestCallback<T> listener;
    /**
     * Once succeed or fail has run, every later succeed, fail or reportProgress call is ignored.
     */
    private boolean finished = false;
    protected DemoHub client;
    ScheduledExecutorService executor;
    private String label;

    protected BaseRequest(DemoHub client) {
        this.client = client;
        executor = Executors.newScheduledThreadPool(5);
        // The threads end once no task is left, so a finished request holds none.
        ((ScheduledThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
    }

    public abstract void execute();

    /**
     * Ends the request with an error code. Only the first of succeed or fail reaches the listener.
     */
    protected void fail(int error) {
        if (finished) {
            return;
        }

        finished = true;

        // Set a listener with setListener before any callback runs, or this throws
        // NullPointerException.
        listener.onError(error);
    }

    /**
     * Passes a code and additional data to the listener without finishing the request.
     *
     * @param progress Code passed to the listener;
     * @param data Additional information. Can be anything.
     */
    protected  void reportProgress(int progress, Object data) {

        if (finished) {
            return;
        }

        listener.onProgress(progress, data);
    }

    /**
     * A null process is ignored. Otherwise the process id is kept as the request's label.
     */
    protected void deliver(SdkProcess hotspotProcess) {
        if (hotspotProcess!=null) {
            setLabel(hotspotProcess.getId());
        }
    }

    public void setListener(RequestCallback<T> listener) {
        this.listener = listener;
    }

    protected void succeed(T data) {
        if (finished) {
            return;
        }

        finished = true;

        listener.onSuccess(data);
    }

    /**
     * Runs the task after DELAY_MS, which is 800 ms.
     */
    protected void scheduleAfterDelay(Runnable runnable) {
        scheduleAfter(runnable, DELAY_MS);
    }

    /**
     * Any Exception from the task is logged and becomes fail(1), so the listener still hears back
     * unless the request already finished.
     */
    protected void scheduleAfter(Runnable runnable, int ms) {

        executor.schedule(
                () -> {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        Logger.d(LOG_TAG, "Unhandled schedule() error: " + e.toString());
                        fail(1);
                    }
                },
                ms,
                TimeUnit.MILLISECONDS
        );
    }

    protected void setLabel(String label) {
        this.label= label;
    }

    /**
     * Does nothing here. Subclasses can override it to react to cancel.
     */
    public void onCancel() {
    }

    /**
     * The handle only forwards to onCancel and does not itself stop scheduled tasks.
     */
    public SddCancellable createCancellable() {
        return new SddCancellable() {
            @Override
            public void cancel() {
                onCancel();
            }
        };
    }
}
