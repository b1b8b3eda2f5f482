package com.evvivo

import cn.com.lorvatix.sdk.hke.Callback
import cn.com.lorvatix.sdk.hke.HKEException
import com.facebook.react.bridge.Promise

/**
 * Resolves the promise with the signature (Base64), or rejects it with the SDK's error.
 */
class SignMessageWithBusinessMessageCallback(val promise: Promise) : Callback<String> {
  override fun onResult(signature: String?) {
    promise.resolve(signature)
  }

  override fun onError(e: HKEException?) {
    promise.reject(e)
  }
}
