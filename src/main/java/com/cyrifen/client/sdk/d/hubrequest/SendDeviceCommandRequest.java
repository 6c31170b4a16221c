/*
 * Sends a command to one device through "app/res/action". Once the hub accepts it, a
 * GetDeviceRequest built from this request reads the device back. The body nests an action object
 * next to the deviceId.
 */
package com.cyrifen.client.sdk.d.hubrequest;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.Device;

public class SendDeviceCommandRequest extends HubRequest<Device> {

    private static final String TAG = "SendDeviceCommandHubRequest";

    private final String deviceId;

    private final int command;

    public SendDeviceCommandRequest(String deviceId, int command) {

        this.deviceId = deviceId;
        this.command = command;
    }

    @Override
    public void execute() {

        JsonBuilder actionBldr = new JsonBuilder();

        // Commands from 256 up are sent as "base" actions, offset by 256
        if (command >= 256) {

            actionBldr.put("base", command - 256);
        } else {

            actionBldr.put("cmd", command);
        }

        JsonBuilder bldr = new JsonBuilder();

        bldr.put("deviceId", deviceId);
        bldr.put("action", actionBldr);

        String body = bldr.toString();

        HttpManager.execute(new SessionRequest2(ProcessManager.createProcess(new SdkProcess.ProcessCallback() {

            @Override
            public void onComplete(String id, String raw) {

                Logger.d(TAG, "onProcessSuccess() " + raw);

                // The action reply is only logged. The next step is a GetDeviceRequest built from
                // this request and the same deviceId.
                new GetDeviceRequest(SendDeviceCommandRequest.this, deviceId).execute();
            }

            @Override
            public void onError(int code) {

                Logger.d(TAG, "onProcessError() ");

                // Errors from the action itself pass through unchanged, and no read-back runs.
                notifyError(code);
            }
        }), transport, "app/res/action", body));
    }
}
