/*
 * Owns an 8 kHz mono 16-bit AudioTrack for one NVR channel, plus this thread's loop, which runs
 * until stopRun. init creates and starts the track and must come before
 * setPlaybackPositionUpdateListener. setAudioPlay, pausePlay and resumePlay switch the track
 * itself, while setPause only makes the loop idle. While running and not paused, the loop replaces
 * the shared frame object every 15 ms. stopRun clears the loop flags, waits for the thread to end
 * and then frees the track.
 */
package com.dordato.ipclibrary.video;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.ivyio.sdk.FrameData;
import com.dordato.ipclibrary.common.Logs;

public class AudioThreadNVRPB extends Thread {
    /**
     * With CHANNEL_OUT_MONO and 16-bit PCM, one second at this rate is 8000 × 2 = 16000 bytes.
     */
    final int sampleRateInHz = 8000;
    /**
     * Fallback size when getMinBufferSize gives ERROR or 0; 960 bytes is 60 ms at 16000 bytes per
     * second.
     */
    final int defaultBufSize = 960;
    private int nvrSDKHandler = 0;
    /**
     * Loop condition of run(); it is volatile so that a clear made by stopRun on another thread is
     * seen.
     */
    public volatile boolean isGetAudio = true;
    public boolean isPlayAudio = false;
    private FrameData audioData = new FrameData();
    private static final String TAG = "AudioThread";
    private AudioTrack mAudioTrack;
    private IOnGetDirtyData mIOnGetDirtyData;
    private int nvrChannel = 0;
    /**
     * Static, so a single value is shared by every instance.
     */
    public static boolean isMute;
    private EAudio mEAudio = EAudio.PREVIEW;
    private boolean isGetFirstAudio = false;
    private Handler currHandler;
    /**
     * Volatile because setPause and stopRun write it from other threads while run() reads it.
     */
    private volatile boolean isPause = false;
    /**
     * Stays -1 unless given to the third constructor or set later by setVideoPts.
     */
    private long video_pts = -1;

    public enum EAudio {
        PREVIEW, PLAYBACK
    }

    public AudioThreadNVRPB(int nvrSDKHandler, int nvrChannel, Handler currHandler) {
        this.nvrSDKHandler = nvrSDKHandler;
        this.nvrChannel = nvrChannel;
        this.currHandler = currHandler;
        this.mEAudio = EAudio.PREVIEW;
        isGetFirstAudio = false;
        isPlayAudio = false;
    }

    public AudioThreadNVRPB(int nvrSDKHandler, int nvrChannel, Handler currHandler, EAudio mEAudio) {
        this.nvrSDKHandler = nvrSDKHandler;
        this.nvrChannel = nvrChannel;
        this.currHandler = currHandler;
        this.mEAudio = mEAudio;
        isGetFirstAudio = false;
        isPlayAudio = false;
    }

    public AudioThreadNVRPB(long video_pts, int nvrSDKHandler, int nvrChannel, Handler currHandler, EAudio mEAudio) {
        this.video_pts = video_pts;
        this.nvrSDKHandler = nvrSDKHandler;
        this.nvrChannel = nvrChannel;
        this.currHandler = currHandler;
        this.mEAudio = mEAudio;
        isGetFirstAudio = false;
        isPlayAudio = false;
    }

    public void init(){
        // When the minimum cannot be read, the track is built with the 960-byte fallback instead.
        int bufSize = AudioTrack.getMinBufferSize(sampleRateInHz,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT);
        if(bufSize == AudioTrack.ERROR || bufSize == 0){
            bufSize = defaultBufSize;
        }
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,sampleRateInHz,AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,bufSize,AudioTrack.MODE_STREAM);
        // An uninitialized track is released and not played. Only a working track is started.
        if(mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED){
            mAudioTrack.release();
        }else{
            mAudioTrack.play();
        }
    }

    /**
     * Stores the flag, then pauses or resumes the track; both calls do nothing unless init left an
     * initialized track.
     */
    public void setAudioPlay(boolean isPlayAudio){
        this.isPlayAudio = isPlayAudio;
        if(isPlayAudio){
            resumePlay();
        }else{
            pausePlay();
        }
    }

    /**
     * Sets the listener on mAudioTrack directly, so init must have run first; a null listener is
     * ignored.
     */
    public void setPlaybackPositionUpdateListener(AudioTrack.OnPlaybackPositionUpdateListener mListener){
        if (mListener != null){
            mAudioTrack.setPlaybackPositionUpdateListener(mListener);
        }
    }

    public void setIOnGetDirtyData(IOnGetDirtyData mIOnGetDirtyData){
        this.mIOnGetDirtyData = mIOnGetDirtyData;
    }

    public void setVideoPts(long video_pts){
        this.video_pts = video_pts;
    }

    @Override
    public void run() {
        super.run();
        try{
            while(isGetAudio){
                // While the track is absent or paused the pass does nothing and the loop goes
                // straight back to checking isGetAudio.
                if(mAudioTrack != null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED){
                    if(isPause){
                        sleep(15);
                        continue;
                    }

                    synchronized (audioData){
                        audioData = new FrameData();
                    }
                    // An interrupt during either sleep throws InterruptedException, which is
                    // caught outside the loop and ends run().
                    sleep(15);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setPause(boolean isPause) {
        this.isPause = isPause;
    }

    public void pausePlay(){
        if(mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED){
            mAudioTrack.pause();
        }
    }

    public void resumePlay(){
        if(mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED){
            mAudioTrack.play();
        }
    }

    /**
     * The flags are cleared before join() so the loop in run() can end. An interrupt does not stop
     * the wait: join() is retried until the thread has finished. The track is stopped and
     * released and the frame dropped only after that.
     */
    public void stopRun(){
        try{
            isPlayAudio = false;
            isGetAudio = false;
            isGetFirstAudio = false;
            isPause = true;
            while(true){
                try {
                    // currentThread() is the static Thread method, so the log names the calling
                    // thread, not this audio thread.
                    Logs.i("AudioThread.join() before channel=="+nvrChannel+",instance=="+currentThread().getName());
                    join();
                    Logs.i("AudioThread.join() after channel=="+nvrChannel+",instance=="+currentThread().getName());
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Stop and release run only for a track that init left initialized; a track already
            // released in init is skipped, and in that case the frame is not cleared either.
            if(mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED){
                mAudioTrack.stop();
                mAudioTrack.release();
                if (audioData != null){
                    audioData.data = null;
                    audioData = null;
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface IOnGetDirtyData{
        void onGetData(long currTimeStamp);
    }

}
