/*
 * Connects a React Native JavaScript layer to the HKEApi e-signing SDK. The initialize method
 * passes the context, organisation and app IDs and a service type to HKEApi.initialize. Every
 * other bridged method works through HKEApi.getInstance(). Each of those methods takes a Promise
 * and settles it from an SDK Callback: successful results become strings, maps or arrays, and SDK
 * exceptions are passed to reject. Certificates returned by the SDK are flattened into bridge maps
 * by decodeCFCACertificate before they cross to JavaScript.
 */
package com.evvivo

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import cn.com.lorvatix.sdk.hke.Callback
import cn.com.lorvatix.sdk.hke.HKEApi
import cn.com.lorvatix.sdk.hke.HKEException
import cn.com.lorvatix.sdk.hke.HKEServiceType
import cn.com.lorvatix.sdk.hke.data.CFCACertificate
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import org.json.JSONObject

class YztEsignModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

  var reactContext: ReactApplicationContext

  init {
    this.reactContext = reactContext
  }

  override fun getName(): String {
    return "YztEsignModule"
  }


  @ReactMethod
  fun initialize(orgID: String, appID: String, hkeServiceType: String) {
    if (orgID.isEmpty() || appID.isEmpty()) {
      log("orgID或appID为空")
    }
    // PRODUCT is the fallback, and the comparison is exact and case-sensitive: "TEST" selects
    // TEST, but "test" or any unknown value selects PRODUCT.
    var serviceType: HKEServiceType = HKEServiceType.PRODUCT
    if ("TEST" == hkeServiceType) {
      serviceType = HKEServiceType.TEST
    } else if ("DEBUG" == hkeServiceType) {
      serviceType = HKEServiceType.DEBUG
    }
    HKEApi.initialize(reactContext, orgID, appID, serviceType, false)
  }

  @ReactMethod
  fun requestHKEServerRandom(props: ReadableMap, promise: Promise) {
    val userName: String? = props.getString("userName")
    val identityTypeCode: String? = props.getString("identityTypeCode")
    val identityNumber: String? = props.getString("identityNumber")
    val phoneNumber: String? = props.getString("phoneNumber")
    val deviceID: String? = props.getString("deviceID")
    val userInfo: String? = props.getString("userInfo")
    val encryptedKey: String? = props.getString("encryptedKey")
    val subscriberIdentity: String? = props.getString("subscriberIdentity")
    val type: Int = props.getInt("type")
    var userInfoJson: String? = null
    // Builds a nested JSON string from userInfo according to type. Type 0 gives
    // {"EnterpriseInfo":{"operator":userInfo}}, type 1 gives {"Individual":{"channel":userInfo}},
    // and any other type leaves it null.
    when (type) {
      0 -> {
        val enterpriseInfo = JSONObject().put("operator", userInfo)
        userInfoJson = JSONObject().put("EnterpriseInfo", enterpriseInfo).toString()
      }
      1 -> {
        val individual = JSONObject().put("channel", userInfo)
        userInfoJson = JSONObject().put("Individual", individual).toString()
      }
      else -> {
      }
    }
    // A null or empty userInfo discards any JSON built above, so the SDK overloads that take no
    // user info are chosen.
    if (TextUtils.isEmpty(userInfo)) {
      userInfoJson = null
    }
    val callback: RequestHKEServerRandomCallback = RequestHKEServerRandomCallback(promise)
    // Picks one of four SDK overloads, depending on whether user info JSON exists and whether the
    // encrypted variant applies. The encrypted variant needs both encryptedKey and
    // subscriberIdentity to be non-empty. For example, a key with an empty subscriberIdentity
    // falls through to the plain request.
    if (TextUtils.isEmpty(userInfoJson)) {
      if (!TextUtils.isEmpty(encryptedKey) && !TextUtils.isEmpty(subscriberIdentity)) {
        HKEApi.getInstance().requestHKEServerRandomWithEncryptedData(
          userName,
          identityTypeCode,
          identityNumber,
          phoneNumber,
          deviceID,
          encryptedKey,
          subscriberIdentity,
          callback
        )
      } else {
        HKEApi.getInstance().requestHKEServerRandom(
          userName,
          identityTypeCode,
          identityNumber,
          phoneNumber,
          deviceID,
          callback,
        )
      }
    } else {
      if (!TextUtils.isEmpty(encryptedKey) && !TextUtils.isEmpty(subscriberIdentity)) {
        HKEApi.getInstance().requestHKEServerRandomWithEncryptedData(
          userName,
          identityTypeCode,
          identityNumber,
          phoneNumber,
          deviceID,
          encryptedKey,
          subscriberIdentity,
          userInfoJson,
          callback
        )
      } else {
        HKEApi.getInstance().requestHKEServerRandom(
          userName,
          identityTypeCode,
          identityNumber,
          phoneNumber,
          deviceID,
          userInfoJson,
          callback,
        )
      }
    }
  }

  @ReactMethod
  fun authenticateWithServerSignature(serverRandomSignature: String, promise: Promise) {
    // This callback receives the module itself as well as the promise.
    HKEApi.getInstance().authenticateWithServerSignature(
      serverRandomSignature,
      AuthenticateWithServerSignatureCallback(
        promise,
        this
      )
    )

  }

  @ReactMethod
  fun downloadCertificate(promise: Promise) {
    HKEApi.getInstance().downloadCertificate(
      object : Callback<CFCACertificate> {
        override fun onResult(cert: CFCACertificate) {
          // Resolves with a one-element array that holds the decoded certificate map, not with the
          // bare map.
          val writableArray = Arguments.createArray()
          writableArray.pushMap(decodeCFCACertificate(cert))
          promise.resolve(writableArray)
        }

        override fun onError(e: HKEException?) {
          // The stack trace is printed only when an exception is present, and reject is called
          // either way.
          if (e != null) {
            e.printStackTrace()
          }
          promise.reject(e)
        }
      })
  }

  @ReactMethod
  fun signMessageWithBusinessMessage(
    businessText: String,
    businessTextSignature: String,
    promise: Promise
  ) {
    HKEApi.getInstance().signMessageWithBusinessMessage(
      businessText,
      businessTextSignature,
      SignMessageWithBusinessMessageCallback(promise)
    )
  }

  @ReactMethod
  fun getLog(promise: Promise) {
    // A null log is written as an empty string to logcat but is still resolved as null to
    // JavaScript.
    val log: String? = HKEApi.getInstance().hkeLog
    log(log.orEmpty())
    promise.resolve(log)
  }

  /**
   * Copies certificate fields into a bridge map. notBefore and notAfter become the string form of
   * their time property. The cert and keyUsage fields go through Utils helpers, and the raw
   * content becomes a native array beside its Base64 form.
   */
  fun decodeCFCACertificate(cert: CFCACertificate): WritableMap {
    val writableMap: WritableMap = Arguments.createMap()
    writableMap.putString("serialNumber", cert.serialNumber)
    writableMap.putString("issuerDN", cert.issuerDN)
    writableMap.putString("notBefore", cert.notBefore.time.toString())
    writableMap.putString("notAfter", cert.notAfter.time.toString())
    writableMap.putString("subjectDN", cert.subjectDN)
    writableMap.putString("subjectCN", cert.subjectCN)
    writableMap.putString("cert", Utils.getCert(cert.cert))
    writableMap.putString("keyUsage", Utils.getKeyUsage(cert.keyUsage))
    writableMap.putArray("content", Arguments.makeNativeArray(cert.content))
    writableMap.putString("contentBase64", cert.contentBase64)
    return writableMap
  }

  fun log(message: String) {
    // Every message, including the SDK log from getLog, goes to logcat at error level under this
    // fixed tag.
    Log.e("YztEsignModule", message)
  }

  @ReactMethod
  fun decryptSM2Envelope(
    data: String,
    message: String,
    orgSignature: String,
    promise: Promise
  ) {
    // The data argument is Base64-decoded with DEFAULT flags before the SDK call, so malformed
    // input makes Base64.decode throw before HKEApi is reached. The decrypted bytes are turned
    // into a UTF-8 string.
    HKEApi.getInstance()
      .decryptSM2Envelope(
        Base64.decode(data, Base64.DEFAULT),
        message,
        orgSignature,
        object : Callback<ByteArray> {
          override fun onResult(t: ByteArray) {
            promise.resolve(String(t))
          }

          override fun onError(error: HKEException) {
            promise.reject(error)
          }
        })
  }
}
