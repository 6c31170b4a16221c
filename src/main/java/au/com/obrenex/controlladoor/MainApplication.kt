/*
 * Supplies the React Native host settings for the app process, and at process start loads native
 * libraries and then initialises the device SDK.
 */
package au.com.obrenex.controlladoor

import android.app.Application
import android.content.Context
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader

class MainApplication : Application(), ReactApplication {

    /**
     * The host runs the old architecture with Hermes, has developer support turned off and loads
     * the JavaScript entry module "index".
     */
    override val reactNativeHost: ReactNativeHost =
        object : DefaultReactNativeHost(this) {
            override val isNewArchEnabled: Boolean = false

            override val isHermesEnabled: Boolean = true

            override fun getUseDeveloperSupport(): Boolean = false

            override fun getPackages(): List<ReactPackage> =
                PackageList(this).packages.apply {
                    // Packages that cannot be autolinked are added manually here
                    add(BndPackage())
                }

            override fun getJSMainModuleName(): String = "index"
        }

    override val reactHost: ReactHost
        get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

    override fun onCreate() {
        super.onCreate()
        // SoLoader is set up first so the merged native library mapping is in place before
        // anything needs React Native's native code.
        SoLoader.init(this, OpenSourceMergedSoMapping)
        SdkInitOrchestrator.ensureSddSdkInitialised(this, "MainApplication.onCreate")
    }

    /**
     * captureSnapshot casts the React context's applicationContext to MainApplication and reads
     * filesDir through this property.
     */
    val appContext: Context
        get() = applicationContext

}
