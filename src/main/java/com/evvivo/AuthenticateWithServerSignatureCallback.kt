package com.evvivo

import cn.com.lorvatix.sdk.hke.Callback
import cn.com.lorvatix.sdk.hke.HKEException
import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo
import com.facebook.react.bridge.Promise

/**
 * Resolves the promise with the map of the certificate that authentication issued, made by the
 * module's decodeCFCACertificate, or rejects it with the SDK's error.
 */
class AuthenticateWithServerSignatureCallback(val promise: Promise, val module: YztEsignModule) :
    Callback<AuthenticateInfo> {
  override fun onResult(info: AuthenticateInfo) {
    promise.resolve(module.decodeCFCACertificate(info.certificate))
  }

  override fun onError(e: HKEException?) {
    promise.reject(e)
  }
}
