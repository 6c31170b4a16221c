package com.dordato.ipclibrary.model;

/**
 * A recording on a camera's SD card, known by its path there.
 */
public class PlaybackRecordListInfoArgsType1 extends PlaybackRecordInfo {
    public String recordPath;
}
