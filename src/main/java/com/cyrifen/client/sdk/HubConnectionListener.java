package com.cyrifen.client.sdk;

import com.cyrifen.client.sdk.model.device.Device;
import com.cyrifen.client.sdk.model.hub.HubInfo;
import com.cyrifen.client.sdk.model.integration.IntegrationInfo;
import com.cyrifen.client.sdk.model.remote.RemoteControl;
import com.cyrifen.client.sdk.model.user.User;

import java.util.List;

/**
 * Hears what changes on a hub while connected; set with HubConnection.setListener. Each method is
 * called on an SDK executor thread and does nothing unless overridden.
 */
public interface HubConnectionListener {
    default void onConnectionStateChanged(HubConnectionState connectionState) {
    }

    default void onHubInfoChanged(HubInfo hubInfo) {
    }

    default void onIntegrationInfoChanged(IntegrationInfo integrationInfo) {
    }

    default void onCurrentUserChanged(User user) {
    }

    default void onDevicesChanged(List<Device> devices) {
    }

    default void onUsersChanged(List<User> users) {
    }

    default void onRemoteControlsChanged(List<RemoteControl> remoteControls) {
    }
}
