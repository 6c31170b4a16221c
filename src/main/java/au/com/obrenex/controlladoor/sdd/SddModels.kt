/*
 * Converts hub SDK model objects into React Native bridge maps and arrays, and turns numeric SDK
 * error codes into code strings and readable messages. Each list function maps its elements, in
 * order, through the matching single-item function and wraps the results with rnArrayOf. Each
 * single-item function collects fields into a Kotlin map under fixed key names and hands it to
 * rnMapOf. Nested models go through the other functions here: parseUser calls parsePhones and the
 * permission parsers, parseDevice and the log list share parseLogEntry, and parseIntegrationInfo
 * builds account and LAN API maps. None of the functions keeps state, so they can be called in any
 * order.
 */
package au.com.obrenex.controlladoor.sdd

import au.com.obrenex.controlladoor.rnArrayOf
import au.com.obrenex.controlladoor.rnMapOf

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.cyrifen.client.sdk.HotspotConnection
import com.cyrifen.client.sdk.HubConnectionState
import com.cyrifen.client.sdk.model.device.CameraDevice
import com.cyrifen.client.sdk.model.device.CameraDiscoveryInfo
import com.cyrifen.client.sdk.model.device.Device
import com.cyrifen.client.sdk.model.device.DeviceAdvancedAccess
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter
import com.cyrifen.client.sdk.model.device.OpenerDevice
import com.cyrifen.client.sdk.model.hub.HubInfo
import com.cyrifen.client.sdk.model.hub.WifiNetwork
import com.cyrifen.client.sdk.model.integration.IntegrationAccount
import com.cyrifen.client.sdk.model.integration.IntegrationInfo
import com.cyrifen.client.sdk.model.integration.LanApiAccount
import com.cyrifen.client.sdk.model.integration.LanApiInfo
import com.cyrifen.client.sdk.model.integration.SiriAccount
import com.cyrifen.client.sdk.model.legacy.LegacyData
import com.cyrifen.client.sdk.model.log.LogEntry
import com.cyrifen.client.sdk.model.notification.NotificationLog
import com.cyrifen.client.sdk.model.notification.NotificationPreference
import com.cyrifen.client.sdk.model.notification.NotificationsSupported
import com.cyrifen.client.sdk.model.remote.RemoteControl
import com.cyrifen.client.sdk.model.user.Phone
import com.cyrifen.client.sdk.model.user.PhoneRegistration
import com.cyrifen.client.sdk.model.user.User
import com.cyrifen.client.sdk.model.user.UserDevicePermissions
import com.cyrifen.client.sdk.model.user.UserTimePermissions

/**
 * Copies the hub fields under the same names, except that the time zone is sent as its id rather
 * than as the zone object. Fields are passed as they come, so a null value in the model is handed
 * to rnMapOf as null rather than being left out.
 */
fun parseHubInfo(hubInfo: HubInfo): WritableMap {
  return rnMapOf(mapOf(
    "currentNetwork" to hubInfo.currentNetwork,
    "hardwareVersion" to hubInfo.hardwareVersion,
    "hotspotSSID" to hubInfo.hotspotSSID,
    "ipAddress" to hubInfo.ipAddress,
    "macAddress" to hubInfo.macAddress,
    "name" to hubInfo.name,
    "savedWifiNetwork" to hubInfo.savedWifiNetwork,
    "serialNumber" to hubInfo.serialNumber,
    "timeZone" to hubInfo.timeZone.id,
    "version" to hubInfo.version,
    "wifiSignal" to hubInfo.wifiSignal,
  ))
}

/**
 * Keeps the list order, and an empty list gives an empty array; each element goes through
 * parseUser, so every entry also carries its phones.
 */
fun parseUsers(users: List<User>): WritableArray {
  return rnArrayOf(users.map { parseUser(it) })
}

/**
 * The eight fields in the literal are always present; the phones list is converted to a nested
 * array through parsePhones. The map is mutable so that the two permission sections below can be
 * added afterwards.
 */
fun parseUser(user: User): WritableMap {
  val result = mutableMapOf<String, Any?>(
    "userId" to user.userId,
    "admin" to user.admin,
    "email" to user.email,
    "name" to user.name,
    "enabled" to user.enabled,
    "passwordRecoveryQuestion" to user.passwordRecoveryQuestion,
    "temporaryPassword" to user.temporaryPassword,
    "phones" to parsePhones(user.phones),
  )

  // Each permission section is added only when the model has one, so a user without device or time
  // limits has no such key at all. This is different from a key holding null.
  user.devicePermissions?.let { result["devicePermissions"] = parseUserDevicePermissions(it) }
  user.timePermissions?.let { result["timePermissions"] = parseUserTimePermissions(it) }

  return rnMapOf(result)
}

