package au.com.obrenex.controlladoor

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

/**
 * Builds React Native's own map from a Kotlin map, so it can be handed to JS. Values must be
 * null, Boolean, a number, String, or a ReadableMap or ReadableArray built the same way; anything
 * else throws IllegalArgumentException, as React Native cannot convert it.
 */
fun rnMapOf(map: Map<String, Any?>): WritableMap {
  val result = Arguments.createMap()
  for ((key, value) in map) {
    when (value) {
      null -> result.putNull(key)
      is Boolean -> result.putBoolean(key, value)
      is Int -> result.putInt(key, value)
      is Number -> result.putDouble(key, value.toDouble())
      is String -> result.putString(key, value)
      is ReadableMap -> result.putMap(key, value)
      is ReadableArray -> result.putArray(key, value)
      else -> throw IllegalArgumentException("Cannot convert $key of type ${value.javaClass} for JS")
    }
  }
  return result
}

@JvmName("toRnMap")
fun Map<String, Any?>.rnMapOf(): WritableMap = rnMapOf(this)

/** Builds React Native's own array from a list, with the same values as rnMapOf. */
fun rnArrayOf(list: List<Any?>): WritableArray {
  val result = Arguments.createArray()
  for (value in list) {
    when (value) {
      null -> result.pushNull()
      is Boolean -> result.pushBoolean(value)
      is Int -> result.pushInt(value)
      is Number -> result.pushDouble(value.toDouble())
      is String -> result.pushString(value)
      is ReadableMap -> result.pushMap(value)
      is ReadableArray -> result.pushArray(value)
      else -> throw IllegalArgumentException("Cannot convert ${value.javaClass} for JS")
    }
  }
  return result
}

/**
 * JS boxes an optional number as {value: n}, so that "not set" can be told apart; an empty map or
 * a null value unboxes to null.
 */
fun ReadableMap.unboxInt(): Int? =
  if (hasKey("value") && !isNull("value")) getInt("value") else null
