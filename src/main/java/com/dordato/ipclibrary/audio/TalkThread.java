package com.dordato.ipclibrary.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ivyio.sdk.IvyIoSdkJni;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.IvyCamera;

/**
 * Sends the microphone to a camera's speaker once IvyCamera.openTalk has succeeded: 8 kHz, mono,
 * 16-bit PCM, 40 ms a frame. Needs the RECORD_AUDIO permission. Call startTalk, then start;
 * stopTalk ends it.
 */
public class TalkThread extends Thread {
    final int sampleRateInHz = 8000;
    final int frameSize = 640;
    private final IvyCamera camera;
    /**
     * A muted thread keeps the microphone open but sends nothing.
     */
    private final boolean isMute;
    private volatile boolean isTalking = false;
    private AudioRecord mAudioRecord;

    public TalkThread(IvyCamera camera, boolean isMute) {
        this.camera = camera;
        this.isMute = isMute;
    }

    public void startTalk() {
        int bufSize = Math.max(frameSize, AudioRecord.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT));
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufSize);
        // startRecording() throws on a recorder that did not initialize, and the caller reports that.
        mAudioRecord.startRecording();
        isTalking = true;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[frameSize];
        while (isTalking) {
            // read() blocks until a frame is recorded, which paces this loop.
            int read = mAudioRecord.read(buffer, 0, frameSize);
            if (read > 0 && !isMute) {
                IvyIoSdkJni.sendTalkData(camera.getHandle(), buffer, read);
            }
        }
    }

    /**
     * Ends the loop, waits for it, then stops and releases the microphone.
     */
    public void stopTalk() {
        isTalking = false;
        try {
            join();
        } catch (InterruptedException e) {
            Logs.e("TalkThread.stopTalk interrupted");
        }
        mAudioRecord.stop();
        mAudioRecord.release();
    }
}