/**
 * Dispatches each element through parseDevice, so one array can mix opener, camera and other
 * device shapes.
 */
fun parseDevices(devices: List<Device>): WritableArray {
  return rnArrayOf(devices.map { parseDevice(it) })
}

/**
 * Chooses the output shape from the runtime class of the device. Every shape carries the five
 * common fields deviceId, deviceStateTick, deviceType, hashCode and name. Opener and camera
 * devices add their own fields, and any other Device subclass gets only the common five.
 */
fun parseDevice(device: Device): WritableMap {
  return when (device) {
    is OpenerDevice -> {
      val result = mutableMapOf<String, Any?>(
        "deviceId" to device.deviceId,
        "deviceStateTick" to device.deviceStateTick.toInt(),
        "deviceType" to device.deviceType,
        "hashCode" to device.hashCode,
        "name" to device.name,
        "auxiliaryControllable" to device.auxiliaryControllable,
        "auxiliaryOn" to device.auxiliaryOn,
        "auxiliarySupported" to device.auxiliarySupported,
        "closeControllable" to device.closeControllable,
        "cycleTestSupported" to device.cycleTestSupported,
        "doorStateTick" to device.doorStateTick.toInt(),
        "fault" to device.fault,
        "lightControllable" to device.lightControllable,
        "lightOn" to device.lightOn,
        "lightSupported" to device.lightSupported,
        "limitSetupMode" to device.limitSetupMode,
        "lockError" to device.lockError,
        "lockLocked" to device.lockLocked,
        "lockLowBattery" to device.lockLowBattery,
        "lockUsed" to device.lockUsed,
        "model" to device.model,
        "offline" to device.offline,
        "openControllable" to device.openControllable,
        "openPercentageSupported" to device.openPercentageSupported,
        "partOpen1Mode" to device.partOpen1Mode,
        "partOpen2Mode" to device.partOpen2Mode,
        "partOpen3Mode" to device.partOpen3Mode,
        "peBeamUsed" to device.peBeamUsed,
        "peBeamLowBattery" to device.peBeamLowBattery,
        "peBeamError" to device.peBeamError,
        "pendingCommand" to device.pendingCommand,
        "phoneLockoutControllable" to device.phoneLockoutControllable,
        "phoneLockoutOn" to device.phoneLockoutOn,
        "position" to device.position,
        "position2" to device.position2,
        "rate" to device.rate.toDouble(),
        "rate2" to device.rate2.toDouble(),
        "remoteControlLockoutControllable" to device.remoteControlLockoutControllable,
        "remoteControlLockoutOn" to device.remoteControlLockoutOn,
        "remoteControlLockoutSupported" to device.remoteControlLockoutSupported,
        "serviceDue" to device.serviceDue,
        "stopControllable" to device.stopControllable,
      )

      // Each optional opener field below is added only when it is non-null; otherwise its key is
      // absent from the map.
      device.activePartOpenMode?.let { result["activePartOpenMode"] = it }
      device.advancedAccess?.let { result["advancedAccess"] = parseAdvancedAccess(it) }
      // The inner it shadows the outer list: each advanced parameter becomes a code/value map
      // through parseAdvancedParameter, and the results are gathered into one nested array.
      device.advancedParameters?.let { result["advancedParameters"] = rnArrayOf(it.map { parseAdvancedParameter(it) }) }
      device.firmware?.let { result["firmware"] = it }
      // Converted with the same parseLogEntry used by parseLogList, so the device's log map has
      // the same keys as an entry in a log list.
      device.log?.let { result["log"] = parseLogEntry(it) }
      device.regCode?.let { result["regCode"] = it }
      device.style?.let { result["style"] = it }

      rnMapOf(result)
    }

    is CameraDevice -> {
      // The camera shape repeats the five common fields first and then copies the camera fields as
      // they are, including password and user.
      val result = mutableMapOf<String, Any?>(
        "deviceId" to device.deviceId,
        "deviceStateTick" to device.deviceStateTick.toInt(),
        "deviceType" to device.deviceType,
        "hashCode" to device.hashCode,
        "name" to device.name,
        "audioDetectionControllable" to device.audioDetectionControllable,
        "audioDetectionEnabled" to device.audioDetectionEnabled,
        "audioDetectionRecordingEnabled" to device.audioDetectionRecordingEnabled,
        "audioDetectionSensitivity" to device.audioDetectionSensitivity,
        "cameraType" to device.cameraType,
        "cameraUid" to device.cameraUid,
        "chimeType" to device.chimeType,
        "displayStandalone" to device.displayStandalone,
        "motionDetectionControllable" to device.motionDetectionControllable,
        "motionDetectionEnabled" to device.motionDetectionEnabled,
        "motionDetectionRecordingEnabled" to device.motionDetectionRecordingEnabled,
        "motionDetectionSensitivity" to device.motionDetectionSensitivity,
        "offline" to device.offline,
        "password" to device.password,
        "sdCard" to device.sdCard,
        "user" to device.user,
      )

      device.firmware?.let { result["firmware"] = it }
      device.log?.let { result["log"] = parseLogEntry(it) }
      // On cameras the model is optional and is added only when present, whereas the opener branch
      // always writes a model key.
      device.model?.let { result["model"] = it }

      rnMapOf(result)
    }

    else -> {
      // Reached for any device that is neither an OpenerDevice nor a CameraDevice;
      // subclass-specific data is not sent.
      rnMapOf(mapOf(
        "deviceId" to device.deviceId,
        "deviceStateTick" to device.deviceStateTick.toInt(),
        "deviceType" to device.deviceType,
        "hashCode" to device.hashCode,
        "name" to device.name,
      ))
    }
  }
}

