package au.com.obrenex.controlladoor.sdd

import android.util.Log
import com.cyrifen.client.sdk.SddCallback
import com.cyrifen.client.sdk.SddProgressMessage
import com.facebook.react.bridge.Promise

/**
 * The SddCallback behind each module call: onSuccess hands the result to the given function,
 * which settles the promise, and an SDK error rejects the promise with the code and message that
 * SddModels maps. With a tag, each outcome is also logged under it.
 */
object StandardSddCallback {
  fun <T> create(promise: Promise, tag: String? = null, onSuccess: (T) -> Unit): SddCallback<T> =
    createWithOnProgress(promise, {}, onSuccess, tag)

  fun <T> createWithOnProgress(
    promise: Promise,
    onProgress: (SddProgressMessage) -> Unit,
    onSuccess: (T) -> Unit,
    tag: String? = null
  ): SddCallback<T> = object : SddCallback<T> {
    override fun onSuccess(value: T) {
      tag?.let { Log.d(it, "onSuccess") }
      onSuccess(value)
    }

    override fun onError(errorCode: Int) {
      tag?.let { Log.d(it, "onError $errorCode") }
      promise.reject(parseErrorCode(errorCode), parseErrorMessage(errorCode))
    }

    override fun onProgress(progressMessage: SddProgressMessage) {
      onProgress(progressMessage)
    }
  }
}
