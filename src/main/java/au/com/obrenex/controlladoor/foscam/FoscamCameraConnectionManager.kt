package au.com.obrenex.controlladoor.foscam

import com.dordato.ipclibrary.video.VideoSurfaceView

/**
 * Keeps every camera connection under the handle JS knows it by, numbered from 1 in the order
 * they are created.
 */
class FoscamCameraConnectionManager {

  private val connections = mutableMapOf<Int, FoscamCameraConnection>()

  /**
   * The connection is built on the calling thread, which needs a looper (see
   * FoscamCameraConnection).
   */
  @Synchronized
  fun newCameraConnection(): Int {
    val handle = connections.size + 1
    connections[handle] = FoscamCameraConnection(handle)
    return handle
  }

  /** Null for a handle that newCameraConnection never gave. */
  @Synchronized
  fun getCameraConnection(handle: Int): FoscamCameraConnection? = connections[handle]

  /** The connection whose video shows in view, or null. */
  @Synchronized
  fun getAttachedConnection(view: VideoSurfaceView): FoscamCameraConnection? =
    connections.values.find { it.attachedView === view }

  companion object {
    val singleton = FoscamCameraConnectionManager()
  }
}
