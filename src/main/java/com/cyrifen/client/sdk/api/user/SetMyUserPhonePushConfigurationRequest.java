/*
 * Builds the setMyUserPhonePushConfiguration message, typed to Phone, from one phone's push
 * settings.
 */
package com.cyrifen.client.sdk.api.user;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.user.Phone;

/**
 * The request behind {@code HubConnection.setMyUserPhonePushConfiguration}.
 */
public class SetMyUserPhonePushConfigurationRequest extends ChannelMessage<Phone> {

    public SetMyUserPhonePushConfigurationRequest(String pin, String phoneId, String deviceToken, int pushVersion, String appVersion, String sdkVersion, String platform, int brandId) {
        // Eight pairs follow the call name: pin, phoneId, deviceToken, pushVersion, appVersion,
        // sdkVersion, platform and brandId; pushVersion and brandId are ints, the rest Strings.
        super("setMyUserPhonePushConfiguration", "pin", pin, "phoneId", phoneId, "deviceToken", deviceToken, "pushVersion", pushVersion, "appVersion", appVersion, "sdkVersion", sdkVersion, "platform", platform, "brandId", brandId);
    }
}
