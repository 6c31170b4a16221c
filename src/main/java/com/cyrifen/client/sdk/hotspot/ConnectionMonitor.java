package com.cyrifen.client.sdk.hotspot;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;

import java.util.concurrent.ScheduledFuture;

/**
 * Keeps a session alive by polling the hub's message queue (app/res/messages) once a second while
 * started. Each reply's messages go to the listener; failed polls are counted by the session
 * itself, through SessionRequest, which closes the session after too many.
 */
public class ConnectionMonitor {

    private static final String TAG = "ConnectionMonitor";

    private static final long POLL_PERIOD_MS = 1000;

    public interface ConnectionListener {
        void onConnectionResult(String signedJson);

        void onConnectionError(int errorCode);
    }

    /**
     * The poller a session starts and stops; start and stop may be repeated.
     */
    public interface PollingListener {
        void start();

        void stop();
    }

    private ConnectionMonitor() {
    }

    /**
     * The communication type is the one the hub agreed at connect; every type is polled the same
     * way.
     */
    public static PollingListener create(final Session session, final ConnectionListener listener, int communicationType) {
        return new PollingListener() {
            private ScheduledFuture<?> pollTask;
            // Only one poll is in flight at a time; ticks are skipped until it has finished.
            private volatile boolean polling = false;

            @Override
            public synchronized void start() {
                if (pollTask != null) {
                    return;
                }
                Logger.d(TAG, "start() " + session.getSessionKey());
                pollTask = SdkUtils.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        poll();
                    }
                }, 0, POLL_PERIOD_MS);
            }

            @Override
            public synchronized void stop() {
                if (pollTask != null) {
                    Logger.d(TAG, "stop() " + session.getSessionKey());
                    pollTask.cancel(false);
                    pollTask = null;
                }
            }

            private void poll() {
                if (polling) {
                    return;
                }
                polling = true;
                HttpManager.execute(new SessionRequest(new SessionRequest.SessionListener() {
                    @Override
                    public void onSessionSuccess(String response) {
                        polling = false;
                        // An empty reply (202 or 204) carries no messages.
                        if (!response.isEmpty()) {
                            listener.onConnectionResult(response);
                        }
                    }

                    @Override
                    public void onSessionError(String processId, int error) {
                        polling = false;
                    }
                }, null, session, ClientConfig.MESSAGES_PATH, ""));
            }
        };
    }
}