/**
 * Only the name is carried across; a null name gives an empty map.
 */
fun parseLegacyData(legacyData: LegacyData): WritableMap {
  val result = mutableMapOf<String, Any?>()
  legacyData.name?.let { result["name"] = it }
  return rnMapOf(result)
}

/**
 * Order-preserving conversion; an empty log list gives an empty array.
 */
fun parseLogList(deviceLogs: List<LogEntry>): WritableArray {
  return rnArrayOf(deviceLogs.map { parseLogEntry(it) })
}

/**
 * The id and parent id are narrowed with toInt; the other entry fields are copied as they are.
 */
fun parseLogEntry(logEntry: LogEntry): WritableMap {
  val result = mutableMapOf<String, Any?>(
    "accountId" to logEntry.accountId,
    "alertLevel" to logEntry.alertLevel,
    "childrenLogCount" to logEntry.childrenLogCount,
    "deviceCommand" to logEntry.deviceCommand,
    "deviceId" to logEntry.deviceId,
    "logId" to logEntry.logId.toInt(),
    "logSource" to logEntry.logSource,
    "logType" to logEntry.logType,
    "parentLogId" to logEntry.parentLogId.toInt(),
    "phoneId" to logEntry.phoneId,
    "userId" to logEntry.userId,
  )

  // The entry time is sent as a string of whole epoch seconds, so sub-second precision is dropped;
  // for example, an instant 1.5 seconds after the epoch becomes "1". When the time is null, the
  // key is left out.
  logEntry.time?.let { result["time"] = it.epochSecond.toString() }

  return rnMapOf(result)
}

/**
 * enabled is always present; the day list and the daily start and end times are added only when
 * set.
 */
fun parseAdvancedAccess(advancedAccess: DeviceAdvancedAccess): WritableMap {
  val result = mutableMapOf<String, Any?>("enabled" to advancedAccess.enabled)
  advancedAccess.daysOfWeek?.let { result["daysOfWeek"] = rnArrayOf(it) }
  // Both daily times are sent in their type's toString form rather than as numbers.
  advancedAccess.dailyStartTime?.let { result["dailyStartTime"] = it.toString() }
  advancedAccess.dailyEndTime?.let { result["dailyEndTime"] = it.toString() }

  return rnMapOf(result)
}

/**
 * Always produces exactly the two keys code and value.
 */
fun parseAdvancedParameter(advancedParameter: DeviceAdvancedParameter): WritableMap {
  return rnMapOf(mapOf(
    "code" to advancedParameter.code,
    "value" to advancedParameter.value,
  ))
}

/**
 * Converts each discovered camera in order through parseCameraDiscoveryInfo.
 */
fun parseCameraDiscoveryInfoList(cameras: List<CameraDiscoveryInfo>): WritableArray {
  return rnArrayOf(cameras.map { parseCameraDiscoveryInfo(it) })
}

/**
 * Every field is copied unconditionally, including the registered flag.
 */
fun parseCameraDiscoveryInfo(camera: CameraDiscoveryInfo): WritableMap {
  return rnMapOf(mapOf(
    "cameraUid" to camera.cameraUid,
    "ip" to camera.ip,
    "name" to camera.name,
    "registered" to camera.registered,
  ))
}

/**
 * Used by parsePhone for the nested phoneRegistration key; both fields are copied as they are.
 */
