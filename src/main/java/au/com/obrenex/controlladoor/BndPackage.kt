/*
 * Gives React Native the app's own native modules for logging, the hub connection and the cameras,
 * plus the view manager for camera video.
 */
package au.com.obrenex.controlladoor

import au.com.obrenex.controlladoor.foscam.FoscamCameraModule
import au.com.obrenex.controlladoor.foscam.VideoSurfaceViewManager
import au.com.obrenex.controlladoor.sdd.SddHubConnectionModule
import com.ellera.NativeLogModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The app's own native modules, which cannot be autolinked; MainApplication appends it to the
 * package list.
 */
class BndPackage : ReactPackage {

    /**
     * Each call builds a new instance of all three modules, each bound to the context passed in.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(
            NativeLogModule(reactContext),
            SddHubConnectionModule(reactContext),
            FoscamCameraModule(reactContext)
        )

    /**
     * JS finds this manager under the name VideoSurfaceView.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(VideoSurfaceViewManager())
}
