/*
 * Callers run init to create the track and queue, then getAudioData and startAudioPlay to start
 * the producer and consumer; each thread is created at most once until stopRun. Two volatile flags
 * coordinate them: isGettingData ends the producer and isPlayAudio ends the consumer. stopRun
 * clears both, joins both threads, and only then stops and releases the track and drops the queue.
 * Restarting after stopRun needs init again, because the queue is null until then.
 */
package com.dordato.ipclibrary.video;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plays SD-card playback audio. A producer thread pulls raw frames from the SDK into a bounded
 * queue, and a consumer thread writes them to an AudioTrack.
 */
public class SDAudioBufferPlayPresent {
    public static boolean isMute;
    public volatile boolean isPlayAudio = false;
    private int cameraHandlerNo;
    private AudioTrack mAudioTrack;
    private BlockingQueue<FrameData> audioQueue;
    private GetAudioDataThread getAudioDataThread;
    private AudioPlayThread audioPlayThread;
    /**
     * Loop flag of GetAudioDataThread; it is volatile so that the clear in stopRun is seen by the
     * producer.
     */
    private volatile boolean isGettingData = false;

    final int sampleRateInHz = 8000;
    final int defaultBufSize = 960;
    /** Frames that arrive while this many wait, as when paused or muted, are dropped. */
    static final int MAX_QUEUED_FRAMES = 100;

    public SDAudioBufferPlayPresent(int cameraHandlerNo) {
        this.cameraHandlerNo = cameraHandlerNo;
    }

    public void init() {
        // Same sizing as the track's minimum, with the 960-byte fallback when that cannot be read.
        int bufSize = AudioTrack.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufSize == AudioTrack.ERROR || bufSize == 0) {
            bufSize = defaultBufSize;
        }
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
        // An uninitialized track is released and not played.
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            mAudioTrack.release();
        } else {
            mAudioTrack.play();
        }
        // The capacity of 100 bounds memory while nothing is consumed.
        audioQueue = new LinkedBlockingQueue<FrameData>(MAX_QUEUED_FRAMES);
    }

    public void pausePlay() {
        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.pause();
        }
    }

    public void resumePlay() {
        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.play();
        }
    }

    /**
     * Both flags are cleared before the joins so that each loop can exit. An interrupted join is
     * ignored and the thread reference is dropped anyway.
     */
    public void stopRun() {
        isPlayAudio = false;
        isGettingData = false;

        if (getAudioDataThread != null) {
            try {
                getAudioDataThread.join();
            } catch (InterruptedException e) {
            }
            getAudioDataThread = null;
        }
        if (audioPlayThread != null) {
            try {
                audioPlayThread.join();
            } catch (InterruptedException e) {
            }
            audioPlayThread = null;
        }

        // stop is skipped for a track that is uninitialized or already stopped, but release runs
        // either way, and any exception from either call is ignored.
        if(mAudioTrack != null){
            try{
                if(mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED
                        && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED){
                    mAudioTrack.stop();
                }
                mAudioTrack.release();
            }catch (Exception e){

            }
        }
        // With the queue nulled, clearAudioData does nothing until init runs again.
        mAudioTrack = null;
        audioQueue = null;
    }


    /**
     * The flag is set first so a new thread starts looping at once; a call while the thread
     * already exists only sets the flag again.
     */
    public void getAudioData() {
        isGettingData = true;
        if (getAudioDataThread == null) {
            getAudioDataThread = new GetAudioDataThread();
            getAudioDataThread.start();
        }
    }

    /**
     * Drops queued frames that have not been written yet. Does nothing before init() or after
     * stopRun().
     */
    public void clearAudioData(){
        if (audioQueue != null){
            audioQueue.clear();
        }
    }

    public void startAudioPlay() {
        isPlayAudio = true;
        if (audioPlayThread == null) {
            audioPlayThread = new AudioPlayThread();
            audioPlayThread.start();
        }
    }


    class GetAudioDataThread extends Thread {
        FrameData audioData = new FrameData();
        /**
         * Starts at -1, is passed by reference to every getPlaybackRawStreamData call and keeps
         * its value between calls.
         */
        IvyIoInteger index = new IvyIoInteger(-1);

        @Override
        public void run() {
            while (isGettingData) {
                // A frame is taken only when the call returns 0 and reports data; otherwise the
                // thread sleeps 20 ms before asking again.
                if (IvyIoSdkJni.getPlaybackRawStreamData(cameraHandlerNo, 1, audioData, index, 0) == 0 && audioData.dataLen > 0) {
                    // The SDK fills the same audioData object on every call, so each frame is
                    // copied into a fresh FrameData before it is queued. If data is null, the copy
                    // holds dataLen zero bytes.
                    FrameData fd = new FrameData();

                    fd.data = new byte[audioData.dataLen];
                    if (audioData.data != null) {
                        System.arraycopy(audioData.data, 0, fd.data, 0, audioData.dataLen);
                    }
                    fd.dataLen = audioData.dataLen;
                    // offer does not block: with 100 frames already waiting it returns false and
                    // this frame is lost.
                    audioQueue.offer(fd);
                } else {
                    SystemClock.sleep(20);
                }
            }
        }
    }

    class AudioPlayThread extends Thread {
        @Override
        public void run() {
            while (isPlayAudio) {
                // Nothing is polled while the track is paused or isMute is set, so frames build up
                // in the queue until it is full. isMute is static and shared by all instances.
                if (mAudioTrack!= null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
                    if(mAudioTrack!= null && !isMute){
                        // offset measures how long the poll took, and the thread sleeps that long
                        // after writing the frame.
                        long curr = System.currentTimeMillis();
                        FrameData audioData = audioQueue.poll();
                        if (audioData != null) {
                            long offset = System.currentTimeMillis() - curr;
                            // Writes the whole array; in MODE_STREAM this write blocks until the
                            // track has taken the data.
                            mAudioTrack.write(audioData.data, 0, audioData.data.length);
                            SystemClock.sleep(offset);
                        }
                    }
                }
            }
        }
    }

}
