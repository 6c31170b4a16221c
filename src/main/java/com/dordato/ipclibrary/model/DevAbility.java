package com.dordato.ipclibrary.model;

/**
 * What a camera can do: pan/tilt/zoom, and audio and talk (flags, 1 when it can).
 */
public class DevAbility {
    public boolean isEnablePTZ;
    public int audioFlag;
    public int talkFlag;
}
