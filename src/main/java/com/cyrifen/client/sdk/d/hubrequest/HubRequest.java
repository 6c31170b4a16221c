/*
 * Base for requests to the hub. It holds the session transport and the caller's callback, forwards
 * results to that callback, and can cancel a running request. Subclasses build the call in execute
 * and report through notifySuccess, notifyProgress and notifyError. Each of these does nothing
 * when no callback is set.
 */
package com.cyrifen.client.sdk.d.hubrequest;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddCancellable;
import com.cyrifen.client.sdk.callback.RequestCallback;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.Session;

public abstract class HubRequest<T> {

    private static final String TAG = "HubRequest";

    private String requestId;

    /**
     * Starts at -3, which isFinished treats as not finished. Only 0 and -1 count as finished.
     */
    private int status = -3;

    protected Session transport;

    protected RequestCallback<T> callback;

    protected HubRequest() {

    }

    public abstract void execute();

    private boolean isFinished() {

        return status == 0 || status == -1;
    }

    protected void notifyError(int errCode) {

        if (callback != null) {

            callback.onError(errCode);
        }
    }

    protected void notifyProgress(int progress, Object result) {

        if (callback != null) {

            callback.onProgress(progress, result);
        }
    }

    protected void notifySuccess(T result) {

        if (callback != null) {

            callback.onSuccess(result);
        }
    }

    /**
     * Records the process id that cancel needs. A null process leaves the id unchanged.
     */
    protected void applyResultId(SdkProcess proc) {

        if (proc != null) {

            setRequestId(proc.getId());
        }
    }

    protected void setRequestId(String id) {

        requestId = id;
    }

    public void setCallback(RequestCallback<T> callback) {

        this.callback = callback;
    }

    public void setTransport(Session transport) {

        this.transport = transport;
    }

    public void onFinished(String id) {

        if (isFinished()) {

            return;
        }
    }

    public SddCancellable getCancellable() {

        return new SddCancellable() {

            @Override
            public void cancel() {

                Logger.d(TAG, "getCancellable() cancel()");

                HubRequest.this.cancel();
            }
        };
    }

    public void cancel() {

        Logger.d(TAG, "cancel(): id=" + requestId + " finished=" + isFinished());

        // Without an id, set through applyResultId or setRequestId, there is nothing to cancel, so
        // this returns without doing anything.
        if (requestId == null || isFinished()) {

            return;
        }

        // The cancel request reuses this request's transport but gets no callback.
        HubRequest<Void> cancelRequest = new CancelRequest(requestId);

        cancelRequest.setTransport(transport);

        cancelRequest.execute();
    }
}
