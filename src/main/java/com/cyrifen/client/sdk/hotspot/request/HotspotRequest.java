package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddCancellable;
import com.cyrifen.client.sdk.callback.RequestCallback;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.Session;

/**
 * Super class for all operations over a Hotspot transport
 *
 * @param <T> The type of the request result
 */
public abstract class HotspotRequest<T> {
    /**
     * isFinished() treats only state 0 or -1 as finished; the initial -3 counts as not finished,
     * so sendCancel() still sends a cancel.
     */
    private static final String TAG = "HotspotRequest";
    protected RequestCallback<T> listener;
    protected Session transport;
    private String requestId;

    private int state = -3;

    protected HotspotRequest() {
    }

    /**
     * A null process leaves the request id unset, and sendCancel() then sends nothing.
     */
    protected void trackRequest(SdkProcess process) {
        if (process != null) {
            setRequestId(process.getId());
        }
    }

    public void setTransport(Session transport) {
        this.transport = transport;
    }

    public void setListener(RequestCallback<T> listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, results and errors are dropped without notice.
     */
    protected void notifySuccess(T result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    protected void notifyError(int errorCode) {
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    protected void notifyProgress(int state, Object data) {
        if (listener != null) {
            listener.onProgress(state, data);
        }
    }

    public abstract void execute();

    public void onComplete(String stateString) {
        // Only reads the finished state; the state itself is left unchanged
        isFinished();
    }

    private boolean isFinished() {
        return state == 0 || state == -1;
    }

    /**
     * Cancels by sending a separate CancelHotspotRequest over the same transport. This happens
     * only when a request id was tracked and the request is not finished. No listener is set on
     * the cancel, so its outcome is not reported.
     */
    public void sendCancel() {
        Logger.d(TAG, "cancel(): id=" + requestId + " finished=" + isFinished());
        if (requestId != null && !isFinished()) {
            HotspotRequest<Void> cancel = new CancelHotspotRequest(requestId);
            cancel.setTransport(transport);
            cancel.execute();
        }
    }

    protected void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Each call returns a new wrapper that delegates to sendCancel().
     */
    public SddCancellable getCancellable() {
        return new SddCancellable() {
            @Override
            public void cancel() {
                Logger.d(TAG, "getCancellable() cancel()");
                sendCancel();
            }
        };
    }

}
