package com.dordato.ipclibrary.model;

/**
 * A recording on an NVR: its channel, type, and start and end in seconds.
 */
public class PlaybackRecordListInfoArgsType0 extends PlaybackRecordInfo {
    public int channel;
    public int recordType;
    public long sTime;
    public long eTime;
}