fun parsePhoneRegistration(phoneRegistration: PhoneRegistration): WritableMap {
  return rnMapOf(mapOf(
    "accessCode" to phoneRegistration.accessCode,
    "temporaryPassword" to phoneRegistration.temporaryPassword,
  ))
}

/**
 * Called from parseUser for each user's phones; an empty list gives an empty array.
 */
fun parsePhones(phones: List<Phone>): WritableArray {
  return rnArrayOf(phones.map { parsePhone(it) })
}

/**
 * Five fields are always present; the registration section is nested only when the phone has one.
 */
fun parsePhone(phone: Phone): WritableMap {
  val result = mutableMapOf<String, Any?>(
    "enabled" to phone.enabled,
    "model" to phone.model,
    "name" to phone.name,
    "phoneId" to phone.phoneId,
    "pushNotificationType" to phone.pushNotificationType,
  )

  // With a null registration the key is absent rather than null.
  phone.phoneRegistration?.let { result["phoneRegistration"] = parsePhoneRegistration(it) }

  return rnMapOf(result)
}

/**
 * Converts each notification log entry in list order.
 */
fun parseNotificationLogs(notificationLogs: List<NotificationLog>): WritableArray {
  return rnArrayOf(notificationLogs.map { parseNotificationLog(it) })
}

/**
 * The time is sent in its type's toString form. This differs from the epoch-second strings used
 * for log entries, remote controls and integration accounts.
 */
fun parseNotificationLog(notificationLog: NotificationLog): WritableMap {
  return rnMapOf(mapOf(
    "sent" to notificationLog.sent,
    "text" to notificationLog.text,
    "time" to notificationLog.time.toString(),
  ))
}

/**
 * Each value of the device notification map is a list that becomes its own array, while the keys
 * stay as they are. For example, a key k holding a two-element list becomes a nested map entry k
 * holding a two-element array. The system types list becomes a flat array.
 */
fun parseNotificationsSupported(notificationsSupported: NotificationsSupported): WritableMap {
  return rnMapOf(mapOf(
    "deviceNotificationTypes" to rnMapOf(notificationsSupported.deviceNotificationTypes.mapValues { (_, value) -> rnArrayOf(value) }),
    "systemNotificationTypes" to rnArrayOf(notificationsSupported.systemNotificationTypes),
  ))
}

/**
 * Keeps the scan order of the networks.
 */
fun parseWifiNetworks(wifiNetworks: List<WifiNetwork>): WritableArray {
  return rnArrayOf(wifiNetworks.map { parseWifiNetwork(it) })
}

/**
 * Only the SSID is sent; other network fields are not carried across.
 */
fun parseWifiNetwork(wifiNetwork: WifiNetwork): WritableMap {
  return rnMapOf(mapOf(
    "ssid" to wifiNetwork.ssid,
  ))
}

/**
 * Reports progress while the hub joins Wi-Fi: the current network state plus the expected and
 * current SSIDs, so JavaScript can compare the two names.
 */
fun parseConnectToWifiProgressData(connectToWifiProgressData: HotspotConnection.ConnectToWifiProgressData): WritableMap {
  return rnMapOf(mapOf(
    "currentNetworkState" to connectToWifiProgressData.currentNetworkState,
    "expectedSSID" to connectToWifiProgressData.expectedSSID,
    "currentSSID" to connectToWifiProgressData.currentSSID,
  ))
}

/**
 * The three state values are sent as their enum names. The selected channel number is turned into
 * a label by parseSelectedChannel; for example, 2 gives "WEB".
 */
fun parseHubConnectionState(connectionState: HubConnectionState): WritableMap {
  return rnMapOf(mutableMapOf(
    "authenticationState" to connectionState.authenticationState.name,
    "availableState" to connectionState.availableState.name,
    "connectedState" to connectionState.connectedState.name,
    "selectedChannel" to connectionState.selectedChannel.parseSelectedChannel(),
  ))
}

// 0 = no channel, 1 = LAN, 2 = WEB; null or any other value gives "None"
fun Int?.parseSelectedChannel(): String {
  return when (this) {
    0 -> "NONE"
    1 -> "LAN"
    2 -> "WEB"
    else -> "None"
  }
}

/**
 * Converts each preference in order through parseNotificationPreference.
 */
fun parseNotificationPreferences(notificationPreferences: List<NotificationPreference>): WritableArray {
  return rnArrayOf(notificationPreferences.map { parseNotificationPreference(it) })
}

/**
 * The two ids and the notification type are always present; the schedule fields below are added
 * only when set.
 */
