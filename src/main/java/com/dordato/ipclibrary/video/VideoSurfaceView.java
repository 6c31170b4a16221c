package com.dordato.ipclibrary.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoSdkJni;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.sdk.ISdkCallback;

import java.nio.ByteBuffer;
import java.util.function.IntConsumer;

/**
 * Shows a camera's live video. openVideo opens the camera's video stream, then a thread of the
 * view's own takes each decoded frame from the SDK and draws it, scaled to the surface; closeVideo
 * stops the thread and closes the stream.
 */
public class VideoSurfaceView extends SurfaceView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IvyCamera camera;
    private IVideoListener listener;
    private RenderThread renderThread;
    /** Set by openVideo and cleared by closeVideo, so an open that succeeds after a close draws nothing. */
    private boolean isOpen = false;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public void openVideo(final IvyCamera camera, final IVideoListener listener) {
        this.camera = camera;
        this.listener = listener;
        isOpen = true;
        camera.openVideo(callback(() -> {
            listener.openVideoSucc();
            if (isOpen && renderThread == null) {
                renderThread = new RenderThread(camera, listener);
                renderThread.start();
            }
        }, listener::openVideoFail));
    }

    /**
     * Does nothing before the first openVideo.
     */
    public void closeVideo() {
        isOpen = false;
        if (renderThread != null) {
            renderThread.running = false;
            renderThread = null;
        }
        if (camera == null) {
            return;
        }
        camera.closeVideo(callback(listener::closeVideoSucc, listener::closeVideoFail));
    }

    /**
     * Runs onSuccess, or hands the error code to onFail, whether the command or its login failed.
     */
    private static ISdkCallback<Void> callback(final Runnable onSuccess, final IntConsumer onFail) {
        return new ISdkCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                onSuccess.run();
            }

            @Override
            public void onError(int errorCode) {
                onFail.accept(errorCode);
            }

            @Override
            public void onLoginError(int errorCode) {
                onFail.accept(errorCode);
            }
        };
    }

    /**
     * Paints the surface black; the next frame drawn replaces it.
     */
    public void clearVideoView() {
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Takes frames until running is cleared, pausing 10 ms whenever the SDK has none, and draws
     * them while the surface exists.
     */
    private class RenderThread extends Thread {
        volatile boolean running = true;
        private final IvyCamera camera;
        private final IVideoListener listener;

        RenderThread(IvyCamera camera, IVideoListener listener) {
            this.camera = camera;
            this.listener = listener;
        }

        @Override
        public void run() {
            FrameData frame = new FrameData();
            boolean first = true;
            while (running) {
                if (IvyIoSdkJni.getVideoData(camera.getHandle(), frame) != 0 || frame.dataLen <= 0) {
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                final Bitmap bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame.data, 0, frame.dataLen));
                Canvas canvas = getHolder().lockCanvas();
                if (canvas != null) {
                    canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                    getHolder().unlockCanvasAndPost(canvas);
                }
                if (first) {
                    first = false;
                    mainHandler.post(() -> listener.firstFrameDone(bitmap));
                }
            }
        }
    }
}
