/*
 * Sends one action command to a device and then refreshes that device. execute() builds a nested
 * action object, wraps it with the device id for app/res/action, and sends it through
 * SessionRequest2 and HttpManager. On completion it hands off to a GetDeviceHotspotRequest built
 * from this request and the device id, and on failure it forwards the process error.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.Device;

public class SendDeviceCommandRequest extends HotspotRequest<Device> {

    private static final String TAG = "SendDeviceCommandHotspotRequest";
    private final String deviceId;

    private final int command;

    public SendDeviceCommandRequest(String deviceId, int command) {
        this.deviceId = deviceId;
        this.command = command;
    }

    /**
     * Executes device command sending
     * <p>
     * app/res/action
     * <p>
     * {
     * "deviceId": "",
     * "action": {
     * "cmd": 0
     * }
     * }
     * <p>
     * Local
     */
    @Override
    public void execute() {
        JsonBuilder actionPayload = new JsonBuilder();
        // Commands from 256 up are sent as "base" with 256 subtracted
        if (command >= 256) {
            // For example, command 258 becomes {"base": 2} while 255 stays {"cmd": 255}; negative
            // commands also take the cmd branch unchanged.
            actionPayload.put("base", command - 256);
        } else {
            actionPayload.put("cmd", command);
        }

        JsonBuilder basicPayload = new JsonBuilder();
        basicPayload.put("deviceId", deviceId);
        basicPayload.put("action", actionPayload);

        String payload = basicPayload.toString();
        SessionRequest2 httpRequest = new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {
            @Override
            public void onError(int error) {
                Logger.d(TAG, "onProcessError() ");
                notifyError(error);
            }

            @Override
            public void onComplete(String status, String result) {
                Logger.d(TAG, "onProcessSuccess() " + result);
                // This request never calls notifySuccess itself; the outcome is left to the device
                // fetch built from this request.
                new GetDeviceHotspotRequest(SendDeviceCommandRequest.this, deviceId).execute();
            }
        }), transport, "app/res/action", payload);
        HttpManager.execute(httpRequest);
    }

}
