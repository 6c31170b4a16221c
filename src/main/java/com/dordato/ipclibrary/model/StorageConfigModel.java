package com.dordato.ipclibrary.model;

/**
 * An NVR's storage settings.
 */
public class StorageConfigModel {
    public int diskRewrite;
    public int previewTime;
    public int smartMode;
}
