package com.dordato.ipclibrary.model;

import java.io.Serializable;

/**
 * One recording on a device's storage; its subclasses are the SDK's forms of it.
 */
public abstract class PlaybackRecordInfo implements Serializable {
}
