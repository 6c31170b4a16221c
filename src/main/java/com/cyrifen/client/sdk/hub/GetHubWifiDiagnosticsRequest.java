package com.cyrifen.client.sdk.hub;

import com.cyrifen.client.sdk.demo.DemoHub;
import com.cyrifen.client.sdk.request.BaseRequest;
import com.cyrifen.client.sdk.model.hub.WifiDiagnostic;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Five samples of the hub's Wi-Fi, a minute apart up to now, with the strong signal (in dBm) of a
 * hub whose Wi-Fi signal is "High"; the mode is 0, as the hotspot and legacy hubs' is.
 */
public class GetHubWifiDiagnosticsRequest extends BaseRequest<List<WifiDiagnostic>> {

    private static final int[] SIGNAL_STRENGTHS = {-45, -47, -44, -46, -45};

    public GetHubWifiDiagnosticsRequest(DemoHub client) {
        super(client);
    }

    @Override
    public void execute() {
        scheduleAfterDelay(() -> {
            List<WifiDiagnostic> samples = new ArrayList<>();
            Instant first = Instant.now().minusSeconds(60 * (SIGNAL_STRENGTHS.length - 1));
            for (int i = 0; i < SIGNAL_STRENGTHS.length; i++) {
                WifiDiagnostic sample = new WifiDiagnostic();
                sample.time = first.plusSeconds(60 * i);
                sample.signalStrength = SIGNAL_STRENGTHS[i];
                samples.add(sample);
            }
            succeed(samples);
        });
    }
}
