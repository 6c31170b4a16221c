package com.dordato.ipclibrary.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoSdkJni;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.IvyCamera;

/**
 * Plays a camera's live audio once IvyCamera.openAudio has succeeded: an AudioTrack at 8 kHz,
 * mono, 16-bit PCM, fed with the frames the SDK gives. Call startAudio, then start; stopAudio
 * ends it.
 */
public class AudioThread extends Thread {
    final int sampleRateInHz = 8000;
    final int defaultBufSize = 960;
    private final IvyCamera camera;
    /**
     * A muted thread still takes the frames from the SDK, so they do not pile up, but plays none.
     */
    private final boolean isMute;
    private volatile boolean isPlayAudio = false;
    private AudioTrack mAudioTrack;

    public AudioThread(IvyCamera camera, boolean isMute) {
        this.camera = camera;
        this.isMute = isMute;
    }

    public void startAudio() {
        int bufSize = AudioTrack.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufSize == AudioTrack.ERROR || bufSize == AudioTrack.ERROR_BAD_VALUE || bufSize == 0) {
            bufSize = defaultBufSize;
        }
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
        // play() throws on a track that did not initialize, and the caller reports that.
        mAudioTrack.play();
        isPlayAudio = true;
    }

    @Override
    public void run() {
        FrameData audioData = new FrameData();
        while (isPlayAudio) {
            if (IvyIoSdkJni.getAudioData(camera.getHandle(), audioData) == 0 && audioData.dataLen > 0) {
                if (!isMute) {
                    // In MODE_STREAM, write() blocks until the track takes the data, which paces
                    // this loop.
                    mAudioTrack.write(audioData.data, 0, audioData.dataLen);
                }
            } else {
                try {
                    sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Ends the loop, waits for it, then stops and releases the track.
     */
    public void stopAudio() {
        isPlayAudio = false;
        try {
            join();
        } catch (InterruptedException e) {
            Logs.e("AudioThread.stopAudio interrupted");
        }
        mAudioTrack.stop();
        mAudioTrack.release();
    }
}
