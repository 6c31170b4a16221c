package com.cyrifen.client.sdk.hotspot;

/**
 * The status code and body of one HTTP reply, as handed to ApiRequest.onSuccess.
 */
public class HttpResponse {

    private final int statusCode;
    private final String content;

    public HttpResponse(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }

    /**
     * Any 2xx status counts as success.
     */
    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    @Override
    public String toString() {
        return statusCode + ": " + content;
    }
}
