/*
 * Wraps one camera session of a native camera SDK for a React Native bridge: live video in a
 * VideoSurfaceView, snapshots and SD card recording downloads. The IvyCamera built in init reports
 * SDK messages to update(), which reads download progress and resolves the promise cached by
 * downloadSdRecording. Attaching a view schedules an AutomaticKickingMachine whose reopen
 * schedules the next one, so video restarts every 30 seconds until closeVideo or detach cancels
 * it.
 */
package au.com.obrenex.controlladoor.foscam

import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import au.com.obrenex.controlladoor.MainApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.google.gson.JsonParser
import com.ivyio.sdk.IvyIoSdkJni
import com.dordato.ipclibrary.audio.AudioThread
import com.dordato.ipclibrary.audio.TalkThread
import com.dordato.ipclibrary.model.IvyCamera
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType1
import com.dordato.ipclibrary.video.IVideoListener
import com.dordato.ipclibrary.video.VideoSurfaceView
import java.io.File
import java.util.Observable
import java.util.Observer
import kotlin.concurrent.thread

private const val TAG = "FoscamCameraConnection"

// Encapsulates and manages access to a single camera connection.
// Enables, disables and receives callbacks for video.
class FoscamCameraConnection(val handle: Int) : Observer, IVideoListener {

  val camera: IvyCamera

  var talkThread: TalkThread? = null
  var audioThread: AudioThread? = null

  var attachedView: VideoSurfaceView? = null
    private set
  /**
   * Holds the resolve closure of the latest download, so a second downloadSdRecording before
   * completion replaces it and only the newer promise is resolved from progress.
   */
  private var resolveDownload: (() -> Unit)? = null
  /**
   * Pending kicker runnable, kept so it can be removed from the handler before a view is closed or
   * replaced.
   */
  private var automaticKickingMachine: Runnable? = null

  private val handler = Handler()

  init {
    camera = IvyCamera()
    camera.addObserver(this)
  }

  fun closeVideo() {
    // Cancelled first because closeVideo leaves attachedView set, so a pending kicker would
    // otherwise reopen the video.
    cancelAutomaticKickingMachine()
    attachedView?.closeVideo()
  }

  private fun cancelAutomaticKickingMachine() {
    if (automaticKickingMachine != null) {
      handler.removeCallbacks(automaticKickingMachine!!)
      automaticKickingMachine = null
    }
  }

  // This updates the already-in-place field and callbacks in the camera object
  fun attachToSurfaceView(surfaceView: VideoSurfaceView?, isReopen: Boolean = false) {
    cancelAutomaticKickingMachine()
    if (attachedView != null) {
      attachedView?.closeVideo()
      attachedView = null
    }
    surfaceView!!.visibility = View.VISIBLE
    surfaceView.openVideo(camera, this)
    attachedView = surfaceView  // deliberately not setting this if exception occurs
    // The display can freeze, and the remedy is to kick the machine:
    // the video is reopened after a delay.
    val kicker = AutomaticKickingMachine()
    automaticKickingMachine = kicker
    // First attach waits 2000 ms; each reopen passes isReopen true and re-arms the kicker at 30000
    // ms, e.g. attach at 0 s gives reopens at 2 s, 32 s, 62 s and so on.
    if (isReopen)
      handler.postDelayed(kicker, 30000)  // 30 seconds
    else
      handler.postDelayed(kicker, 2000)   //  2 seconds
    Log.i(TAG, "Attached surface view")
  }

  fun detachFromVideoSurfaceView() {
    cancelAutomaticKickingMachine()
    if (attachedView != null) {
      attachedView?.closeVideo()
      attachedView  = null
    }
  }

  fun clearVideoView() {

    if (attachedView == null) {
      Log.w(TAG,"No attached view")
      return
    }

    attachedView?.clearVideoView()

    Log.i(TAG, "Cleared video view")
  }

  fun reopenVideo() {
    if (attachedView == null) {
      Log.w(TAG,"No attached view")
      return
    }
    // Closes and reopens the same view, which also schedules the next kicker 30 seconds out.
    attachToSurfaceView(attachedView!!, true)

    Log.i(TAG, "Reopened video")
  }

