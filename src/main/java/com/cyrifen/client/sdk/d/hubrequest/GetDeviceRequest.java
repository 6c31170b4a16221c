/*
 * Runs a device fetch on a legacy hub by building a GetDeviceHotspotRequest on each execute and
 * passing it this request's callback and transport.
 */
package com.cyrifen.client.sdk.d.hubrequest;

import com.cyrifen.client.sdk.hotspot.request.GetDeviceHotspotRequest;
import com.cyrifen.client.sdk.hotspot.request.HotspotRequest;
import com.cyrifen.client.sdk.model.device.Device;

/**
 * Reads one device from a legacy hub, with the same device fetch a hotspot request makes.
 */
public class GetDeviceRequest extends HubRequest<Device> {

    private final String deviceId;

    public GetDeviceRequest(String deviceId) {

        this.deviceId = deviceId;
    }

    /**
     * Takes over the other request's callback and transport, so this fetch answers the same caller
     * over the same connection.
     */
    public GetDeviceRequest(HubRequest other, String deviceId) {

        this(deviceId);

        setCallback(other.callback);
        setTransport(other.transport);
    }

    @Override
    public void execute() {

        // Callback and transport are read only here, so set them before execute.
        HotspotRequest<Device> fetch = new GetDeviceHotspotRequest(deviceId);

        fetch.setListener(callback);
        fetch.setTransport(transport);

        fetch.execute();
    }
}
