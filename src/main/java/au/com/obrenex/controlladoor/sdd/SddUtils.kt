/*
 * Builds one-line text descriptions of SDK device and hub objects for logging, and turns
 * permission data received from JavaScript into SDK permission objects. The debug overloads are
 * chosen by static type. The Device overload smart-casts to the opener or camera overload, and it
 * returns a fixed message for other classes. The two parse functions build fresh objects on each
 * call and keep no state between calls.
 */
package au.com.obrenex.controlladoor.sdd

import com.facebook.react.bridge.ReadableArray
import com.cyrifen.client.sdk.model.device.CameraDevice
import com.cyrifen.client.sdk.model.device.Device
import com.cyrifen.client.sdk.model.device.OpenerDevice
import com.cyrifen.client.sdk.model.hub.HubInfo
import com.cyrifen.client.sdk.model.user.UserDevicePermissions
import com.cyrifen.client.sdk.model.user.UserTimePermissions

import java.time.LocalDateTime
import java.time.LocalTime

// Object for holding shared helper functions
object SddUtils {
  /**
   * When a variable is typed Device, the call resolves here even if the object is an opener, so
   * this branch is what reaches the detailed overloads. A null argument gives the text "null".
   */
  fun debug(device: Device?): String {
    return if (device != null) {
      when (device) {
        is OpenerDevice -> debug(device)
        is CameraDevice -> debug(device)
        else -> "Unhandled device class"
      }
    } else {
      "null"
    }
  }

  fun debug(device: OpenerDevice?): String {
    return if (device != null) {
      var s = ""
      s += "name=${device.name} "
      s += "deviceId=${device.deviceId} "
      s += "deviceType=${device.deviceType} "
      s += "deviceStateTick=${device.deviceStateTick} "
      s += "hashCode=${device.hashCode} "
      s += "position=${device.position} "
      s += "rate=${device.rate} "
      s += "position2=${device.position2} "
      s += "rate2=${device.rate2} "
      s += "doorStateTick=${device.doorStateTick} "
      s += "auxiliarySupported=${device.auxiliarySupported} "
      // The auxiliary, light and remote lockout state fields are written only when the matching
      // Supported flag is true. An unsupported feature therefore shows just its flag=false entry.
      if (device.auxiliarySupported) {
        s += "auxiliaryOn=${device.auxiliaryOn} "
        s += "auxiliaryControllable=${device.auxiliaryControllable} "
      }
      s += "lightSupported=${device.lightSupported} "
      if (device.lightSupported) {
        s += "lightOn=${device.lightOn} "
        s += "lightControllable=${device.lightControllable} "
      }
      s += "remoteControlLockoutSupported=${device.remoteControlLockoutSupported} "
      if (device.remoteControlLockoutSupported) {
        s += "remoteControlLockoutOn=${device.remoteControlLockoutOn} "
        s += "remoteControlLockoutControllable=${device.remoteControlLockoutControllable} "
      }
      s += "phoneLockoutOn=${device.phoneLockoutOn} "
      s += "phoneLockoutControllable=${device.phoneLockoutControllable} "
      s += "lockLocked=${device.lockLocked} "
      s += "partOpen1Mode=${device.partOpen1Mode} "
      s += "partOpen2Mode=${device.partOpen2Mode} "
      s += "partOpen3Mode=${device.partOpen3Mode} "
      s
    } else {
      "null"
    }
  }

  fun debug(device: CameraDevice?): String {
    return if (device != null) {
      var s = ""
      s += "name=${device.name} "
      s += "deviceId=${device.deviceId} "
      s += "deviceType=${device.deviceType} "
      s += "deviceStateTick=${device.deviceStateTick} "
      s += "hashCode=${device.hashCode} "
      s += "cameraUid=${device.cameraUid} "
      s += "user=${device.user} "
      // The password text is never written. A set password shows as three asterisks, and a null or
      // empty one shows nothing after the equals sign.
      s += "password=${if (device.password.isNullOrEmpty()) "" else "***"} "
      s
    } else {
      "null"
    }
  }

