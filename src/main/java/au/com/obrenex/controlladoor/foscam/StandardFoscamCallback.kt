package au.com.obrenex.controlladoor.foscam

import com.dordato.ipclibrary.sdk.ISdkCallback
import com.facebook.react.bridge.Promise

/**
 * The ISdkCallback behind each camera call: onSuccess hands the result to the given function,
 * which settles the promise, and an SDK error or failed login rejects the promise with its code.
 */
class StandardFoscamCallback<T>(
  private val promise: Promise,
  private val onSuccess: (T) -> Unit,
) : ISdkCallback<T> {

  override fun onSuccess(result: T?) {
    @Suppress("UNCHECKED_CAST")
    onSuccess.invoke(result as T)
  }

  override fun onError(errorCode: Int) {
    promise.reject("CAMERA_ERROR_$errorCode", "($errorCode) Camera command failed")
  }

  override fun onLoginError(errorCode: Int) {
    promise.reject("CAMERA_LOGIN_ERROR_$errorCode", "($errorCode) Camera login failed")
  }

  companion object {
    fun <T> create(promise: Promise, onSuccess: (T) -> Unit): StandardFoscamCallback<T> =
      StandardFoscamCallback(promise, onSuccess)
  }
}