  fun captureSnapshot(context: ReactApplicationContext, onError: () -> Unit, onSuccess: (filePath: String) -> Unit) {
    // Runs on a new background thread, so onError and onSuccess are called on that thread, not the
    // caller's.
    thread {
      try {
        val handleState = camera.checkHandle()
        // Only a handle state of 2 goes on to the snapshot; any other state reports an error.
        if (handleState != 2) {
          Log.i(TAG, "Unable to take snapshot: camera not online, handle state: ${handleState}")
          onError()
          return@thread
        }
        // snap it
        val app = context.applicationContext as MainApplication
        val filesDir = app.appContext.filesDir
        val filePath = File(filesDir,"preview_${camera.uid}.jpg").absolutePath
        val snapResult = IvyIoSdkJni.netSnapPicture(
          camera.handle,
          filePath,
          2_000 // timeout
        )
        // Only a result of 0 counts as success; any other result, or an exception, ends in one
        // onError call.
        if (snapResult == 0) {
          onSuccess(filePath)
        } else {
          Log.i(TAG, "Unable to take snapshot: snap result not OK ${snapResult}")
          onError()
          return@thread
        }
      } catch (e: Exception) {
        Log.i(TAG, "Unable to take snapshot: ${e}")
        onError()
      }
    }
  }

  fun downloadSdRecording(recording: String, context: ReactApplicationContext, promise: Promise) {
    val sdRecordingDownloadCacheFile = File(context.cacheDir, "${camera.uid}.avi")
    val recordParams = PlaybackRecordListInfoArgsType1()
    recordParams.recordPath = recording
    // cache a closure that resolves the promise to download completion
    resolveDownload = {
      promise.resolve(sdRecordingDownloadCacheFile.path)
    }
    // The success lambda here only logs; resolution with the file path happens in update() once
    // progress reaches 100.
    camera.downloadSDCardRecord(
      recordParams,
      sdRecordingDownloadCacheFile.path,
      StandardFoscamCallback.create(promise) {
        Log.d(TAG, "downloadSDCardRecord.onSuccess called")
      }
    )
}

// Receives messages from the camera SDK
override fun update(o: Observable, arg: Any) {
  val message = arg as Message
  // Only string payloads carry download progress
  if (message.what == 2063) {
    if (message.obj is String) {
      Log.d(TAG, "update: ${message.what};data=${message.obj}")
      try {
        /** Just look for a "progress" string value to see download progress */
        val downloadInfoJson =
          JsonParser.parseString(message.obj as String).asJsonObject
        if (downloadInfoJson.has("progress")) {
          val progress = downloadInfoJson.get("progress").asInt
          Log.i(TAG, "SD Recording download progress: $progress")
          // At 100 or more the cached closure resolves the promise once and is cleared, so later
          // progress messages resolve nothing.
          if (progress >= 100) {
            // resolve download == promise.resolve(...)
            resolveDownload?.invoke()
            resolveDownload = null
          }
        }
      } catch (e: Exception) {
        // Malformed or non-object JSON is only logged and the promise stays pending.
        Log.d(TAG, "Unable to parse message.obj: ${message.obj}")
      }
    }
  }
}

override fun snapFinished(rgb: ByteArray) {
  Log.i(TAG, "IVideoListener.snapFinished($handle)")
}

override fun firstFrameDone(bitmap: Bitmap?) {
  Log.i(TAG, "IVideoListener.firstFrameDone($handle)")
}

override fun openVideoSucc() {
  Log.i(TAG, "IVideoListener.openVideoSucc($handle): ")
}

override fun openVideoFail(errCode: Int) {
  Log.w(TAG, "IVideoListener.openVideoFail($handle): $errCode")
}

override fun closeVideoSucc() {
  Log.w(TAG, "IVideoListener.closeVideoSucc($handle): ")
}

override fun closeVideoFail(errCode: Int) {
  Log.w(TAG, "IVideoListener.closeVideoFail($handle): $errCode")
}

override fun netFlowSpeedRefresh(speed: String?) {
}


private inner class AutomaticKickingMachine : Runnable {
  override fun run() {
    Log.i(TAG, "Pre-emptively restarting video to avoid freeze")
    // If the view was detached after posting, nothing reopens and no further kicker is scheduled.
    if (attachedView == null) {
      return
    }
    reopenVideo()
  }
}

}
