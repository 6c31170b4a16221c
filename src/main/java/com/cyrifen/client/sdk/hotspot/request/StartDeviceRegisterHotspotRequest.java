/*
 * Registers a device with the hub from a 16-character registration code and reports the new device
 * as an OpenerDevice. execute trims the code and checks its length. If it fits, the code is split
 * into two 8-character halves sent as snHex and pwHex to the register endpoint. A null or
 * wrong-length code fails at once with 1200 and nothing is sent. On completion the reply is first
 * checked for an error shape, an object holding both type and value, and otherwise parsed into a
 * device.
 */
package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.SdkUtils;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;
import com.cyrifen.client.sdk.model.device.OpenerDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class StartDeviceRegisterHotspotRequest extends HotspotRequest<OpenerDevice>
{
    private static final String TAG = "StartDeviceRegisterHotspotRequest";

    private final String registrationCode;

    public StartDeviceRegisterHotspotRequest(String registrationCode)
    {
        this.registrationCode = registrationCode;
    }

    @Override
    public void execute()
    {
        // Trimming first means surrounding whitespace does not count towards the length: a code
        // padded with spaces to 18 characters still passes if 16 remain.
        String code = registrationCode != null ? registrationCode.trim() : null;
        if (code != null && code.length() == 16)
        {
            // separate into 2 appropriate pieces
            JsonBuilder jsonBuilder = new JsonBuilder();
            // Example: for a 16-character code, characters 0 to 7 become snHex and characters 8 to
            // 15 become pwHex; nothing checks that they are hexadecimal.
            String snHex = code.substring(0, 8);
            jsonBuilder.put("snHex", snHex);
            String pwHex = code.substring(8, 16);
            jsonBuilder.put("pwHex", pwHex);
            String jsonString = jsonBuilder.toString();

            final SdkProcess process = ProcessManager.createProcess(new SdkProcess.ProcessCallback()
            {
                @Override
                public void onError(int errorCode)
                {
                    Logger.d(TAG, "onProcessError() ");
                    notifyError(errorCode);
                }

                @Override
                public void onProgress(String stage, String message, int percentComplete, String debugInfo)
                {
                    Logger.d(TAG, "onProcessProgress() " + message);
                    notifyProgress(percentComplete, null);
                }

                @Override
                public void onComplete(String stage, String output)
                {
                    Logger.d(TAG, "onProcessSuccess() " + output);
                    // check that we didn't get an error response
                    try
                    {
                        JSONObject json = new JSONObject(output);
                        // Only type 0 is treated as a failure, reported as 1201; any other type
                        // falls through and the same object is parsed as a device.
                        if (json.has("type") && json.has("value"))
                        {
                            int apiErrorCode = json.getInt("type");
                            switch (apiErrorCode)
                            {
                                case 0:
                                    notifyError(1201);
                                    return;
                                default:
                                    // fall through to device parse
                                    break;
                            }
                        }

                        final OpenerDevice device = (OpenerDevice)SdkUtils.parseDevice(json);
                        notifySuccess(device);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // Code 4 covers a reply that is not JSON and a type value that is not an
                        // integer.
                        notifyError(4);
                    }
                }
            });
            HttpManager.execute(new SessionRequest2(process, transport, "app/res/devices/register", jsonString));
        }
        else
        {
            // the registration code must be 16 characters
            notifyError(1200);
        }
    }
}
