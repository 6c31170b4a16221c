package com.cyrifen.client.sdk.demo.device;

import com.cyrifen.client.sdk.model.remote.RemoteControl;

/**
 * A demo remote control for one device. The setters reach the listener, which is null until
 * setListener is called.
 */
public class DemoRemote {

    public interface DemoRemoteListener {
        void onRemoteChanged(DemoRemote demoRemote);
    }

    private final int remoteId;
    private final String deviceId;
    private final int recordNumber;
    private String userId;
    private int accessLevel;
    private DemoRemoteListener listener;

    /**
     * @param remoteId id of the remote on the hub.
     * @param deviceId id of the device the remote controls.
     * @param recordNumber the remote's record number on that device.
     */
    public DemoRemote(int remoteId, String deviceId, int recordNumber) {
        this.remoteId = remoteId;
        this.deviceId = deviceId;
        this.recordNumber = recordNumber;
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onRemoteChanged(this);
        }
    }

    public void setListener(DemoRemoteListener listener) {
        this.listener = listener;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        notifyChanged();
    }

    /**
     * The access level is the command of the remote's first button.
     */
    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        notifyChanged();
    }

    /**
     * Builds a new model each call. Only the first button carries a command; the remote has never
     * been used.
     */
    public RemoteControl toRemoteControl() {
        RemoteControl remote = new RemoteControl();
        remote.remoteId = remoteId;
        remote.deviceId = deviceId;
        remote.deviceRecordNumber = recordNumber;
        remote.assignedUserId = userId;
        remote.button1Command = accessLevel;
        return remote;
    }
}
