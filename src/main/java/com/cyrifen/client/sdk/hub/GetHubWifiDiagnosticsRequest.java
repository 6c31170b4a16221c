package com.cyrifen.client.sdk.hub;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.hub.WifiDiagnostic;

import java.util.List;

/**
 * The demo hub records no Wi-Fi diagnostics, so this fails with 29 (feature not supported), as
 * the demo mode does for everything it does not support.
 */
public class GetHubWifiDiagnosticsRequest extends BaseRequest<List<WifiDiagnostic>> {

    public GetHubWifiDiagnosticsRequest(DemoHub client) {
        super(client);
    }

    @Override
    public void execute() {
        schedule2(() -> fail(29));
    }
}
