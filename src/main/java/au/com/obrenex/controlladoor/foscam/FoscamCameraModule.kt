/*
 * Exposes Foscam camera control to React Native as promise-based methods, each keyed by an integer
 * handle. The handle comes from create, which registers a connection with
 * FoscamCameraConnectionManager.singleton and stores the credentials on its camera. Every later
 * call looks that handle up again in the manager to reach the connection and its camera. Most
 * calls forward to the camera SDK with a StandardFoscamCallback wrapping the promise, then turn
 * the SDK result into a bridge value through parse helpers. The audio and talk threads live on the
 * connection, so their open and close calls must be paired per handle.
 */
package au.com.obrenex.controlladoor.foscam

import au.com.obrenex.controlladoor.rnMapOf

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.ivyio.sdk.IvyIoSdkJni
import com.ivyio.sdk.Response
import com.dordato.ipclibrary.audio.AudioThread
import com.dordato.ipclibrary.audio.TalkThread
import com.dordato.ipclibrary.common.Global
import com.dordato.ipclibrary.sdk.SDKManager

import fr.arnaudguyon.xmltojsonlib.XmlToJson

import java.io.File

import org.json.JSONObject

/**
 * Holds no state of its own; connections, audio and talk threads and video views are all owned by
 * the connection manager's entries.
 */
