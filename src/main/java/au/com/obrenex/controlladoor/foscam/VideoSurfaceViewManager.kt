package au.com.obrenex.controlladoor.foscam

import com.dordato.ipclibrary.video.VideoSurfaceView
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * Makes the view that shows a camera's video. Its one property, handle, is the handle
 * FoscamCameraModule.create gave; setting it detaches the view's camera connection, if any, and
 * attaches the view to that one, which opens the video in it. A dropped view is detached.
 */
class VideoSurfaceViewManager : SimpleViewManager<VideoSurfaceView>() {

  // JS looks the view up under this name.
  override fun getName(): String = "VideoSurfaceView"

  override fun createViewInstance(context: ThemedReactContext): VideoSurfaceView =
    VideoSurfaceView(context)

  /** An unknown handle attaches nothing. */
  @ReactProp(name = "handle")
  fun setHandle(view: VideoSurfaceView, handle: Int) {
    FoscamCameraConnectionManager.singleton.getAttachedConnection(view)?.detachFromVideoSurfaceView()
    FoscamCameraConnectionManager.singleton.getCameraConnection(handle)?.attachToSurfaceView(view)
  }

  override fun onDropViewInstance(view: VideoSurfaceView) {
    FoscamCameraConnectionManager.singleton.getAttachedConnection(view)?.detachFromVideoSurfaceView()
    super.onDropViewInstance(view)
  }
}
