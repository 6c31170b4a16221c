package au.com.obrenex.controlladoor.foscam

import com.dordato.ipclibrary.video.VideoSurfaceView
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * Makes the view that shows a camera's video. Its one property, handle, is the handle
 * FoscamCameraModule.create gave; setting it attaches the view to that camera connection, which
 * opens the video in it.
 */
class VideoSurfaceViewManager : SimpleViewManager<VideoSurfaceView>() {

  // JS looks the view up under this name.
  override fun getName(): String = "VideoSurfaceView"

  override fun createViewInstance(context: ThemedReactContext): VideoSurfaceView =
    VideoSurfaceView(context)

  /** An unknown handle attaches nothing. */
  @ReactProp(name = "handle")
  fun setHandle(view: VideoSurfaceView, handle: Int) {
    FoscamCameraConnectionManager.singleton.getCameraConnection(handle)?.attachToSurfaceView(view)
  }
}
