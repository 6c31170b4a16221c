package au.com.obrenex.controlladoor.sdd

import com.cyrifen.client.sdk.SddCallback
import com.cyrifen.client.sdk.model.device.Device
import com.facebook.react.bridge.Promise

/** Resolves the promise with the hub's device list, or rejects it as StandardSddCallback does. */
class GetDevicesCallback(promise: Promise) :
  SddCallback<List<Device>> by StandardSddCallback.create(promise, null, { devices: List<Device> ->
    promise.resolve(parseDevices(devices))
  })
