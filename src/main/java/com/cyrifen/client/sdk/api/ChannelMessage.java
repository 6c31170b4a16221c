package com.cyrifen.client.sdk.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddCancellable;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.callback.RequestCallback;
import com.cyrifen.client.sdk.network.NetworkHubConnection;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Super class for all requests over a hub channel: a command, a payload built from the request's
 * arguments, and a result of type T parsed from the hub's answer. Each request gets a new
 * requestId, carried in its payload, and stays in the RequestRegistry from construction until it
 * succeeds or fails, which happens once; later outcomes are dropped.
 *
 * @param <T> The type of the request result, read from the subclass's type argument
 */
public abstract class ChannelMessage<T> {

    private static final String TAG = "ChannelMessage";

    private final String command;
    private final JsonObject payload = new JsonObject();
    private final String requestId = SdkUtils.randomAlphanumeric(16);
    private String hubId;
    private RequestCallback<T> callback;
    private boolean finished = false;
    private boolean failed = false;
    private int errorCode;

    /**
     * @param command       the command name the hub dispatches on
     * @param keysAndValues the payload as name and value pairs; values are written with
     *                      GsonProvider, a null value as JSON null
     */
    protected ChannelMessage(String command, Object... keysAndValues) {
        this.command = command;
        Gson gson = GsonProvider.getGson();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            payload.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        }
        payload.addProperty("requestId", requestId);
        RequestRegistry.getInstance().add(this);
    }

    public String getCommand() {
        return command;
    }

    /**
     * The payload as JSON text, requestId included.
     */
    public String getPayload() {
        return payload.toString();
    }

    public String getRequestId() {
        return requestId;
    }

    public String getHubId() {
        return hubId;
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    public void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Whether the hub's answer must carry a valid mac. Only requests sent before a session token
     * exists skip it.
     */
    public boolean requiresMac() {
        return true;
    }

    public boolean isFailed() {
        return failed;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Takes the hub's decrypted answer. {"errorCode": n} fails the message with n; {"progress": n,
     * "result": ...} reports progress n, with the result as JSON text (null when the hub sent none
     * or null), and keeps the message pending; {"result": ...} completes it with the result parsed
     * as T. An answer that cannot be read fails with 4.
     */
    public void onResponse(String raw) {
        T result;
        try {
            JsonObject answer = GsonProvider.getGson().fromJson(raw, JsonObject.class);
            if (answer.has("errorCode")) {
                fail(answer.get("errorCode").getAsInt());
                return;
            }
            if (answer.has("progress")) {
                callback.onProgress(answer.get("progress").getAsInt(),
                        answer.has("result") && !answer.get("result").isJsonNull() ? answer.get("result").toString() : null);
                return;
            }
            result = GsonProvider.getGson().fromJson(answer.get("result"), getResultType());
        } catch (RuntimeException e) {
            Logger.d(TAG, "Unreadable answer for requestId=" + requestId + ": " + e);
            fail(4);
            return;
        }
        if (finish()) {
            callback.onSuccess(result);
        }
    }

    public void fail(int errorCode) {
        if (finish()) {
            failed = true;
            this.errorCode = errorCode;
            callback.onError(errorCode);
        }
    }

    /**
     * The handle asks the hub to cancel this request, unless it has already finished.
     */
    public SddCancellable createCancellable(final NetworkHubConnection connection) {
        return new SddCancellable() {
            @Override
            public void cancel() {
                if (!finished) {
                    connection.cancelRequest(requestId);
                }
            }
        };
    }

    /**
     * True for the first outcome only; the message then leaves the registry.
     */
    private boolean finish() {
        synchronized (this) {
            if (finished) {
                return false;
            }
            finished = true;
        }
        RequestRegistry.getInstance().remove(this);
        return true;
    }

    private Type getResultType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