fun parseNotificationPreference(notificationPreference: NotificationPreference): WritableMap {
  val result = mutableMapOf<String, Any?>(
    "notificationId" to notificationPreference.notificationId,
    "notificationType" to notificationPreference.notificationType,
    "phoneId" to notificationPreference.phoneId,
    "deviceId" to notificationPreference.deviceId,
  )

  notificationPreference.daysOfWeek?.let { result["daysOfWeek"] = rnArrayOf(it) }
  // The duration is sent as an Int count of whole seconds, so a duration of 90 seconds becomes 90.
  notificationPreference.duration?.let { result["duration"] = it.seconds.toInt() }
  // The start and end times of day use their type's toString form.
  notificationPreference.startTimeOfDay?.let { result["startTimeOfDay"] = it.toString() }
  notificationPreference.endTimeOfDay?.let { result["endTimeOfDay"] = it.toString() }

  return rnMapOf(result)
}

/**
 * Order-preserving conversion of the remote list.
 */
fun parseRemoteControls(remoteControls: List<RemoteControl>): WritableArray {
  return rnArrayOf(remoteControls.map { parseRemoteControl(it) })
}

/**
 * The four button commands and the identifiers are always present; only lastUsed is optional.
 */
fun parseRemoteControl(remoteControl: RemoteControl): WritableMap {
  val result = mutableMapOf<String, Any?>(
    "assignedUserId" to remoteControl.assignedUserId,
    "button1Command" to remoteControl.button1Command,
    "button2Command" to remoteControl.button2Command,
    "button3Command" to remoteControl.button3Command,
    "button4Command" to remoteControl.button4Command,
    "deviceId" to remoteControl.deviceId,
    "deviceRecordNumber" to remoteControl.deviceRecordNumber,
    "remoteId" to remoteControl.remoteId,
    "serialNumber" to remoteControl.serialNumber,
  )

  // Like other timestamps here, this becomes a string of whole epoch seconds and is left out when
  // it is null.
  remoteControl.lastUsed?.let { result["lastUsed"] = it.epochSecond.toString() }

  return rnMapOf(result)
}

/**
 * Keeps every key and turns each list of Ints into an array; for example, a key holding a list of
 * three numbers becomes a key holding a three-element array.
 */
fun parseRemoteControlCodesetOptions(codesetOptions: Map<String, List<Int>>): WritableMap {
  return rnMapOf(codesetOptions.mapValues { (_, optionsList) -> rnArrayOf(optionsList) })
}

/**
 * The result is keyed the same way as the input map. Each value becomes a three-field map of
 * access level, history flag and notifications flag.
 */
fun parseUserDevicePermissions(userDevicePermissions: Map<String, UserDevicePermissions>): WritableMap {
  return rnMapOf(
    userDevicePermissions.mapValues { (_, value) ->
      rnMapOf(mapOf(
        "accessLevel" to value.accessLevel,
        "deviceHistoryEnabled" to value.deviceHistoryEnabled,
        "notificationsEnabled" to value.notificationsEnabled,
      ))
    }
  )
}

/**
 * Every field is optional, so a permissions object with nothing set gives an empty map.
 * oneTimeLimit is passed as it is, while the times and date-times are sent in their toString form.
 */
fun parseUserTimePermissions(userTimePermissions: UserTimePermissions): WritableMap {
  val result = mutableMapOf<String, Any?>()

  userTimePermissions.dailyStartTime?.let { result["dailyStartTime"] = it.toString() }
  userTimePermissions.dailyEndTime?.let { result["dailyEndTime"] = it.toString() }
  userTimePermissions.daysOfWeek?.let { result["daysOfWeek"] = rnArrayOf(it) }
  userTimePermissions.oneTimeLimit?.let { result["oneTimeLimit"] = it }
  userTimePermissions.startDateTime?.let { result["startDateTime"] = it.toString() }
  userTimePermissions.endDateTime?.let { result["endDateTime"] = it.toString() }
  userTimePermissions.oneTimeLimitExpiration?.let { result["oneTimeLimitExpiration"] = it.toString() }

  return rnMapOf(result)
}

/**
 * The LAN API info and the Siri account are always converted, so these keys are present in every
 * result. The Alexa and Google Home account lists become arrays through parseIntegrationAccounts.
 */
fun parseIntegrationInfo(integrationInfo: IntegrationInfo): WritableMap {
  return rnMapOf(mapOf(
    "amazonAlexaAccounts" to parseIntegrationAccounts(integrationInfo.amazonAlexaAccounts),
    "amazonAlexaSupported" to integrationInfo.amazonAlexaSupported,
    "googleHomeAccounts" to parseIntegrationAccounts(integrationInfo.googleHomeAccounts),
    "googleHomeSupported" to integrationInfo.googleHomeSupported,
    "lanApiInfo" to parseLanApiInfo(integrationInfo.lanApiInfo),
    "lanApiSupported" to integrationInfo.lanApiSupported,
    "siriAccount" to parseSiriAccount(integrationInfo.siriAccount),
    "siriShortcutsSupported" to integrationInfo.siriShortcutsSupported,
  ))
}

