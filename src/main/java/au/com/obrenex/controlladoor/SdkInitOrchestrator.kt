/*
 * Initialises the SddSdk singleton at most once per process, whichever caller gets there first. A
 * one-permit semaphore makes callers take turns, so the isInitialised check and the initialise
 * call of one thread cannot interleave with another's. The purpose string only tags log lines so
 * each caller can be traced.
 */
package au.com.obrenex.controlladoor

import android.content.Context
import android.util.Log
import com.cyrifen.client.sdk.Brand
import com.cyrifen.client.sdk.SddSdk
import java.util.concurrent.Semaphore

class SdkInitOrchestrator {
  companion object {
    private val mutex = Semaphore(1)
    private const val TAG = "SdkInitOrchestrator"

    @JvmStatic
    fun ensureSddSdkInitialised(context: Context, purpose: String) {
      log("Acquiring mutex to ensure SDK initialised ($purpose)")
      mutex.acquire()
      log("Acquired mutex ($purpose)")
      if (!SddSdk.getInstance().isInitialised) {
        log("Will init SDK ($purpose)")
        initSddSdk(context)
      } else {
        log("SDK is already initialised ($purpose)")
      }
      log("Releasing mutex ($purpose)")
      mutex.release()
    }

    @JvmStatic
    private fun initSddSdk(context: Context) {
      log("Initialising SDK")
      // The version falls back to "unknown" when the package lookup throws or versionName is null.
      var version = "unknown"
      val name = context.packageName
      try {
        val info = context.packageManager.getPackageInfo(name, 0)
        version = info.versionName ?: version
      } catch (e: Exception) {
        // was already set to unknown
      }
      // Any brand string not matched below maps to Brand.BND_AUS.
      val brand = "ATA_AUS"
      val sddSdkBrand =
        when (brand) {
          "GARADOR_NZ" -> Brand.GARADOR_NZ
          "DOMINATOR_NZ" -> Brand.DOMINATOR_NZ
          "ATA_AUS" -> Brand.ATA_AUS
          "ATA_US" -> Brand.ATA_USA
          else -> Brand.BND_AUS
        }
      // Second guard: returns without calling initialise again if the SDK is already set up.
      if (SddSdk.getInstance().isInitialised) return
      SddSdk.getInstance().initialise(context, sddSdkBrand, version)
    }

    private fun log(message: String) {
      Log.d(TAG, message)
    }
  }
}
