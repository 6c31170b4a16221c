/*
 * Holds the simulated connection state of a demo hub in three volatile fields and reports changes
 * to one StateListener. Each setter ignores a value equal to the current one; otherwise it stores
 * the value and notifies. connect and authenticate set an intermediate state at once and start a
 * background thread that sets the final state two seconds later, so those listener calls arrive on
 * that thread. getState builds a snapshot with two channels, of which the selected channel 2
 * mirrors the current states.
 */
package com.cyrifen.client.sdk.demo;

import com.cyrifen.client.sdk.AuthenticationState;
import com.cyrifen.client.sdk.AvailableState;
import com.cyrifen.client.sdk.ConnectedState;
import com.cyrifen.client.sdk.HubConnectionState;
import com.cyrifen.client.sdk.demo.phone.DemoUser;

import java.util.HashMap;

public class DemoHubConnectionState {

    public interface StateListener {
        void onStateChanged(DemoHubConnectionState connectionState);
    }

    private static final String TAG = "DemoHubConnectionState";

    /**
     * Fixed at construction; if null, changes are stored without being reported.
     */
    private StateListener listener;
    private volatile AuthenticationState authenticationState;
    private volatile AvailableState availableState;
    private volatile ConnectedState connectedState;

    /**
     * Starts fully up: authenticated, available and connected.
     */
    public DemoHubConnectionState(StateListener listener) {
        this.listener = listener;
        authenticationState = AuthenticationState.AUTHENTICATED;
        availableState = AvailableState.AVAILABLE;
        connectedState = ConnectedState.CONNECTED;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onStateChanged(this);
        }
    }

    /**
     * Channel 1 is always reported not available and not connected, while channel 2 copies the
     * current availability and connection.
     */
    public HubConnectionState getState() {
        HubConnectionState state = new HubConnectionState();
        state.authenticationState = authenticationState;
        state.availableState = availableState;
        state.connectedState = connectedState;
        state.selectedChannel = 2;
        HashMap<Integer, HubConnectionState.ChannelState> cs = new HashMap<>();
        cs.put(1, new HubConnectionState.ChannelState(
                AvailableState.NOT_AVAILABLE,
                ConnectedState.NOT_CONNECTED));
        cs.put(2, new HubConnectionState.ChannelState(
                availableState,
                connectedState));
        state.channelStates = cs;
        return state;
    }

    public void setAuthenticationState(AuthenticationState authenticationState) {
        // Identity comparison suffices for enum constants; an equal value causes no notification.
        if (this.authenticationState == authenticationState)
            return;
        this.authenticationState = authenticationState;
        notifyListener();
    }

    public void setAvailableState(AvailableState availableState) {
        if (this.availableState == availableState)
            return;
        this.availableState = availableState;
        notifyListener();
    }

    /**
     * Compares with the state at call time; after delayMilliseconds the new thread assigns and
     * notifies without comparing again.
     */
    public void setAvailableStateDelayed(AvailableState availableState, int delayMilliseconds) {
        if (this.availableState == availableState)
            return;
        new Thread(() -> {
            try {
                Thread.sleep(delayMilliseconds);
                this.availableState = availableState;
                notifyListener();
            } catch (Exception ie) {
                System.err.println(ie);
            }
        }).start();
    }

    public void setConnectedState(ConnectedState connectedState) {
        if (this.connectedState == connectedState)
            return;
        this.connectedState = connectedState;
        notifyListener();
    }

    /**
     * A password of two or more characters is enough: AUTHENTICATING is set and announced at once,
     * then AUTHENTICATED about 2000 ms later on a new thread. A null or shorter password throws
     * without changing the state.
     */
    public void authenticate(String password) throws DemoUser.WrongPasswordException {
        if (password == null || password.length() < 2) {
            throw new DemoUser.WrongPasswordException();
        }

        setAuthenticationState(AuthenticationState.AUTHENTICATING);
        new Thread(() -> {
            try {
                Thread.sleep(2000);
                setAuthenticationState(AuthenticationState.AUTHENTICATED);
            } catch (Exception e) {
                System.err.println(e);
            }
        }).start();
    }

    public boolean isAuthenticated() {
        return authenticationState == AuthenticationState.AUTHENTICATED;
    }

    /**
     * Two separate setters, so the listener can be called twice, first for not connected and then
     * for not authenticated.
     */
    public void disconnect() {
        setConnectedState(ConnectedState.NOT_CONNECTED);
        setAuthenticationState(AuthenticationState.NOT_AUTHENTICATED);
    }

    public boolean isAvailable() {
        return availableState == AvailableState.AVAILABLE;
    }

    public boolean isConnected() {
        return connectedState == ConnectedState.CONNECTED;
    }

    /**
     * The current state is not checked: CONNECTING is set even when already connected, then
     * CONNECTED about 2000 ms later.
     */
    public void connect() {
        setConnectedState(ConnectedState.CONNECTING);
        new Thread(() -> {
            try {
                Thread.sleep(2000);
                setConnectedState(ConnectedState.CONNECTED);
            } catch (Exception e) {
                System.err.println(e);
            }
        }).start();
    }

    /**
     * Unlike disconnect, leaves the authentication state as it is.
     */
    public void markDisconnected() {
        setConnectedState(ConnectedState.NOT_CONNECTED);
    }
}