/**
 * Shared by the Amazon Alexa and Google Home account lists.
 */
fun parseIntegrationAccounts(integrationAccounts: List<IntegrationAccount>): WritableArray {
  return rnArrayOf(integrationAccounts.map { parseIntegrationAccount(it) })
}

/**
 * The account fields, including pin, are copied as they are; only lastUsed is optional.
 */
fun parseIntegrationAccount(integrationAccount: IntegrationAccount): WritableMap {
  val result = mutableMapOf<String, Any?>(
    "accountCode" to integrationAccount.accountCode,
    "accountId" to integrationAccount.accountId,
    "accountState" to integrationAccount.accountState,
    "enabled" to integrationAccount.enabled,
    "name" to integrationAccount.name,
    "pin" to integrationAccount.pin,
    "pinRequired" to integrationAccount.pinRequired,
    "userId" to integrationAccount.userId,
  )

  // Sent as a string of whole epoch seconds when present.
  integrationAccount.lastUsed?.let { result["lastUsed"] = it.epochSecond.toString() }

  return rnMapOf(result)
}

/**
 * The accounts list is nested through parseLanApiAccounts; enabled and httpAllowed are copied as
 * they are.
 */
fun parseLanApiInfo(lanApiInfo: LanApiInfo): WritableMap {
  return rnMapOf(mapOf(
    "accounts" to parseLanApiAccounts(lanApiInfo.accounts),
    "enabled" to lanApiInfo.enabled,
    "httpAllowed" to lanApiInfo.httpAllowed,
  ))
}

/**
 * Keeps the account order of the LAN API info.
 */
fun parseLanApiAccounts(lanApiAccounts: List<LanApiAccount>): WritableArray {
  return rnArrayOf(lanApiAccounts.map { parseLanApiAccount(it) })
}

/**
 * Only the three identifying fields are always sent; the key prefix is copied as it is.
 */
fun parseLanApiAccount(lanApiAccount: LanApiAccount): WritableMap {
  val result = mutableMapOf<String, Any?>(
    "accountId" to lanApiAccount.accountId,
    "clientName" to lanApiAccount.clientName,
    "keyPrefix" to lanApiAccount.keyPrefix,
  )

  // The creation and last-use times are each sent as a string of whole epoch seconds, and each is
  // added only when set.
  lanApiAccount.timeCreated?.let { result["timeCreated"] = it.epochSecond.toString() }
  lanApiAccount.timeLastUsed?.let { result["timeLastUsed"] = it.epochSecond.toString() }

  return rnMapOf(result)
}

/**
 * Produces the same kind of account map as the integration accounts, but with only the id, enabled
 * flag and user id.
 */
fun parseSiriAccount(siriAccount: SiriAccount): WritableMap {
  val result = mutableMapOf<String, Any?>(
    "accountId" to siriAccount.accountId,
    "enabled" to siriAccount.enabled,
    "userId" to siriAccount.userId,
  )

  // Left out when the account has never recorded a last use.
  siriAccount.lastUsed?.let { result["lastUsed"] = it.epochSecond.toString() }

  return rnMapOf(result)
}

/**
 * Returns a named code for the codes listed here, and otherwise builds one from the number. For
 * example, 30 gives SDD_ERROR_NOT_CONNECTED, 1103 gives SDD_ERROR_1103 and -5 gives SDD_ERROR_-5.
 * Codes 80 and 81 get different names here, although mapErrorMessage gives them one shared
 * message.
 */
fun parseErrorCode(errorCode: Int): String {
  return when (errorCode) {
    8 -> "SDD_ERROR_ADMIN_REQUIRED"
    15 -> "SDD_ERROR_BAD_PRIVILEGES"
    80 -> "SDD_ERROR_INVALID_REGISTRATION_CODE"
    81 -> "SDD_ERROR_INVALID_REGISTRATION_PASSWORD"
    30 -> "SDD_ERROR_NOT_CONNECTED"
    6100 -> "SDD_ERROR_PASSWORD_RECOVERY_NOT_ENABLED"
    6103 -> "SDD_ERROR_PASSWORD_RECOVERY_RATE_LIMIT_REACHED"
    602 -> "SDD_ERROR_REGISTRATION_BAD_CREDENTIALS"
    603 -> "SDD_ERROR_RECOVERY_BAD_CREDENTIALS"
    -1 -> "SDD_ERROR_TODO"
    else -> "SDD_ERROR_${errorCode}"
  }
}

