package com.cyrifen.client.sdk.hub;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.hub.WifiDiagnostic;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Five samples of the hub's Wi-Fi, a minute apart, with the strong signal (in dBm) of a hub whose
 * Wi-Fi signal is "High". A sample's time counts milliseconds from the first sample, so it fits
 * the int the hotspot and legacy hubs send it as; the mode is 0, as theirs is.
 */
public class GetHubWifiDiagnosticsRequest extends BaseRequest<List<WifiDiagnostic>> {

    private static final int[] SIGNAL_STRENGTHS = {-45, -47, -44, -46, -45};

    public GetHubWifiDiagnosticsRequest(DemoHub client) {
        super(client);
    }

    @Override
    public void execute() {
        schedule2(() -> {
            List<WifiDiagnostic> samples = new ArrayList<>();
            for (int i = 0; i < SIGNAL_STRENGTHS.length; i++) {
                WifiDiagnostic sample = new WifiDiagnostic();
                sample.time = Instant.ofEpochMilli(i * 60000);
                sample.signalStrength = SIGNAL_STRENGTHS[i];
                samples.add(sample);
            }
            succeed(samples);
        });
    }
}
