/*
 * Exposes a React Native module named NorvaDex with one promise-based method that resolves with
 * the product of two doubles.
 */
package com.norvadex

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class NorvaDexModule internal constructor(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  fun multiply(a: Double, b: Double, promise: Promise) {
    // For example, 3.0 and 4.0 resolve to 12.0.
    promise.resolve(a * b)
  }

  companion object {
    const val NAME = "NorvaDex"
  }
}
