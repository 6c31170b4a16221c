package com.cyrifen.client.sdk.hotspot.request;

import com.cyrifen.client.sdk.Logger;
import com.cyrifen.client.sdk.hotspot.HttpManager;
import com.cyrifen.client.sdk.hotspot.JsonBuilder;
import com.cyrifen.client.sdk.hotspot.ProcessManager;
import com.cyrifen.client.sdk.hotspot.SdkProcess;
import com.cyrifen.client.sdk.hotspot.SessionRequest2;

/**
 * Tells the hub to join a Wi-Fi network. Once the hub accepts, it leaves its hotspot, so the
 * session is suspended (CHANGING_NETWORKS) and a WaitForNetworkHotspotRequest, sharing this
 * request's listener, follows the phone onto the network and finds the hub there.
 */
public class ConnectWifiRequest extends HotspotRequest<Void>
{
    private static final String TAG = "ConnectWifiHotspotRequest";

    private final String ssid;
    private final String password;

    public ConnectWifiRequest(String ssid, String password)
    {
        this.ssid = ssid;
        this.password = password;
    }

    /**
     * app/res/network/connect
     * <p>
     * { "ssid": "", "password": "" }, the password left out when null
     */
    @Override
    public void execute()
    {
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("ssid", ssid);
        jsonBuilder.put("password", password);
        String requestData = jsonBuilder.toString();

        final SdkProcess process = ProcessManager.createProcess(new SdkProcess.ProcessCallback()
        {
            @Override
            public void onError(int errorCode)
            {
                Logger.d(TAG, "onProcessError() ");
                notifyError(errorCode);
            }

            @Override
            public void onComplete(String stage, String output)
            {
                Logger.d(TAG, "onProcessSuccess() " + output);
                transport.setSuspended(true);
                new WaitForNetworkHotspotRequest(ConnectWifiRequest.this, ssid).execute();
            }
        });
        HttpManager.execute(new SessionRequest2(process, transport, "app/res/network/connect", requestData));
    }
}
