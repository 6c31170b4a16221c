package com.dordato.ipclibrary.model;

/**
 * An NVR's storage settings.
 */
public class StrogeConfigModel {
    public int diskRewrite;
    public int previewTime;
    public int smartMode;
}
