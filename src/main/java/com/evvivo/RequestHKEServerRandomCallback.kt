package com.evvivo

import cn.com.lorvatix.sdk.hke.Callback
import cn.com.lorvatix.sdk.hke.HKEException
import com.facebook.react.bridge.Promise

/**
 * Resolves the promise with the server random, or rejects it with the SDK's error.
 */
class RequestHKEServerRandomCallback(val promise: Promise) : Callback<String> {
  override fun onResult(random: String?) {
    promise.resolve(random)
  }

  override fun onError(e: HKEException?) {
    promise.reject(e)
  }
}
