/*
 * Converts camera SDK model objects into React Native bridge values. Each list converter maps its
 * elements through the matching single-item converter and passes the results to rnArrayOf. Each
 * single-item converter builds a Kotlin map of named fields and hands it to rnMapOf. The functions
 * share no state and can be called in any order, and the map keys are the names the JavaScript
 * side receives.
 */
package au.com.obrenex.controlladoor.foscam

import au.com.obrenex.controlladoor.rnArrayOf
import au.com.obrenex.controlladoor.rnMapOf

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.dordato.ipclibrary.model.DevAbility
import com.dordato.ipclibrary.model.DevInfo
import com.dordato.ipclibrary.model.DevSDInfo
import com.dordato.ipclibrary.model.DevWiFiDetail
import com.dordato.ipclibrary.model.DiscoveryDev
import com.dordato.ipclibrary.model.PlaybackRecordInfo
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType1

import org.json.JSONObject

/**
 * Input order is kept, so index n of the returned array holds the path of record n. Records of
 * other types appear as empty strings rather than being dropped.
 */
fun parsePlaybackRecordInfos(playbackRecordInfos: List<PlaybackRecordInfo>): WritableArray {
  val items: List<String> = playbackRecordInfos.map {
    parsePlaybackRecordInfo(it)
  }
  return rnArrayOf(items)
}

/**
 * Only the Type1 record supplies a path. The !! throws NullPointerException if its recordPath is
 * null, and every other subtype yields an empty string.
 */
fun parsePlaybackRecordInfo(playbackRecordInfo: PlaybackRecordInfo): String {
  return when (playbackRecordInfo) {
    is PlaybackRecordListInfoArgsType1 -> playbackRecordInfo.recordPath!!
    else -> ""
  }
}

fun parseDiscoveryDevs(discoveryDevs: List<DiscoveryDev>): WritableArray {
  val items: List<WritableMap> = discoveryDevs.map {
    parseDiscoveryDev(it)
  }
  return rnArrayOf(items)
}

fun parseDiscoveryDev(discoveryDev: DiscoveryDev): WritableMap {
  return rnMapOf(mapOf(
    "type" to discoveryDev.type,
    "version" to discoveryDev.version,
    "port" to discoveryDev.port,
    "state" to discoveryDev.state,
    "ip" to discoveryDev.ip,
    "name" to discoveryDev.name,
    "mask" to discoveryDev.mask,
    "dns" to discoveryDev.dns,
    "mac" to discoveryDev.mac,
    "uid" to discoveryDev.uid,
  ))
}

fun parseDevInfo(devInfo: DevInfo): WritableMap {
  return rnMapOf(mapOf(
    "devName" to devInfo.devName,
    "mac" to devInfo.mac,
    "uid" to devInfo.uid,
    "productName" to devInfo.productName,
    "firmwareVersion" to devInfo.firmwareVersion,
    "hardwareVersion" to devInfo.hardwareVersion,
    "serialNo" to devInfo.serialNo,
    "devType" to devInfo.devType,
    "platType" to devInfo.platType,
    "sensorType" to devInfo.sensorType,
    "wifiType" to devInfo.wifiType,
    "language" to devInfo.language,
  ))
}

fun parseDevAbility(devAbility: DevAbility): WritableMap {
  return rnMapOf(mapOf(
    "enablePT" to devAbility.isEnablePTZ,
    "enableZoom" to devAbility.isEnablePTZ,
    "enableAudio" to devAbility.audioFlag,
    "enableTalk" to devAbility.talkFlag,
    "enableRecord" to true, // always reported as enabled
  ))
}

fun parseDevSDInfo(devSDInfo: DevSDInfo): WritableMap {
  return rnMapOf(mapOf(
    "freeSpace" to devSDInfo.freeSpace,
    "totalSpace" to devSDInfo.totalSpace,
    "isExist" to devSDInfo.isExist,
  ))
}

fun parseDevWiFiDetail(devWiFiDetail: DevWiFiDetail): WritableMap {
  return rnMapOf(mapOf(
    "ssid" to devWiFiDetail.ssid,
    "mac" to devWiFiDetail.mac,
    "encryption" to devWiFiDetail.encryption,
    "quality" to devWiFiDetail.quality,
    "encryType" to devWiFiDetail.encryType,
  ))
}

/**
 * A null response falls back to stream type 1. A non-null response without an integer streamType
 * makes getInt throw JSONException instead of using that fallback.
 */
fun parseVideoQuality(response: JSONObject?): Int {
  return response?.getInt("streamType") ?: 1
}
