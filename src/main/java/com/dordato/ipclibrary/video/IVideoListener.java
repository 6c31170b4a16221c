package com.dordato.ipclibrary.video;

import android.graphics.Bitmap;

/**
 * Hears what happens to the video a VideoSurfaceView shows; every call comes on the main thread.
 */
public interface IVideoListener {
    /** A snapshot taken from the video, as RGB bytes. */
    void snapFinished(byte[] rgb);

    /** The first frame after opening has been drawn. */
    void firstFrameDone(Bitmap bitmap);

    void openVideoSucc();

    /** Opening failed, with the SDK's result or login result. */
    void openVideoFail(int errCode);

    void closeVideoSucc();

    void closeVideoFail(int errCode);

    /** The data rate of the video, as text. */
    void netFlowSpeedRefresh(String speed);
}