  fun debug(info: HubInfo?): String {
    return if (info != null) {
      var s = ""
      s += "currentNetwork=${info.currentNetwork}. "
      s += "hardwareVersion=${info.hardwareVersion}. "
      s += "hotspotSSID=${info.hotspotSSID}. "
      s += "ipAddress=${info.ipAddress}. "
      s += "macAddress=${info.macAddress}. "
      s += "name=${info.name}. "
      s += "savedWifiNetwork=${info.savedWifiNetwork}. "
      s += "serialNumber=${info.serialNumber}. "
      s += "version=${info.version}. "
      s += "wifiSignal=${info.wifiSignal}. "
      s
    } else {
      "null"
    }
  }

  // our user session data comes from JS as an array of maps
  fun parseUserDevicePermissions(devicePermissions: ReadableArray): MutableMap<String, UserDevicePermissions> {
    val permissionsByDeviceId = mutableMapOf<String, UserDevicePermissions>()

    // Each element is read as a map with deviceId and devicePermissions keys, and other keys are
    // ignored. The two keys may come in either order, because the entry is stored only after all
    // keys are read.
    for (i in 0 until devicePermissions.size()) {
      val dp = UserDevicePermissions()
      var deviceId: String? = null
      val readableMap = devicePermissions.getDynamic(i).asMap()
      val keys = readableMap?.keySetIterator()
      keys?.let {
        var permissionsMapRead = false
        while (it.hasNextKey()) {
          val nextKey = it.nextKey()
          when (nextKey) {
            "deviceId" -> {
              // If getString gives null, the !! throws NullPointerException, which stops the whole
              // parse.
              deviceId = readableMap?.getString(nextKey)!!
            }
            "devicePermissions" -> {
              val dpMap = readableMap?.getMap(nextKey)
              if (dpMap != null) {
                val dpKeys = dpMap.keySetIterator()
                while (dpKeys.hasNextKey()) {
                  val nextDPKey = dpKeys.nextKey()
                  // Only these three permission fields are read. A missing field keeps the value
                  // UserDevicePermissions had when constructed.
                  when (nextDPKey) {
                    "accessLevel" -> {
                      dp.accessLevel = dpMap.getInt(nextDPKey)
                    }
                    "deviceHistoryEnabled" -> {
                      dp.deviceHistoryEnabled = dpMap.getBoolean(nextDPKey)
                    }
                    "notificationsEnabled" -> {
                      dp.notificationsEnabled = dpMap.getBoolean(nextDPKey)
                    }
                  }
                }
                permissionsMapRead = true
              }
            }
          }
        }

        // An entry needs both a devicePermissions map and a deviceId, so an element lacking either
        // is skipped. A repeated deviceId replaces the earlier entry.
        if (permissionsMapRead) {
          deviceId?.let { permissionsByDeviceId[it] = dp }
        }
      }
    }

    return permissionsByDeviceId
  }

  fun parseUserTimePermissions(
    dailyStartTime: String?,
    dailyEndTime: String?,
    startDateTime: String?,
    endDateTime: String?,
    daysOfWeek: ReadableArray?,
    oneTimeLimit: Int?,
    oneTimeLimitExpiration: String?,
  ): UserTimePermissions {
    // Every argument is optional, and a null one leaves that field as constructed. Times use ISO
    // text such as 08:30, and date-times join the date and time with a T. Malformed text throws
    // DateTimeParseException rather than being skipped.
    val tp = UserTimePermissions()
    dailyEndTime?.let {
      LocalTime.parse(it)?.let { time -> tp.dailyEndTime = time }
    }
    dailyStartTime?.let {
      LocalTime.parse(it)?.let { time -> tp.dailyStartTime = time }
    }
    daysOfWeek?.let {
      // The booleans are copied in array order into a mutable list, whose length is the input's
      // length as given.
      tp.daysOfWeek = BooleanArray(it.size()) { i -> it.getBoolean(i) }.toMutableList()
    }
    endDateTime?.let {
      LocalDateTime.parse(it)?.let { time -> tp.endDateTime = time }
    }
    startDateTime?.let {
      LocalDateTime.parse(it)?.let { time -> tp.startDateTime = time }
    }
    oneTimeLimit?.let { tp.oneTimeLimit = it }
    oneTimeLimitExpiration?.let {
      LocalDateTime.parse(it)?.let { time -> tp.oneTimeLimitExpiration = time }
    }
    return tp
  }
}
