/*
 * Bridges a hub SDK to React Native JavaScript. Each @ReactMethod looks up the hub connection for
 * its hubId through SddSdk.getInstance(), forwards the arguments, and settles the JS promise from
 * a block that converts the SDK result with a parse helper. Values JS cannot pass as plain Kotlin
 * types are converted first: optional numbers, seconds-of-day, ISO time strings and arrays.
 * Push-style updates take a separate path. startListeners installs a HubConnectionListener, and
 * the progress blocks of deregister and refresh also feed emitEvent, which sends everything to the
 * JS device event emitter. The module holds no state of its own beyond the React context it needs
 * for emitting.
 */
package au.com.obrenex.controlladoor.sdd

import android.util.Log

import au.com.obrenex.controlladoor.rnArrayOf
import au.com.obrenex.controlladoor.rnMapOf
import au.com.obrenex.controlladoor.unboxInt

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.cyrifen.client.sdk.ConnectedState
import com.cyrifen.client.sdk.HubConnectionListener
import com.cyrifen.client.sdk.HubConnectionState
import com.cyrifen.client.sdk.SddSdk
import com.cyrifen.client.sdk.model.device.Device
import com.cyrifen.client.sdk.model.device.DeviceAdvancedAccess
import com.cyrifen.client.sdk.model.device.DeviceAdvancedParameter
import com.cyrifen.client.sdk.model.integration.IntegrationInfo
import com.cyrifen.client.sdk.model.remote.RemoteControl

import java.time.Duration
import java.time.LocalTime
import java.util.TimeZone

/**
 * Members are reached from JavaScript through the bridge, so Kotlin sees no callers for them; the
 * suppression covers that. The context is kept as a property because emitEvent needs it to reach
 * the JS event emitter.
 */
