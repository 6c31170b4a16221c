package com.cyrifen.client.sdk.request;

import com.cyrifen.client.sdk.SddException;
import com.cyrifen.client.sdk.demo.DemoHub;

/**
 * Runs one DemoHub call after the usual delay and completes with what it returns. An SddException
 * from the call fails the request with its code, and any other checked exception with the error
 * given at construction. Runtime exceptions are left to scheduleAfterDelay, which fails with 1.
 */
public class DemoHubRequest<T> extends BaseRequest<T> {

    public interface Call<T> {
        T run(DemoHub hub) throws Exception;
    }

    private final int error;
    private final Call<T> call;

    public DemoHubRequest(DemoHub client, int error, Call<T> call) {
        super(client);
        this.error = error;
        this.call = call;
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            try {
                succeed(call.run(client));
            } catch (SddException e) {
                fail(e.getErrorCode());
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                fail(error);
            }
        });
    }
}