class FoscamCameraModule(context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {

  /**
   * React Native registers the module under this string, so JavaScript reaches it by this exact
   * name.
   */
  override fun getName(): String {
    return "FoscamCameraModule"
  }

  @ReactMethod
  fun create(uid: String, username: String, password: String, promise: Promise) {
    // The connection is registered before the try, so it stays in the manager even if setting the
    // credentials below throws.
    val newCameraConnectionId = FoscamCameraConnectionManager.singleton.newCameraConnection()
    val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(newCameraConnectionId)!!
    val camera = cameraConnection.camera
    try {
      camera.uid = uid
      camera.usrName = username
      camera.password = password
      // The resolved id is the handle every other method expects.
      promise.resolve(newCameraConnectionId)
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun login(handle: Int, promise: Promise) {
    // The lookup sits outside any try, so an unknown handle throws from the bridge call instead of
    // rejecting the promise; checkHandle, logout, destroy, clearVideoView and reopenVideo share
    // this.
    val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
    val camera = cameraConnection.camera
    // The blocking login runs inside the block given to Global.es.execute, and the promise settles
    // from there with the integer result code.
    Global.es.execute {
      val loginResult: Int = camera.login()
      promise.resolve(loginResult)
    }
  }

  @ReactMethod
  fun checkHandle(handle: Int, promise: Promise) {
    val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
    // Resolves synchronously on the calling thread with whatever checkHandle returns.
    promise.resolve(cameraConnection.camera.checkHandle())
  }

  @ReactMethod
  fun logout(handle: Int, promise: Promise) {
    val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
    val camera = cameraConnection.camera
    Global.es.execute {
      camera.logout()
      promise.resolve(null)
    }
  }

  @ReactMethod
  fun destroy(handle: Int, promise: Promise) {
    val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
    val camera = cameraConnection.camera
    Global.es.execute {
      // Success resolves null; the destroy call leaves the connection's entry in the manager.
      camera.destroy(
        StandardFoscamCallback.create(
          promise,
          { promise.resolve(null) },
        )
      )
    }
  }

  @ReactMethod
  fun getDeviceInfo(handle: Int, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      // The !! inside the success lambda runs when the callback fires, which may be after this try
      // has finished.
      cameraConnection.camera.getDevInfo(
        StandardFoscamCallback.create(
          promise,
          { info ->
            promise.resolve(parseDevInfo(info!!))
          },
        )
      )
    } catch (exception: Exception) {
      promise.reject(exception)
    }
  }

  @ReactMethod
  fun getDeviceAbility(handle: Int, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      cameraConnection.camera.getDevAbility(
        StandardFoscamCallback.create(
          promise,
          { ability ->
            promise.resolve(parseDevAbility(ability!!))
          },
        )
      )
    } catch (exception: Exception) {
      promise.reject(exception)
    }
  }

  @ReactMethod
  fun getSdInfo(handle: Int, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      cameraConnection.camera.getSDInfo(
        StandardFoscamCallback.create(
          promise,
          { info ->
            promise.resolve(parseDevSDInfo(info!!))
          },
        )
      )
    } catch (exception: Exception) {
      promise.reject(exception)
    }
  }

  @ReactMethod
  fun openAudio(handle: Int, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      // Opening is idempotent: if an audio thread already exists, the promise resolves at once
      // without touching the camera.
      if (cameraConnection.audioThread == null) {
        cameraConnection.camera.openAudio(
          StandardFoscamCallback.create(
            promise,
            {
              try {
                // The thread starts only after the SDK has opened audio, and it is stored on the
                // connection only once both start calls succeed, so a failure leaves audioThread
                // null and a later openAudio retries.
                val audioThread = AudioThread(cameraConnection.camera, false)
                audioThread.startAudio()
                audioThread.start()
                cameraConnection.audioThread = audioThread
                promise.resolve(null)
              } catch (e: Exception) {
                promise.reject(Exception("UNABLE_TO_START_AUDIO"))
              }
            },
          )
        )
      } else {
        promise.resolve(null)
      }
    } catch (exception: Exception) {
      promise.reject(exception)
    }
  }

  @ReactMethod
  fun closeAudio(handle: Int, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      // With no audio thread recorded, closing is a no-op that still resolves.
      if (cameraConnection.audioThread != null) {
        cameraConnection.camera.closeAudio(
          StandardFoscamCallback.create(
            promise,
            {
              try {
                cameraConnection.audioThread?.stopAudio()
                // Clearing the field lets a later openAudio build a fresh thread; if stopAudio
                // throws, the field stays set and closeAudio can be retried.
                cameraConnection.audioThread = null
                promise.resolve(null)
              } catch (e: Exception) {
                promise.reject(Exception("UNABLE_TO_STOP_AUDIO"))
              }
            },
          )
        )
      } else {
        promise.resolve(null)
      }
    } catch (exception: Exception) {
      promise.reject(exception)
    }
  }

  @ReactMethod
  fun openTalk(handle: Int, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      // Same pattern as openAudio: an existing talk thread means the call resolves without
      // reopening.
      if (cameraConnection.talkThread == null) {
        cameraConnection.camera.openTalk(
          StandardFoscamCallback.create(
            promise,
            {
              try {
                val talkThread = TalkThread(cameraConnection.camera, false)
                talkThread.startTalk()
                talkThread.start()
                // Stored only after startTalk and start both succeed, so a failed start leaves the
                // slot empty.
                cameraConnection.talkThread = talkThread
                promise.resolve(null)
              } catch (e: Exception) {
                promise.reject(Exception("UNABLE_TO_START_TALK"))
              }
            },
          )
        )
      } else {
        promise.resolve(null)
      }
    } catch (exception: Exception) {
      promise.reject(exception)
    }
  }

  @ReactMethod
  fun closeTalk(handle: Int, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      if (cameraConnection.talkThread != null) {
        cameraConnection.camera.closeTalk(
          StandardFoscamCallback.create(
            promise,
            {
              try {
                cameraConnection.talkThread?.stopTalk()
                // Cleared after stopTalk so the next openTalk creates a new TalkThread.
                cameraConnection.talkThread = null
                promise.resolve(null)
              } catch (e: Exception) {
                promise.reject(Exception("UNABLE_TO_STOP_TALK"))
              }
            },
          )
        )
      } else {
        promise.resolve(null)
      }
    } catch (exception: Exception) {
      promise.reject(exception)
    }
  }

  /**
   * Takes no promise, so JavaScript gets no completion or error signal for this call or for
   * reopenVideo.
   */
  @ReactMethod
  fun clearVideoView(handle: Int) {
    val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
    cameraConnection.clearVideoView()
  }

  @ReactMethod
  fun reopenVideo(handle: Int) {
    val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
    cameraConnection.reopenVideo()
  }

  @ReactMethod
  fun getWiFiSetting(handle: Int, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      cameraConnection.camera.getWiFiSetting(
        StandardFoscamCallback.create(
          promise,
          { detail -> promise.resolve(parseDevWiFiDetail(detail!!)) },
        )
      )
    } catch (exception: Exception) {
      promise.reject(exception)
    }
  }

  @ReactMethod
  fun captureSnapshot(handle: Int, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      // Failure rejects with an Error rather than an Exception; success resolves whatever snapshot
      // value the connection supplies.
      cameraConnection.captureSnapshot(
        getReactApplicationContext(),
        { promise.reject(Error("SNAPSHOT_FAILED")) },
        { snapshot -> promise.resolve(snapshot) },
      )
    } catch (exception: Exception) {
      promise.reject(exception)
    }
  }

  @ReactMethod
  fun sendPtzCommand(handle: Int, command: Int, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      // The command integer goes to ptzControl unchanged, and the callback's integer is resolved
      // as is.
      cameraConnection.camera.ptzControl(
        command,
        StandardFoscamCallback.create(
          promise,
          { integer -> promise.resolve(integer) },
        )
      )
    } catch (exception: Exception) {
      promise.reject(exception)
    }
  }

  @ReactMethod
  fun getSDCardRecordings(handle: Int, startTime: Int, endTime: Int, recordType: Int, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      // The time bounds and record type are passed straight to getPBList, and
      // parsePlaybackRecordInfos converts the returned list for the bridge.
      cameraConnection.camera.getPBList(
        startTime,
        endTime,
        recordType,
        StandardFoscamCallback.create(
          promise,
          { list ->
            promise.resolve(parsePlaybackRecordInfos(list!!))
          },
        )
      )
    } catch (exception: Exception) {
      promise.reject(exception)
    }
  }

  @ReactMethod
  fun downloadSDCardRecording(handle: Int, recording: String, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      // The promise is handed to the connection, which settles it itself when the download
      // finishes.
      cameraConnection.downloadSdRecording(recording, getReactApplicationContext(), promise)
    } catch (exception: Exception) {
      promise.reject(exception)
    }
  }

  @ReactMethod
  fun getVersionInfo(promise: Promise) {
    // Needs no handle because it reports the version of the SDK, not of a camera.
    promise.resolve(SDKManager.getInstance().sdkVersion)
  }

  @ReactMethod
  fun getMirrorFlip(handle: Int, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      cameraConnection.camera.getMirrorAndFlip(
        StandardFoscamCallback.create(
          promise,
          { integers ->
            val mirror = integers[0] == 1
            // Index 0 holds mirror and index 1 flip, each on only when equal to 1; for example [1,
            // 0] gives mirror true, flip false.
            val flip = integers[1] == 1
            // rnMapOf turns the Kotlin map into a bridge map so JavaScript receives an object with
            // mirror and flip keys.
            promise.resolve(rnMapOf(mapOf("mirror" to mirror, "flip" to flip)))
          },
        )
      )
    } catch (exception: Exception) {
      promise.reject(exception)
    }
  }

  @ReactMethod
  fun setMirror(handle: Int, mirror: Boolean, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      cameraConnection.camera.setMirror(
        if (mirror) 1 else 0,
        StandardFoscamCallback.create(
          promise,
          { _ -> promise.resolve(null) },
        )
      )
    } catch (exception: Exception) {
      promise.reject(exception)
    }
  }

  @ReactMethod
  fun setFlip(handle: Int, flip: Boolean, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      cameraConnection.camera.setFlip(
        if (flip) 1 else 0,
        StandardFoscamCallback.create(
          promise,
          { _ -> promise.resolve(null) },
        )
      )
    } catch (exception: Exception) {
      promise.reject(exception)
    }
  }

  @ReactMethod
  fun getVideoQuality(handle: Int, promise: Promise) {
    try {
      cgiCommand(handle, "getMainVideoStreamType", StandardFoscamCallback.create(promise, { result ->
        promise.resolve(parseVideoQuality(result))
      }))
    } catch (e: Exception) {
      // cgiCommand throws synchronously when the CGI call returns a nonzero code, and that
      // exception lands here as a rejection.
      promise.reject(e)
    }
  }

  @ReactMethod
  fun setVideoQuality(handle: Int, quality: Int, promise: Promise) {
    try {
      // For quality 2 the command becomes setMainVideoStreamType&streamType=2, so the request path
      // ends in cmd=setMainVideoStreamType&streamType=2.
      cgiCommand(handle, "setMainVideoStreamType&streamType=" + quality, StandardFoscamCallback.create(promise, { _ ->
        promise.resolve(null)
      }))
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun startRecording(handle: Int, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      // Every recording uses the same fixed path, so a new recording targets the file of the
      // previous one.
      val filePath = getRecordingFile().path
      cameraConnection.camera.startRecord(
        filePath,
        StandardFoscamCallback.create(
          promise,
          { _ -> promise.resolve("file://" + filePath) },
        )
      )
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun stopRecording(handle: Int, promise: Promise) {
    try {
      val cameraConnection = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!
      // Recomputes the same fixed path that startRecording used, so the resolved URI points at the
      // file just written.
      val filePath = getRecordingFile().path
      cameraConnection.camera.stopRecord(
        StandardFoscamCallback.create(
          promise,
          { _ -> promise.resolve("file://" + filePath) },
        )
      )
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  private fun getRecordingFile(): File {
    // The file sits in the app cache directory, so the system may remove it; callers should copy
    // it elsewhere to keep it.
    return File(getReactApplicationContext().cacheDir, "record.mp4")
  }

  // Runs a CGI command on the camera and passes the parsed "CGI_Result" element to the callback
  private fun cgiCommand(
    handle: Int,
    commandString: String,
    callback: StandardFoscamCallback<JSONObject>,
  ) {
    // The connection's camera gives the SDK handle for the CGI call, and the command text goes
    // into the query string unencoded, so values must already be URL-safe.
    val url = "/cgi-bin/CGIProxy.fcgi?cmd=" + commandString
    // The SDK call fills this Response object in place, and its resp text is read below.
    val response = Response()
    val camera = FoscamCameraConnectionManager.singleton.getCameraConnection(handle)!!.camera
    // The last argument is a timeout passed through to the SDK, and a return value of 0 means
    // success.
    val code = IvyIoSdkJni.doCGI(camera.handle, url, response, 7000)
    if (code != 0) {
      throw Exception("CGI command failed, error code: " + code)
    } else {
      // The camera's XML reply is converted to JSON; getJSONObject throws a JSONException if the
      // reply has no CGI_Result element.
      val json = XmlToJson.Builder(response.resp).build().toJson()
      // If toJson returns null, the safe call passes null to onSuccess instead of throwing.
      callback.onSuccess(json?.getJSONObject("CGI_Result"))
    }
  }
}
