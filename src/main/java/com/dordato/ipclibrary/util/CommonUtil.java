package com.dordato.ipclibrary.util;

/**
 * Small helpers the devices share.
 */
public class CommonUtil {
    /**
     * The bit that selects a channel in the SDK's channel masks: 2 to the power of channel, so
     * channel 0 gives 1 and channel 3 gives 8.
     */
    public static int channelBit(int channel) {
        return 1 << channel;
    }
}