@Suppress("unused")
class SddHubConnectionModule(private val context: ReactApplicationContext)
  : ReactContextBaseJavaModule(context) {

  /**
   * emitEvent sends each constant's name verbatim as the JS event name. Renaming a constant
   * therefore stops any JS subscriber that listens for the old string. Every payload has the shape
   * { hubId, data }.
   */
  enum class EmittedEvent {
    /**
     * Fired by the listener from startListeners with the parsed connection state. A null state is
     * only logged, never emitted.
     */
    HUB_CONNECTION_CONNECTION_STATE_CHANGED,
    /**
     * The data is the device list from onDevicesChanged, converted with parseDevices.
     */
    HUB_CONNECTION_DEVICES_CHANGED,
    HUB_CONNECTION_REMOTES_CHANGED,
    /**
     * Fired once per progress update while startDeviceDeregister runs, with data set to the SDK's
     * progress state. These arrive before that call's promise resolves.
     */
    HUB_CONNECTION_DEVICE_DEREGISTER_PROGRESS,
    /**
     * Same as the deregister progress event, but driven by startDeviceRefresh.
     */
    HUB_CONNECTION_DEVICE_REFRESH_PROGRESS,
    /**
     * The data is the integration info converted with parseIntegrationInfo, the same shape
     * getIntegrationInfo resolves with.
     */
    HUB_CONNECTION_INTEGRATION_INFO_CHANGED,
  }

  /**
   * React Native registers the module under this string, and JS looks it up by exactly this name.
   * It must stay in step with the JS side.
   */
  override fun getName() = "SddHubConnectionModule"

  /**
   * Connecting again while already connected resolves at once without touching the SDK, so JS may
   * call this repeatedly.
   */
  @ReactMethod
  fun connect(hubId: String, promise: Promise) {
    val hubConnection = SddSdk.getInstance().getHubConnection(hubId)
    val connectionState: HubConnectionState? = hubConnection.connectionState
    // Only CONNECTED short-circuits. A null connectionState makes the safe call yield null, which
    // is not CONNECTED, so a real connect is attempted.
    if (connectionState?.connectedState == ConnectedState.CONNECTED) {
      Log.i("SddHubConnectionModule", "Ignoring unnecessary SddHubConnectionModule.connect() call")
      promise.resolve(null)
      return
    }

    // On success the promise resolves with null. Nothing from the SDK's result is passed back to
    // JS.
    hubConnection.connect(
      StandardSddCallback.create(promise, "SddHubConnectionModule.connect") {
        promise.resolve(null)
      }
    )
  }

  /**
   * Unlike connect, there is no state check, so every call reaches the SDK.
   */
  @ReactMethod
  fun disconnect(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).disconnect(
      StandardSddCallback.create(promise, "SddHubConnectionModule.disconnect") {
        promise.resolve(null)
      }
    )
  }

  /**
   * The password and stayLoggedIn flag go straight to the SDK. Nothing is logged or kept in this
   * module.
   */
  @ReactMethod
  fun login(hubId: String, password: String, stayLoggedIn: Boolean, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).login(
      password,
      stayLoggedIn,
      StandardSddCallback.create(promise, "SddHubConnectionModule.login") {
        promise.resolve(null)
      }
    )
  }

  @ReactMethod
  fun logout(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).logout(
      StandardSddCallback.create(promise, "SddHubConnectionModule.logout") {
        promise.resolve(null)
      }
    )
  }

  /**
   * The hub info is converted with parseHubInfo. The !! makes a null info throw inside the block
   * instead of resolving JS with null.
   */
  @ReactMethod
  fun getHubInfo(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getHubInfo(
      StandardSddCallback.create(promise, "SddHubConnectionModule.getHubInfo") { info ->
        promise.resolve(parseHubInfo(info!!))
      }
    )
  }

  /**
   * Unlike the other methods, this one needs no callback. It reads the connection's current
   * connectionState and resolves before returning. A null state throws from !! before the promise
   * is settled.
   */
  @ReactMethod
  fun getConnectionState(hubId: String, promise: Promise) {
    SddSdk.getInstance()
      .getHubConnection(hubId)
      .connectionState!!
      .let { parseHubConnectionState(it) }
      .let(promise::resolve)
  }

  /**
   * Resolves with the whole updated hub info, converted as in getHubInfo, so JS can replace its
   * copy in one step.
   */
  @ReactMethod
  fun setHubInfoName(hubId: String, name: String, promise: Promise) {
    SddSdk.getInstance()
      .getHubConnection(hubId)
      .setHubInfoName(
        name,
        StandardSddCallback.create(promise) { info ->
          promise.resolve(parseHubInfo(info!!))
        }
      )
  }

  /**
   * The hubId argument is not used. The ids come from the phone's Java runtime, not from the hub.
   * Any id from this list passes the check in setHubInfoTimeZone, because getTimeZone returns that
   * zone with the same id.
   */
  @ReactMethod
  fun listTimezoneIds(_hubId: String, promise: Promise) {
    TimeZone.getAvailableIDs().toList().let(::rnArrayOf).let(promise::resolve)
  }

  /**
   * Gives the phone's default zone id, not the hub's. A UI can preselect it within the list from
   * listTimezoneIds.
   */
  @ReactMethod
  fun getDefaultTimezoneId(_hubId: String, promise: Promise) {
    TimeZone.getDefault().id.let(promise::resolve)
  }

  @ReactMethod
  fun setHubInfoTimeZone(hubId: String, timezoneId: String, promise: Promise) {
    // Only ids that resolve to a real zone reach the SDK. 'Australia/Sydney' passes. 'Mars/Base'
    // comes back as GMT and is rejected. A literal 'GMT' is accepted because the guard also
    // compares the input itself.
    val timeZone =
      try {
        TimeZone.getTimeZone(timezoneId).also {
          // getTimeZone falls back to GMT for unknown ids instead of throwing
          if (it.id == "GMT" && timezoneId != "GMT") throw IllegalArgumentException(timezoneId)
        }
      } catch (e: Exception) {
        // JS can match on the fixed code TIMEZONE_INVALID. The return keeps the SDK call below
        // from running once the promise is already rejected.
        promise.reject("TIMEZONE_INVALID", "Invalid timezone supplied")
        return
      }

    // The SDK receives a TimeZone object rather than the id string, and the updated hub info is
    // resolved as in setHubInfoName.
    SddSdk.getInstance()
      .getHubConnection(hubId)
      .setHubInfoTimeZone(
        timeZone,
        StandardSddCallback.create(promise) { info ->
          promise.resolve(parseHubInfo(info!!))
        }
      )
  }

  /**
   * The SDK's value is resolved unconverted, with no parse helper.
   */
  @ReactMethod
  fun getHubUpdateAvailable(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getHubUpdateAvailable(
      StandardSddCallback.create(promise, "SddHubConnectionModule.getHubUpdateAvailable") {
        promise.resolve(it)
      }
    )
  }

  /**
   * Resolves with the SDK's start result as is.
   */
  @ReactMethod
  fun startHubUpdate(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).startHubUpdate(
      StandardSddCallback.create(promise, "SddHubConnectionModule.startHubUpdate") {
        promise.resolve(it)
      }
    )
  }

  /**
   * Differs from startHubUpdate only in forwarding the user's password to the SDK.
   */
  @ReactMethod
  fun startHubUpdateLegacy(hubId: String, userPassword: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).startHubUpdateLegacy(
      userPassword,
      StandardSddCallback.create(promise, "SddHubConnectionModule.startHubUpdateLegacy") {
        promise.resolve(it)
      }
    )
  }

  @ReactMethod
  fun startDeviceRegister(hubId: String, registrationCode: String, promise: Promise) {
    // A null register result throws inside the callback.
    SddSdk.getInstance().getHubConnection(hubId).startDeviceRegister(
      registrationCode,
      StandardSddCallback.create(promise) { result ->
        promise.resolve(parseDevice(result!!))
      }
    )
  }

  /**
   * Progress and completion go to different places. Each progress update is emitted as
   * HUB_CONNECTION_DEVICE_DEREGISTER_PROGRESS, tagged with this hubId. The promise only resolves,
   * with null, at the end. JS must subscribe before calling to see any progress.
   */
  @ReactMethod
  fun startDeviceDeregister(hubId: String, deviceId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).startDeviceDeregister(
      deviceId,
      StandardSddCallback.createWithOnProgress(
        promise,
        { progress ->
          emitEvent(
            hubId,
            EmittedEvent.HUB_CONNECTION_DEVICE_DEREGISTER_PROGRESS,
            progress.state
          )
        },
        {
          promise.resolve(null)
        }
      )
    )
  }

  /**
   * Uses the same progress pattern as deregister, but completion resolves with the converted
   * device. A null device resolves JS with null rather than throwing.
   */
  @ReactMethod
  fun startDeviceRefresh(hubId: String, deviceId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).startDeviceRefresh(
      deviceId,
      StandardSddCallback.createWithOnProgress(
        promise,
        { progress ->
          emitEvent(
            hubId,
            EmittedEvent.HUB_CONNECTION_DEVICE_REFRESH_PROGRESS,
            progress.state
          )
        },
        { device ->
          promise.resolve(device?.let { parseDevice(it) })
        }
      )
    )
  }

  /**
   * Has no progress events, unlike startDeviceDeregister, and resolves with null.
   */
  @ReactMethod
  fun startDeviceForceDeregister(hubId: String, deviceId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).startDeviceForceDeregister(
      deviceId,
      StandardSddCallback.create(promise) {
        promise.resolve(null)
      }
    )
  }

  /**
   * Resolves with the renamed device. The value goes to parseDevice without a null assertion.
   */
  @ReactMethod
  fun setDeviceName(hubId: String, deviceId: String, deviceName: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).setDeviceName(
      deviceId,
      deviceName,
      StandardSddCallback.create(promise) { promise.resolve(parseDevice(it)) }
    )
  }

  @ReactMethod
  fun getMyUser(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getMyUser(
      StandardSddCallback.create(promise, "SddHubConnectionModule.getMyUser") {
        promise.resolve(parseUser(it))
      }
    )
  }

  /**
   * Resolves with the converted phone list of the given user. getMyUserPhone below takes no user
   * id.
   */
  @ReactMethod
  fun getUserPhones(hubId: String, userId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getUserPhones(
      userId,
      StandardSddCallback.create(promise) {
        promise.resolve(parsePhones(it))
      }
    )
  }

  @ReactMethod
  fun getMyUserPhone(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getMyUserPhone(
      StandardSddCallback.create(promise) {
        promise.resolve(parsePhone(it))
      }
    )
  }

  /**
   * The three identifiers and the new name are passed in this order. The promise resolves with the
   * updated phone.
   */
  @ReactMethod
  fun setUserPhoneName(
    hubId: String,
    userId: String,
    phoneId: String,
    name: String,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).setUserPhoneName(
      userId,
      phoneId,
      name,
      StandardSddCallback.create(promise) {
        promise.resolve(parsePhone(it))
      }
    )
  }

  /**
   * Enabling or disabling resolves with the updated phone, not a bare flag.
   */
  @ReactMethod
  fun setUserPhoneEnabled(
    hubId: String,
    userId: String,
    phoneId: String,
    enabled: Boolean,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).setUserPhoneEnabled(
      userId,
      phoneId,
      enabled,
      StandardSddCallback.create(promise) {
        promise.resolve(parsePhone(it))
      }
    )
  }

  /**
   * Resolves with null, whereas deleteUser resolves with a user list.
   */
  @ReactMethod
  fun deleteUserPhone(hubId: String, userId: String, phoneId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).deleteUserPhone(
      userId,
      phoneId,
      StandardSddCallback.create(promise) {
        promise.resolve(null)
      }
    )
  }

  @ReactMethod
  fun getUsers(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getUsers(
      StandardSddCallback.create(promise, "SddHubConnectionModule.getUsers") {
        promise.resolve(parseUsers(it))
      }
    )
  }

  /**
   * Installs one listener through setListener and resolves straight away, before any event has
   * fired. Every callback closes over this hubId. Events from several hubs can share the same
   * event names and still be told apart by the hubId field.
   */
  @ReactMethod
  fun startListeners(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId)
      .setListener(
        object : HubConnectionListener {
          // Null is only logged here. The other callbacks below drop a null argument silently.
          override fun onConnectionStateChanged(connectionState: HubConnectionState?) {
            if (connectionState != null) {
              emitEvent(
                hubId,
                EmittedEvent.HUB_CONNECTION_CONNECTION_STATE_CHANGED,
                parseHubConnectionState(connectionState)
              )
            } else {
              Log.d("SddHubConnectionModule", "Null connection_state")
            }
          }

          // The list is converted with parseDevices and emitted as the event's data.
          override fun onDevicesChanged(devices: List<Device>?) {
            if (devices != null) {
              emitEvent(
                hubId,
                EmittedEvent.HUB_CONNECTION_DEVICES_CHANGED,
                parseDevices(devices)
              )
            }
          }

          // Remote control changes are converted with parseRemoteControls, the same helper
          // getRemoteControls uses.
          override fun onRemoteControlsChanged(remoteControls: List<RemoteControl>?) {
            if (remoteControls != null) {
              emitEvent(
                hubId,
                EmittedEvent.HUB_CONNECTION_REMOTES_CHANGED,
                parseRemoteControls(remoteControls)
              )
            }
          }

          override fun onIntegrationInfoChanged(integrationInfo: IntegrationInfo?) {
            if (integrationInfo != null) {
              emitEvent(
                hubId,
                EmittedEvent.HUB_CONNECTION_INTEGRATION_INFO_CHANGED,
                parseIntegrationInfo(integrationInfo)
              )
            }
          }
        }
      )

    promise.resolve(null)
  }

  /**
   * Sends through React Native's RCTDeviceEventEmitter, where JS listeners receive the event under
   * event.name. The map is wrapped with rnMapOf so data can be either a converted structure or a
   * plain value such as a progress state.
   */
  private fun emitEvent(hubId: String, event: EmittedEvent, data: Any?) {
    context
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(
        event.name,
        mapOf("hubId" to hubId, "data" to data).rnMapOf()
      )
  }

  /**
   * The JS NativeEventEmitter calls addListener and removeListeners on native modules, so both
   * must exist as bridge methods. emitEvent sends regardless of how many subscribers there are.
   */
  @ReactMethod
  fun addListener(eventName: String) {
    // Intentionally empty.
  }

  @ReactMethod
  fun removeListeners(count: Int?) {
    // Intentionally empty.
  }

  /**
   * Uses the dedicated GetDevicesCallback rather than StandardSddCallback. How the device list is
   * resolved lives in that class.
   */
  @ReactMethod
  fun getDevices(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getDevices(GetDevicesCallback(promise))
  }

  @ReactMethod
  fun getDevice(hubId: String, deviceId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getDevice(
      deviceId,
      StandardSddCallback.create(promise) { device ->
        promise.resolve(parseDevice(device!!))
      }
    )
  }

  /**
   * The command code is forwarded as a raw Int. The promise resolves with the device the SDK
   * returns after the command.
   */
  @ReactMethod
  fun sendDeviceCommand(hubId: String, deviceId: String, deviceCommand: Int, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).sendDeviceCommand(
      deviceId,
      deviceCommand,
      StandardSddCallback.create(promise) { device ->
        promise.resolve(parseDevice(device!!))
      }
    )
  }

  /**
   * Optional numbers arrive wrapped in ReadableMaps because a Kotlin Int parameter cannot carry
   * null. The values unwrapped below are nullable and handled with safe calls.
   */
  @ReactMethod
  fun createNotificationPreference(
    hubId: String,
    notificationType: Int,
    deviceId: String?,
    durationSecondsBoxed: ReadableMap,
    startTimeOfDaySecondsBoxed: ReadableMap,
    endTimeOfDaySecondsBoxed: ReadableMap,
    daysOfWeek: ReadableArray?,
    promise: Promise
  ) {
    val durationSecondsInt = durationSecondsBoxed.unboxInt()
    val startTimeOfDaySecondsInt = startTimeOfDaySecondsBoxed.unboxInt()
    val endTimeOfDaySecondsInt = endTimeOfDaySecondsBoxed.unboxInt()
    // The seconds become a Duration: 90 gives 1 minute 30 seconds, and null stays null.
    val duration = durationSecondsInt?.toLong()?.let { Duration.ofSeconds(it) }
    // A time of day is given in seconds after midnight: 3600 gives 01:00 and 86399 gives 23:59:59.
    // LocalTime.ofSecondOfDay throws for values outside 0..86399, so 86400 fails here before any
    // SDK call.
    val startTimeOfDay = startTimeOfDaySecondsInt?.toLong()?.let { LocalTime.ofSecondOfDay(it) }
    val endTimeOfDay = endTimeOfDaySecondsInt?.toLong()?.let { LocalTime.ofSecondOfDay(it) }
    val arrayList = daysOfWeek?.toArrayList()
    // The unchecked cast does not inspect the elements. A non-Boolean entry from JS fails only
    // later, when it is read as a Boolean.
    @Suppress("UNCHECKED_CAST")
    val daysOfWeekList = arrayList as List<Boolean>?

    if (startTimeOfDay != null && endTimeOfDay != null) {
      SddSdk.getInstance().getHubConnection(hubId).createNotificationPreference(
        notificationType,
        deviceId,
        duration,
        startTimeOfDay,
        endTimeOfDay,
        daysOfWeekList,
        StandardSddCallback.create(promise) { preference ->
          promise.resolve(parseNotificationPreference(preference!!))
        }
      )
    } else {
      SddSdk.getInstance().getHubConnection(hubId).createNotificationPreference(
        notificationType,
        deviceId,
        duration,
        StandardSddCallback.create(promise) { preference ->
          promise.resolve(parseNotificationPreference(preference!!))
        }
      )
    }
  }

  /**
   * Converts its arguments exactly like createNotificationPreference, but it always calls one SDK
   * method. A missing start or end time is sent as null rather than switching overloads.
   */
  @ReactMethod
  fun setMyNotificationPreference(
    hubId: String,
    notificationId: Int,
    durationSecondsBoxed: ReadableMap,
    startTimeOfDaySecondsBoxed: ReadableMap,
    endTimeOfDaySecondsBoxed: ReadableMap,
    daysOfWeek: ReadableArray?,
    promise: Promise
  ) {
    val durationSecondsInt = durationSecondsBoxed.unboxInt()
    val startTimeOfDaySecondsInt = startTimeOfDaySecondsBoxed.unboxInt()
    val endTimeOfDaySecondsInt = endTimeOfDaySecondsBoxed.unboxInt()
    val duration = durationSecondsInt?.toLong()?.let { Duration.ofSeconds(it) }
    val startTimeOfDay = startTimeOfDaySecondsInt?.toLong()?.let { LocalTime.ofSecondOfDay(it) }
    val endTimeOfDay = endTimeOfDaySecondsInt?.toLong()?.let { LocalTime.ofSecondOfDay(it) }
    val arrayList = daysOfWeek?.toArrayList()
    @Suppress("UNCHECKED_CAST")
    val daysOfWeekList = arrayList as List<Boolean>?
    SddSdk.getInstance().getHubConnection(hubId).setMyNotificationPreference(
      notificationId,
      duration,
      startTimeOfDay,
      endTimeOfDay,
      daysOfWeekList,
      StandardSddCallback.create(promise) { promise.resolve(parseNotificationPreference(it!!)) }
    )
  }

  @ReactMethod
  fun getMyNotificationPreference(hubId: String, notificationId: Int, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getMyNotificationPreference(
      notificationId,
      StandardSddCallback.create(promise) { promise.resolve(parseNotificationPreference(it!!)) }
    )
  }

  @ReactMethod
  fun getMyNotificationHistory(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getMyNotificationHistory(
      StandardSddCallback.create(promise) { promise.resolve(parseNotificationLogs(it!!)) }
    )
  }

  @ReactMethod
  fun getMyNotificationsSupported(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getMyNotificationsSupported(
      StandardSddCallback.create(promise) { promise.resolve(parseNotificationsSupported(it!!)) }
    )
  }

  /**
   * Resolves with null once the SDK confirms. Other delete methods here resolve with a list.
   */
  @ReactMethod
  fun deleteNotificationPreference(hubId: String, notificationId: Int, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).deleteNotificationPreference(
      notificationId,
      StandardSddCallback.create(promise) { promise.resolve(null) }
    )
  }

  /**
   * Resolves with every preference of the current user, converted as a list.
   */
  @ReactMethod
  fun getMyNotificationPreferences(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getMyNotificationPreferences(
      StandardSddCallback.create(promise) { promise.resolve(parseNotificationPreferences(it!!)) }
    )
  }

  /**
   * Resolves with the registered camera converted as a device, like startDeviceRegister.
   */
  @ReactMethod
  fun startCameraRegister(hubId: String, cameraUuid: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).startCameraRegister(
      cameraUuid,
      StandardSddCallback.create(promise) { promise.resolve(parseDevice(it!!)) }
    )
  }

  /**
   * Resolves with the discovery results converted by parseCameraDiscoveryInfoList. A null result
   * throws from !!.
   */
  @ReactMethod
  fun startCameraNetworkDiscovery(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).startCameraNetworkDiscovery(
      StandardSddCallback.create(promise) { promise.resolve(parseCameraDiscoveryInfoList(it!!)) }
    )
  }

  /**
   * The Wi-Fi info is resolved exactly as the SDK returns it.
   */
  @ReactMethod
  fun getCameraSetupWifiInfo(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getCameraSetupWifiInfo(
      StandardSddCallback.create(promise) { promise.resolve(it) }
    )
  }

  @ReactMethod
  fun setDevicePairedCameras(
    hubId: String,
    deviceId: String,
    cameraDeviceIds: ReadableArray,
    promise: Promise
  ) {
    // The JS array is cast to List<String> without checking its elements. The promise resolves
    // with the updated device.
    cameraDeviceIds
      .toArrayList()
      .let {
        @Suppress("UNCHECKED_CAST")
        it as List<String>
      }
      .let {
        SddSdk.getInstance().getHubConnection(hubId).setDevicePairedCameras(deviceId, it, StandardSddCallback.create(promise) { device ->
          promise.resolve(parseDevice(device!!))
        })
      }
  }

  @ReactMethod
  fun setCameraSDRecordingSettings(
    hubId: String,
    deviceId: String,
    recordOnAudio: Boolean,
    recordOnMotion: Boolean,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).setCameraSDRecordingSettings(deviceId, recordOnAudio, recordOnMotion, StandardSddCallback.create(promise) { device ->
      promise.resolve(parseDevice(device!!))
    })
  }

  /**
   * Both the enabled flag and the sensitivity Int are forwarded unchanged. The audio setter below
   * follows the same shape.
   */
  @ReactMethod
  fun setCameraMotionDetectionSettings(
    hubId: String,
    deviceId: String,
    enabled: Boolean,
    sensitivity: Int,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).setCameraMotionDetectionSettings(deviceId, enabled, sensitivity, StandardSddCallback.create(promise) { device ->
      promise.resolve(parseDevice(device!!))
    })
  }

  @ReactMethod
  fun setCameraAudioDetectionSettings(
    hubId: String,
    deviceId: String,
    enabled: Boolean,
    sensitivity: Int,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).setCameraAudioDetectionSettings(deviceId, enabled, sensitivity, StandardSddCallback.create(promise) { device ->
      promise.resolve(parseDevice(device!!))
    })
  }

  /**
   * Resolves with the device as returned after the format has been started.
   */
  @ReactMethod
  fun startCameraFormatSDCard(hubId: String, deviceId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).startCameraFormatSDCard(deviceId, StandardSddCallback.create(promise) { device ->
      promise.resolve(parseDevice(device!!))
    })
  }

  /**
   * Time rules and device permissions are parsed with SddUtils before the SDK is called, so an
   * exception from that parsing stops the call before the hub is contacted.
   */
  @ReactMethod
  fun createUser(
    hubId: String,
    name: String,
    dailyEndTime: String?,
    dailyStartTime: String?,
    daysOfWeek: ReadableArray?,
    endDateTime: String?,
    oneTimeLimitBoxed: ReadableMap?,
    oneTimeLimitExpiration: String?,
    startDateTime: String?,
    devicePermissions: ReadableArray,
    promise: Promise
  ) {
    // Here the wrapping map may itself be null, unlike in setUserTimePermissions, and a missing
    // map gives a null limit.
    val oneTimeLimitInt = oneTimeLimitBoxed?.unboxInt()
    // The JS argument order puts dailyEndTime before dailyStartTime, but SddUtils receives the
    // start first. JS callers must follow this method's parameter order.
    val userTimePermissions = SddUtils.parseUserTimePermissions(
      dailyStartTime,
      dailyEndTime,
      startDateTime,
      endDateTime,
      daysOfWeek,
      oneTimeLimitInt,
      oneTimeLimitExpiration
    )
    val userDevicePermissions = SddUtils.parseUserDevicePermissions(devicePermissions)

    SddSdk.getInstance().getHubConnection(hubId).createUser(
      name,
      userTimePermissions,
      userDevicePermissions,
      StandardSddCallback.create(promise) { promise.resolve(parseUser(it)) }
    )
  }

  /**
   * Both passwords go straight to the SDK. The promise resolves with the converted current user.
   */
  @ReactMethod
  fun setMyUserPassword(hubId: String, oldPassword: String, newPassword: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).setMyUserPassword(oldPassword, newPassword, StandardSddCallback.create(promise) { promise.resolve(parseUser(it)) })
  }

  @ReactMethod
  fun setMyUserPasswordRecovery(
    hubId: String,
    email: String,
    securityQuestion: String,
    securityAnswer: String,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).setMyUserPasswordRecovery(email, securityQuestion, securityAnswer, StandardSddCallback.create(promise) { promise.resolve(parseUser(it)) })
  }

  /**
   * Resolves with the newly created admin user.
   */
  @ReactMethod
  fun createAdminUser(hubId: String, name: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).createAdminUser(name, StandardSddCallback.create(promise) { user ->
      promise.resolve(parseUser(user))
    })
  }

  @ReactMethod
  fun getUser(hubId: String, userId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getUser(
      userId,
      StandardSddCallback.create(promise) { promise.resolve(parseUser(it!!)) }
    )
  }

  /**
   * The admin flag is forwarded as given, and the promise resolves with the updated user.
   */
  @ReactMethod
  fun setUserAdmin(hubId: String, userId: String, admin: Boolean, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).setUserAdmin(userId, admin, StandardSddCallback.create(promise) { promise.resolve(parseUser(it)) })
  }

  @ReactMethod
  fun setUserName(hubId: String, userId: String, name: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).setUserName(userId, name, StandardSddCallback.create(promise) { promise.resolve(parseUser(it)) })
  }

  @ReactMethod
  fun setUserDevicePermissions(
    hubId: String,
    userId: String,
    devicePermissions: ReadableArray,
    promise: Promise
  ) {
    val userDevicePermissions = SddUtils.parseUserDevicePermissions(devicePermissions)
    SddSdk.getInstance().getHubConnection(hubId).setUserDevicePermissions(
      userId,
      userDevicePermissions,
      StandardSddCallback.create(promise) { promise.resolve(parseUser(it)) }
    )
  }

  /**
   * Here the limit map is required, and the JS order is dailyStartTime then dailyEndTime, the
   * reverse of createUser.
   */
  @ReactMethod
  fun setUserTimePermissions(
    hubId: String,
    userId: String,
    dailyStartTime: String?,
    dailyEndTime: String?,
    startDateTime: String?,
    endDateTime: String?,
    daysOfWeek: ReadableArray?,
    oneTimeLimitBoxed: ReadableMap,
    oneTimeLimitExpiration: String?,
    promise: Promise
  ) {
    val oneTimeLimitInt = oneTimeLimitBoxed.unboxInt()
    val userTimePermissions = SddUtils.parseUserTimePermissions(
      dailyStartTime,
      dailyEndTime,
      startDateTime,
      endDateTime,
      daysOfWeek,
      oneTimeLimitInt,
      oneTimeLimitExpiration
    )

    SddSdk.getInstance().getHubConnection(hubId).setUserTimePermissions(
      userId,
      userTimePermissions,
      StandardSddCallback.create(promise) { promise.resolve(parseUser(it)) }
    )
  }

  @ReactMethod
  fun setUserEmail(hubId: String, userId: String, email: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).setUserEmail(userId, email, StandardSddCallback.create(promise) { promise.resolve(parseUser(it)) })
  }

  @ReactMethod
  fun resetUserPassword(hubId: String, userId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).resetUserPassword(
      userId,
      StandardSddCallback.create(promise) { promise.resolve(parseUser(it)) }
    )
  }

  /**
   * Resolves with a user list converted by parseUsers, not with null.
   */
  @ReactMethod
  fun deleteUser(hubId: String, userId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).deleteUser(
      userId,
      StandardSddCallback.create(promise) { promise.resolve(parseUsers(it!!)) }
    )
  }

  /**
   * Resolves with the device's log entries converted by parseLogList.
   */
  @ReactMethod
  fun getDeviceLogs(hubId: String, deviceId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getDeviceLogs(
      deviceId,
      StandardSddCallback.create(promise, "SddHubConnectionModule.getDeviceLogs") {
        promise.resolve(parseLogList(it!!))
      }
    )
  }

  @ReactMethod
  fun getRemoteControls(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getRemoteControls(
      StandardSddCallback.create(promise, "SddHubConnectionModule.getRemoteControls") {
        promise.resolve(parseRemoteControls(it!!))
      }
    )
  }

  /**
   * Remote controls use Int ids, while devices and users use String ids.
   */
  @ReactMethod
  fun getRemoteControl(hubId: String, remoteId: Int, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getRemoteControl(
      remoteId,
      StandardSddCallback.create(promise) { promise.resolve(parseRemoteControl(it!!)) }
    )
  }

  @ReactMethod
  fun setRemoteControlUser(hubId: String, remoteId: Int, userId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).setRemoteControlUser(
      remoteId,
      userId,
      StandardSddCallback.create(promise) { promise.resolve(parseRemoteControl(it!!)) }
    )
  }

  /**
   * Resolves with a remote control list rather than null.
   */
  @ReactMethod
  fun deleteRemoteControl(hubId: String, remoteId: Int, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).deleteRemoteControl(
      remoteId,
      StandardSddCallback.create(promise) { promise.resolve(parseRemoteControls(it!!)) }
    )
  }

  @ReactMethod
  fun getRemoteControlCodesetOptions(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getRemoteControlCodesetOptions(
      StandardSddCallback.create(promise) { promise.resolve(parseRemoteControlCodesetOptions(it!!)) }
    )
  }

  /**
   * The command code is forwarded as a raw Int, and the promise resolves with a converted remote
   * control.
   */
  @ReactMethod
  fun startRemoteControlCodeset(
    hubId: String,
    deviceId: String,
    remoteControlCommand: Int,
    userId: String,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).startRemoteControlCodeset(
      deviceId,
      remoteControlCommand,
      userId,
      StandardSddCallback.create(promise) { promise.resolve(parseRemoteControl(it!!)) }
    )
  }

  @ReactMethod
  fun setDeviceAdvancedAccess(
    hubId: String,
    deviceId: String,
    deviceAdvancedAccess: ReadableMap,
    promise: Promise
  ) {
    // 'enabled' is read unconditionally. The optional keys are applied only when present, so an
    // absent key leaves that field untouched.
    val advancedAccess = DeviceAdvancedAccess().apply {
      enabled = deviceAdvancedAccess.getBoolean("enabled")
      if (deviceAdvancedAccess.hasKey("daysOfWeek")) {
        // If the key is present but its array is null, daysOfWeek is set to null. The cast does
        // not check elements.
        daysOfWeek = deviceAdvancedAccess.getArray("daysOfWeek")?.toArrayList()?.let {
          @Suppress("UNCHECKED_CAST")
          it as List<Boolean>
        }
      }
      if (deviceAdvancedAccess.hasKey("dailyStartTime")) {
        // LocalTime.parse accepts ISO times such as '07:30' or '07:30:15'. Text like '7:30am'
        // throws DateTimeParseException before the SDK call.
        dailyStartTime = LocalTime.parse(deviceAdvancedAccess.getString("dailyStartTime"))
      }
      if (deviceAdvancedAccess.hasKey("dailyEndTime")) {
        dailyEndTime = LocalTime.parse(deviceAdvancedAccess.getString("dailyEndTime"))
      }
    }
    SddSdk.getInstance().getHubConnection(hubId).setDeviceAdvancedAccess(
      deviceId,
      advancedAccess,
      StandardSddCallback.create(promise) { device ->
        promise.resolve(parseDevice(device!!))
      }
    )
  }

  @ReactMethod
  fun setDeviceAdvancedParameter(
    hubId: String,
    deviceId: String,
    advancedParameterCode: Int,
    advancedParameterValue: Int,
    promise: Promise
  ) {
    DeviceAdvancedParameter().apply {
      // toByte keeps only the low 8 bits. 100 stays 100, 200 becomes -56 and 300 becomes 44, so
      // codes outside -128..127 reach the SDK changed. The value stays a full Int.
      code = advancedParameterCode.toByte()
      value = advancedParameterValue
    }.let { deviceAdvancedParameter ->
      SddSdk.getInstance().getHubConnection(hubId).setDeviceAdvancedParameter(
        deviceId,
        deviceAdvancedParameter,
        StandardSddCallback.create(promise) { promise.resolve(parseAdvancedParameter(it!!)) }
      )
    }
  }

  /**
   * The command and mode Ints are forwarded as given, and the promise resolves with the updated
   * device.
   */
  @ReactMethod
  fun setDevicePartOpenAlias(
    hubId: String,
    deviceId: String,
    partOpenDeviceCommand: Int,
    partOpenMode: Int,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).setDevicePartOpenAlias(deviceId, partOpenDeviceCommand, partOpenMode, StandardSddCallback.create(promise) { device ->
      promise.resolve(parseDevice(device!!))
    })
  }

  @ReactMethod
  fun setDevicePartOpenPosition(
    hubId: String,
    deviceId: String,
    partOpenDeviceCommand: Int,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).setDevicePartOpenPosition(deviceId, partOpenDeviceCommand, StandardSddCallback.create(promise) { device ->
      promise.resolve(parseDevice(device!!))
    })
  }

  /**
   * Resolves with the recovery question exactly as the SDK returns it.
   */
  @ReactMethod
  fun getMyUserForgotPasswordRecoveryQuestion(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).getMyUserForgotPasswordRecoveryQuestion(StandardSddCallback.create(promise) { promise.resolve(it) })
  }

  @ReactMethod
  fun resetMyUserPasswordRecovery(hubId: String, promise: Promise) {
    SddSdk.getInstance().getHubConnection(hubId).resetMyUserPasswordRecovery(StandardSddCallback.create(promise) { promise.resolve(parseUser(it!!)) })
  }

  @ReactMethod
  fun startMyUserForgotPasswordRecovery(
    hubId: String,
    securityAnswer: String,
    promise: Promise
  ) {
    // Resolves with null, so JS learns only whether the answer was accepted.
    SddSdk.getInstance().getHubConnection(hubId).startMyUserForgotPasswordRecovery(securityAnswer, StandardSddCallback.create(promise) { promise.resolve(null) })
  }

  @ReactMethod
  fun setMyUserPhonePushConfiguration(hubId: String, pushToken: String, promise: Promise) {
    // The push token is forwarded unchanged, and the promise resolves with this phone's converted
    // record.
    SddSdk.getInstance().getHubConnection(hubId).setMyUserPhonePushConfiguration(pushToken, StandardSddCallback.create(promise) { promise.resolve(parsePhone(it!!)) })
  }

  @ReactMethod
  fun getIntegrationInfo(hubId: String, promise: Promise) {
    // Uses the same converter as the HUB_CONNECTION_INTEGRATION_INFO_CHANGED event, so both paths
    // give JS one shape.
    SddSdk.getInstance().getHubConnection(hubId).getIntegrationInfo(
      StandardSddCallback.create(promise, "SddHubConnectionModule.getIntegrationInfo") {
        promise.resolve(parseIntegrationInfo(it!!))
      }
    )
  }

  @ReactMethod
  fun setIntegrationLanApiEnabled(hubId: String, enabled: Boolean, promise: Promise) {
    // Resolves with the LAN API part only, not the whole integration info.
    SddSdk.getInstance().getHubConnection(hubId).setIntegrationLanApiEnabled(enabled, StandardSddCallback.create(promise) { promise.resolve(parseLanApiInfo(it!!)) })
  }

  @ReactMethod
  fun setIntegrationSiriShortcutsAccountEnabled(
    hubId: String,
    enabled: Boolean,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).setIntegrationSiriShortcutsAccountEnabled(enabled, StandardSddCallback.create(promise) { promise.resolve(parseSiriAccount(it!!)) })
  }

  @ReactMethod
  fun createIntegrationGoogleHomeAccount(hubId: String, name: String, pin: String, promise: Promise) {
    // Resolves with the single new account.
    SddSdk.getInstance().getHubConnection(hubId).createIntegrationGoogleHomeAccount(name, pin, StandardSddCallback.create(promise) { promise.resolve(parseIntegrationAccount(it!!)) })
  }

  @ReactMethod
  fun setIntegrationGoogleHomeAccountName(
    hubId: String,
    accountId: String,
    name: String,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).setIntegrationGoogleHomeAccountName(accountId, name, StandardSddCallback.create(promise) { promise.resolve(parseIntegrationAccount(it!!)) })
  }

  @ReactMethod
  fun setIntegrationGoogleHomeAccountPin(
    hubId: String,
    accountId: String,
    pin: String,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).setIntegrationGoogleHomeAccountPin(accountId, pin, StandardSddCallback.create(promise) { promise.resolve(parseIntegrationAccount(it!!)) })
  }

  @ReactMethod
  fun setIntegrationGoogleHomeAccountPinRequired(
    hubId: String,
    accountId: String,
    pinRequired: Boolean,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).setIntegrationGoogleHomeAccountPinRequired(accountId, pinRequired, StandardSddCallback.create(promise) { promise.resolve(parseIntegrationAccount(it!!)) })
  }

  @ReactMethod
  fun deleteIntegrationGoogleHomeAccount(
    hubId: String,
    accountId: String,
    promise: Promise
  ) {
    // Resolves with an account list.
    SddSdk.getInstance().getHubConnection(hubId).deleteIntegrationGoogleHomeAccount(accountId, StandardSddCallback.create(promise) { promise.resolve(parseIntegrationAccounts(it!!)) })
  }

  @ReactMethod
  fun createIntegrationAmazonAlexaAccount(hubId: String, name: String, pin: String, promise: Promise) {
    // The Alexa methods mirror the Google Home ones, without a PinRequired setter.
    SddSdk.getInstance().getHubConnection(hubId).createIntegrationAmazonAlexaAccount(name, pin, StandardSddCallback.create(promise) { promise.resolve(parseIntegrationAccount(it!!)) })
  }

  @ReactMethod
  fun setIntegrationAmazonAlexaAccountName(
    hubId: String,
    accountId: String,
    name: String,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).setIntegrationAmazonAlexaAccountName(accountId, name, StandardSddCallback.create(promise) { promise.resolve(parseIntegrationAccount(it!!)) })
  }

  @ReactMethod
  fun setIntegrationAmazonAlexaAccountPin(
    hubId: String,
    accountId: String,
    pin: String,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).setIntegrationAmazonAlexaAccountPin(accountId, pin, StandardSddCallback.create(promise) { promise.resolve(parseIntegrationAccount(it!!)) })
  }

  @ReactMethod
  fun deleteIntegrationAmazonAlexaAccount(
    hubId: String,
    accountId: String,
    promise: Promise
  ) {
    SddSdk.getInstance().getHubConnection(hubId).deleteIntegrationAmazonAlexaAccount(accountId, StandardSddCallback.create(promise) { promise.resolve(parseIntegrationAccounts(it!!)) })
  }

  @ReactMethod
  fun startNotificationTest(hubId: String, promise: Promise) {
    // Resolves with the SDK's result unconverted.
    SddSdk.getInstance().getHubConnection(hubId).startNotificationTest(StandardSddCallback.create(promise) { promise.resolve(it) })
  }

  @ReactMethod
  fun createUserPhone(hubId: String, userId: String, name: String, promise: Promise) {
    // Resolves with the newly created phone.
    SddSdk.getInstance().getHubConnection(hubId).createUserPhone(userId, name, StandardSddCallback.create(promise) { promise.resolve(parsePhone(it!!)) })
  }

  @ReactMethod
  fun startMyUserAccess(hubId: String, promise: Promise) {
    // Resolves with the user as returned by the SDK.
    SddSdk.getInstance().getHubConnection(hubId).startMyUserAccess(StandardSddCallback.create(promise) { promise.resolve(parseUser(it!!)) })
  }

  @ReactMethod
  fun deleteNotificationPreferencesAll(hubId: String, promise: Promise) {
    // Resolves with null once the SDK reports completion.
    SddSdk.getInstance().getHubConnection(hubId).deleteNotificationPreferencesAll(StandardSddCallback.create(promise) { promise.resolve(null) })
  }
}
