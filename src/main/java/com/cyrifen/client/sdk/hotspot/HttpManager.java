package com.cyrifen.client.sdk.hotspot;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.network.HttpClient;

import java.net.URL;

/**
 * Runs ApiRequests through HttpClient's shared pool, so the result reaches the request on a pool
 * thread.
 */
public class HttpManager {

    private static final String TAG = "HttpManager";

    private HttpManager() {
    }

    /**
     * Returns at once. A request whose body or TLS settings cannot be built fails with 50, the code
     * HttpClient uses for an unhandled error; HTTP statuses of every kind go to onSuccess.
     */
    public static void execute(final ApiRequest request) {
        try {
            // HttpClient joins a base and a path, so the full URL is split at its path.
            URL url = new URL(request.getUrl());
            String base = url.getProtocol() + "://" + url.getAuthority();
            HttpClient.RequestConfig config = new HttpClient.RequestConfig(base, HttpClient.DEFAULT_TIMEOUT_MS,
                    request.getSocketFactory(), request.getHostnameVerifier());
            HttpClient.postAsync(url.getFile(), request.getBody(), config, new HttpClient.ResponseCallback() {
                @Override
                public void onResponse(int statusCode, String contents) {
                    request.onSuccess(new HttpResponse(statusCode, contents));
                }

                @Override
                public void onError(int errorCode) {
                    request.onError(errorCode);
                }
            });
        } catch (Exception e) {
            Logger.d(TAG, "Could not send request: " + e.toString());
            request.onError(50);
        }
    }
}
