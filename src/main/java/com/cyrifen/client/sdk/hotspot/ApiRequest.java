package com.cyrifen.client.sdk.hotspot;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * One HTTPS POST run by HttpManager: the full URL, the JSON body and the TLS settings to use. The
 * outcome comes back as onSuccess with any HTTP status, or as onError with a local code when no
 * reply was read.
 */
public abstract class ApiRequest {

    public abstract String getUrl();

    public abstract String getBody() throws Exception;

    public abstract HostnameVerifier getHostnameVerifier() throws Exception;

    public abstract SSLSocketFactory getSocketFactory() throws Exception;

    public abstract void onSuccess(HttpResponse response);

    public abstract void onError(int errorCode);
}