/**
 * Puts the code in parentheses before its message. For example, 30 gives "(30) Device not
 * connected" and an unlisted 7777 gives "(7777) Unknown error".
 */
fun parseErrorMessage(errorCode: Int): String {
  return "(${errorCode}) ${mapErrorMessage(errorCode)}"
}

/**
 * Maps each code to its message. Several codes share a branch, and any code not listed falls to
 * "Unknown error".
 */
fun mapErrorMessage(errorCode: Int): String {
  return when (errorCode) {
    0 -> "OK"
    1 -> "Unknown Error"
    -1 -> "Test Error"
    2 -> "The network took too long to respond, please try again"
    3 -> "Invalid character input"
    4 -> "Something went wrong, please try again"
    5 -> "Missing parameter or field"
    6 -> "User ID or Device not found"
    7 -> "Unexpected server error, please try again."
    8 -> "Admin access required"
    9 -> "Smart hub / opener currently not connected, please check you device and try again"
    10 -> "Phone has been deregistered "
    11 -> "Phone has been disabled by admin"
    12 -> "User has been disabled by admin"
    13 -> "There was a problem with your request. Please try again later"
    14 -> "Request cancelled by user"
    15 -> "Insufficiant user priviliages "
    16 -> "Security Error - please close and re-start the app"
    17 -> "TImeout Error, please try again"
    18 -> "User not found"
    19 -> "Phone not found"
    20 -> "Device (i.e. opener) not found"
    21 -> "Cannot disable own account"
    22 -> "Device feature not supported"
    23 -> "Feature Disabled"
    24 -> "Command no longer valid"
    // Two different codes give the same message here.
    25, 1029 -> "Device already registered"
    26 -> "Username already registered"
    29 -> "Feature not supported"
    30 -> "Device not connected"
    31 -> "User Authentication Error - please logout and then re-login"
    32 -> "Invalid Login Credentials"
    33 -> "Authentication Error - Session has expired"
    34 -> "Feature not supported, Smart hub update required"
    35 -> "Incorrect field"
    50 -> "Unknown Network Error"
    51 -> "Phone WIFI disabled, please enable to proceed"
    52 -> "Could not find server, please try again later"
    53 -> "Phone not connected to internet, please check and try again"
    54 -> "Invalid Security Certificate"
    55 -> "Phone no connected to WIFI, please connect to proceed"
    56 -> "Unable to complete this request as app is in background"
    57, 59 -> "Clock / Time error"
    58 -> "WIFI not setup, please set up WIFI and try again."
    60 -> "Network Connection Error"
    // These codes map to an empty message, so parseErrorMessage returns only the parenthesised
    // number followed by a space.
    61, 62, 65 -> ""
    63 -> "Unknown Server Location Error"
    64 -> "Connection is already in progress"
    66 -> "Action already in progress, please try again once current action is complete."
    67 -> "Hub is not available (no internet connection)"
    68 -> "Action is not supported, please update smart hub firmware and restart device"
    69 -> "Hub credentials not found"
    70 -> "Hub Socket Timeout"
    71 -> "Hub Network Timeout"
    72 -> "Unknown Network Host"
    73 -> "Hub Error - illegal request"
    74 -> "Hub Error - SSL Handshake"
    75 -> "Hub Error - Network Unhandled"
    76 -> "Hub Network IO Error"
    80, 81 -> "Invalid phone registration code or password"
    82 -> "Internal Storage Error"
    83 -> "Hub time not known, please check connections and restart device"
    600 -> "Invalid Session"
    601 -> "Bad Login"
    602 -> "Phone Registration Error, please check access code and password"
    603 -> "Account recovery error i.e. incorrect security answer"
    620 -> "User credentials not found"
    621 -> "User password not found"
    622 -> "User credential storage error - corrupted data"
    650 -> "UDP communication error - no matching results"
    651 -> "App could not confirm wifi setup connection in time, please try again"
    899 -> "Dummy Error"
    903 -> "Command already in progress, please wait till completion"
    904 -> "Camera setup failed. You may need to factory reset the camera and try again."
    910 -> "Code timeout error"
    911 -> "Codeset full"
    912 -> "Codeset busy"
    913 -> "Codeset not available"
    915 -> "Part open error"
    920 -> "Device setup error"
    921 -> "Base Station Reset"
    // 1000 and 1002 share a message, and the deregistration pair 1010 and 1012 below does the
    // same.
    1000, 1002 -> "Device register timeout"
    1001 -> "Device registration experienced a protocol violation. Please restart and try again"
    1003 -> "Memory Full: Deregister unused devices"
    1004 -> "Device - Invalid registration"
    1005 -> "Device link already exists"
    1006, 1202 -> "Device registration failed"
    1007 -> "Registration cancelled"
    1008 -> "Unable to complete registration"
    1009 -> "Registration failed. Please try again."
    1010, 1012 -> "Device deregistration timeout"
    // Like 61, 62 and 65, these codes give an empty message.
    1013, 1014, 1015, 1027 -> ""
    1016 -> "Device deregistration failed"
    1017 -> "Deregistration cancelled"
    1018 -> "Unable to complete deregistration"
    1020 -> "Device response timeout"
    1022 -> "Device in use. Please try again later"
    1023 -> "Please wait. Host is busy"
    1024 -> "Command repeated"
    1025 -> "Command rejected. Please try again"
    1026 -> "Device command is invalid"
    1028 -> "Device memory full"
    1030 -> "Device communication failed"
    1031 -> "Command cancelled"
    1032 -> "Unrecognised device response"
    1100 -> "Device name too short (Minimum 3 characters)"
    1101 -> "Device name too long (Maximum 16 characters)"
    1102 -> "Device name contains invalid characters"
    1103 -> "Device name already registered"
    1200 -> "Invalid device registration code"
    1201 -> "Device registration cancelled"
    1300 -> "Device codeset timeout"
    1301 -> "Device codeset too long (maximum 32 characters)"
    1302 -> "Codeset in use. Please try again later"
    1303 -> "Codeset unavailable"
    1350 -> "Codeset not supported. Please try again"
    1401 -> "Device ID mismatch"
    1402 -> "Action incomplete. Please login & try again"
    // Three codes from different ranges share one message.
    1410, 1413, 2003 -> "Device - Invalid Command"
    1411 -> "Invalid position. Please enter a valid position."
    1412 -> "Device - Invalid Parameter"
    1414 -> "Device - Invalid Mode"
    1415 -> "Error verifying result."
    1416 -> "Result not supported."
    1417 -> "Unknown result."
    1800 -> "Contact support centre for further information"
    2001 -> "Hub name too short (Minimum 3 characters)"
    2002 -> "Hub name too long (Maximum 16 characters)"
    2010 -> "Admin user name already exists"
    2011 -> "The setup button was not pressed"
    2100 -> "Invalid time zone. Please try again"
    2200 -> "Timeout: Please check your internet connection and try again"
    2201 -> "The connection failed. Please check your internet connection and try again"
    2210 -> "No internet connection available"
    3000 -> "Integration - Account not found"
    3001 -> "Integration Not Supported"
    3002 -> "Integration - Account not enabled"
    3010 -> "Integration - Invalid account name"
    3011 -> "Integration - Account name already exists"
    3012 -> "Integration - Invalid Account Pin"
    4000 -> "Integration - Preference not found"
    5000 -> "Remote not found"
    6010 -> "Invalid username"
    6011 -> "Invalid user password"
    6012 -> "Invalid user email"
    6013 -> "Invalid username recovery question"
    6014 -> "Incorrect password recovery answer"
    6015 -> "Incorrect Username or Password Entered"
    6016 -> "User phone not found"
    6017 -> "Cannot set time or device restrictions on an admin user"
    6018 -> "User phone invalid name"
    6020 -> "Invalid Access Level set in User Device Permissions"
    6021 -> "User ID does not match the session"
    6022 -> "Phone ID does not match the session"
    6050 -> "User name is too short (minimum 3 characters)"
    6051 -> "User name is too long (maximum 16 characters)"
    6052 -> "User name contains invalid characters"
    6053 -> "User password is too short (minimum 5 characters)"
    6054 -> "User password is too long (maximum 40 characters)"
    6055 -> "User password contains invalid characters"
    6060 -> "Phone name is too short (minimum 3 characters)"
    6061 -> "Phone name is too long (maximum 25 characters)"
    6062 -> "Phone password contains invalid characters"
    // This code and 6103 also have named codes in parseErrorCode, so those errors can be matched
    // by name as well as by message.
    6100 -> "Account recovery could not proceed because user does not have recovery setup and enabled."
    6101 -> "Email provided for account recovery does not match saved email for user."
    6102 -> "Security answer provided does not match saved security answer."
    6103 -> "Password recovery blocked - too many incorrect recovery attempts"
    6104 -> "Wrong password provided"
    6200 -> "Time / User conditions not met."
    else -> "Unknown error"
  }
}
