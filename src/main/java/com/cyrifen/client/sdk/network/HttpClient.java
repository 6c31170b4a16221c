/*
 * Sends JSON POST requests over HTTPS on a shared thread pool and reports each outcome through a
 * two-method callback. A RequestConfig bundles base URL, timeout, socket factory and hostname
 * verifier. defaultConfig fills it from class-wide SSL objects that are built lazily and cached,
 * while createSslSocketFactory and createHostnameVerifier build fresh ones for callers that keep
 * their own. buildHttpsBase and buildUrl compose the target URL, and postAsync runs the request,
 * reads the body and maps exceptions to numeric error codes. The executor is created in the static
 * initializer, so it exists before any postAsync call can run.
 */
package com.cyrifen.client.sdk.network;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SddSdk;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.ClientConfig;
import com.cyrifen.client.sdk.hotspot.SslHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient
{

    public static final int MAX_PAYLOAD_SIZE = 1400;
    /**
     * Default connect and read timeout in milliseconds (10 s), used by defaultConfig and by
     * callers that do not choose their own.
     */
    public static final int DEFAULT_TIMEOUT_MS = 10000;

    private static final String LOG_TAG = "Http";

    /**
     * Sent as the User-Agent header, and read when each queued task runs, so a setUserAgent call
     * also affects requests that are queued but not yet started.
     */
    private static String userAgent = "SddSdkAndroid";

    /**
     * Base URL of the cloud that the default config reaches. Mutable, like
     * ClientConfig.CLOUD_BASE_URL, so a caller can point it elsewhere.
     */
    public static String WEB_BASE_URL = "https://version3.sdk-host.example";
    
    private static final boolean DEBUG = false;

    /**
     * Lazily filled by getSslSocketFactory and getHostnameVerifier under the class lock, then
     * shared by every defaultConfig.
     */
    private static SSLSocketFactory sslSocketFactory;
    private static HostnameVerifier hostnameVerifier;
    private static ExecutorService requestExecutor;

    public static class SslSetupException extends Exception
    {
    }

    public static class InvalidHostException extends Exception
    {
    }

    /**
     * Holds the base URL without a path; postAsync joins the path on. Only the timeout can change
     * after construction.
     */
    public static class RequestConfig
    {

        private final String url;
        private final SSLSocketFactory sslSocketFactory;
        private final HostnameVerifier hostnameVerifier;
        private int timeoutMs;

        public RequestConfig(String url, int timeoutMs, SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier)
        {
            this.url = url;
            this.timeoutMs = timeoutMs;
            this.sslSocketFactory = sslSocketFactory;
            this.hostnameVerifier = hostnameVerifier;
        }

        public String getUrl()
        {
            return url;
        }

        /**
         * postAsync reads the timeout when its task runs, so a change made before then still
         * applies to a request already queued with this config.
         */
        public void setTimeoutMs(int timeoutMs)
        {
            this.timeoutMs = timeoutMs;
        }

        public int getTimeoutMs()
        {
            return timeoutMs;
        }

        public SSLSocketFactory getSslSocketFactory()
        {
            return sslSocketFactory;
        }

        public HostnameVerifier getHostnameVerifier()
        {
            return hostnameVerifier;
        }
    }

    /**
     * Reuses the cached SSL objects; throws SslSetupException when either of them cannot be built.
     */
    public static RequestConfig defaultConfig() throws SslSetupException
    {
        return new RequestConfig(
                WEB_BASE_URL,
                DEFAULT_TIMEOUT_MS,
                getSslSocketFactory(),
                getHostnameVerifier());
    }

    public static String buildHttpsBase(String host, int port) throws InvalidHostException
    {
        if (!ClientConfig.isValidIpAddress(host))
        {
            throw new InvalidHostException();
        }
        return String.format("https://%s:%d", host, port);
    }

    public static URL buildUrl(String base, String path) throws MalformedURLException
    {
        if (base.charAt(base.length() - 1) == '/')
        {
            base = base.substring(0, base.length() - 1);
        }
        String p = path;
        if (!p.startsWith("/"))
        {
            p = "/" + p;
        }
        return new URL(base + p);
    }

    /**
     * Both methods run on a pool thread. onResponse gets any HTTP status with its body, including
     * 4xx and 5xx, while onError gets one of the fixed codes mapped from an exception.
     */
    public static interface ResponseCallback
    {
        public void onResponse(int statusCode, String contents);

        public void onError(int responseCode);
    }

    public static void setUserAgent(String user_agent)
    {
        userAgent = user_agent;
    }

    /**
     * Returns at once; all network work and the callback happen on requestExecutor.
     */
    public static void postAsync(final String path, final String data, final RequestConfig config, final ResponseCallback callback)
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                // Every catch below overwrites this value, so onError never receives -1.
                int responseCode = -1;
                try
                {
                    URL url = buildUrl(config.getUrl(), path);

                    // HTTPS Handshake & Connection
                    HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();

                    conn.setRequestMethod("POST");
                    // Because doOutput is set here, the getDoOutput check below always passes;
                    // only a null data argument sends the POST without a body.
                    conn.setDoOutput(true);

                    // setting request headers
                    conn.setRequestProperty("User-Agent", getUserAgent());
                    conn.setRequestProperty("Content-Type", "application/json");
                    // The SDK version is read from the singleton at run time, so SddSdk must be
                    // initialized before a request executes.
                    conn.setRequestProperty("sdk", SddSdk.getInstance().getSdkVersion());
                    conn.setRequestProperty("platform", "android");

                    // SSL Configure
                    conn.setSSLSocketFactory(config.getSslSocketFactory());
                    conn.setHostnameVerifier(config.getHostnameVerifier());
                    conn.setUseCaches(false);

                    // Set Timeout (ms)
                    conn.setConnectTimeout(config.getTimeoutMs());
                    conn.setReadTimeout(config.getTimeoutMs());

                    // HTTPS request begin
                    if (data != null)
                    {
                        if (conn.getDoOutput())
                        {
                            // data goes out as UTF-8.
                            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                            wr.write(data.getBytes(StandardCharsets.UTF_8));
                            wr.flush();
                            wr.close();
                        }
                    }

                    // Reading the status first lets the code pass it along with error bodies as
                    // well as success bodies.
                    responseCode = conn.getResponseCode();

                    // Read Response Body
                    BufferedReader in;
                    // For error statuses getInputStream throws, and the body is then read from the
                    // error stream instead, which is null when there is no body.
                    try
                    {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    }
                    catch (IOException ex)
                    {
                        InputStream error = conn.getErrorStream();
                        in = new BufferedReader(new InputStreamReader(error != null ? error : new ByteArrayInputStream(new byte[0])));
                    }
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    // Read input buffer through response body
                    while ((inputLine = in.readLine()) != null)
                    {
                        response.append(inputLine);
                    }
                    in.close();

                    // Return String Response Data
                    String responseData = response.toString();

                    // If onResponse itself throws, the handlers below catch it and onError is
                    // called as well.
                    callback.onResponse(responseCode, responseData);
                    return;
                }
                catch (ConnectException ex)
                {
                    // Each handler logs and maps its exception class to a fixed code.
                    // IllegalArgumentException covers, for example, a negative timeout in the
                    // config, and a non-HTTPS URL fails the cast at the connection and lands in
                    // the catch-all.
                    Logger.d(LOG_TAG, "ConnectTimeoutError: " + ex.toString());
                    responseCode = 60;
                }
                catch (SocketTimeoutException ex)
                {
                    Logger.d(LOG_TAG, "SocketTimeoutError: " + ex.toString());
                    responseCode = 61;
                }
                catch (UnknownHostException ex)
                {
                    Logger.d(LOG_TAG, "UnknownHostExceptionError: " + ex.toString());
                    responseCode = 52;
                }
                catch (IllegalArgumentException ex)
                {
                    Logger.d(LOG_TAG, "IllegalArgumentExceptionError: " + ex.toString());
                    responseCode = 62;
                }
                catch (SSLHandshakeException ex)
                {
                    Logger.d(LOG_TAG, "SSLHandshakeError: " + ex.toString());
                    responseCode = 54;
                }
                catch (Exception ex)
                {
                    Logger.d(LOG_TAG, "UnhandledError: " + ex.toString());
                    responseCode = 50;
                }
                callback.onError(responseCode);
            }
        };
        requestExecutor.execute(task);
    }

    /**
     * Builds a new verifier for the given serial on each call and caches nothing.
     */
    public synchronized static HostnameVerifier createHostnameVerifier(final String sn) throws HttpClient.SslSetupException
    {
        return new SslHelper.PinnedHostnameVerifier(sn);
    }

    /**
     * Wraps any failure from SslHelper in SslSetupException without its cause; uses SddSdk's
     * context.
     */
    public synchronized static SSLSocketFactory createSslSocketFactory() throws HttpClient.SslSetupException
    {
        try
        {
            return SslHelper.createBasestationSocketFactory(SddSdk.getContext());
        }
        catch (Exception e)
        {
            throw new SslSetupException();
        }
    }

    static String getUserAgent()
    {
        return userAgent;
    }

    /**
     * Synchronized, so concurrent first calls create one factory. A failure leaves the field null,
     * so the next call tries again.
     */
    private synchronized static SSLSocketFactory getSslSocketFactory() throws SslSetupException
    {
        try
        {
            if (sslSocketFactory == null)
            {
                sslSocketFactory = SslHelper.createIntermediateSocketFactory();
            }
            return sslSocketFactory;
        }
        catch (Exception e)
        {
            throw new SslSetupException();
        }
    }

    private synchronized static HostnameVerifier getHostnameVerifier() throws SslSetupException
    {
        try
        {
            if (hostnameVerifier == null)
            {
                hostnameVerifier = new SslHelper.StrictHostnameVerifier();
            }
            return hostnameVerifier;
        }
        catch (Exception e)
        {
            throw new SslSetupException();
        }
    }
    
    static
    {
        requestExecutor = SdkUtils.newThreadPool("http-request-thread-pool", 30);
    }
}
