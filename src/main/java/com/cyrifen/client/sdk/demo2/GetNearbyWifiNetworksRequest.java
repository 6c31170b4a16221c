package com.cyrifen.client.sdk.demo2;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.model.hub.WifiNetwork;
import com.cyrifen.client.sdk.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The only network the demo hub sees is the one it reports as its current network.
 */
public class GetNearbyWifiNetworksRequest extends BaseRequest<List<WifiNetwork>> {

    public GetNearbyWifiNetworksRequest(DemoHub client) {
        super(client);
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            WifiNetwork network = new WifiNetwork();
            network.ssid = client.getHubInfo().currentNetwork;
            List<WifiNetwork> networks = new ArrayList<>();
            networks.add(network);
            succeed(networks);
        });
    }
}
