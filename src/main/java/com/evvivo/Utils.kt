package com.evvivo

import cn.com.lorvatix.sdk.hke.util.Constants

/**
 * Names sent to JavaScript for a certificate's kind and key usage: the constants' own names.
 */
object Utils {
  fun getCert(cert: Constants.CERT?): String? {
    return cert?.name
  }

  fun getKeyUsage(keyUsage: Constants.KEY_USAGE?): String? {
    return keyUsage?.name
  }
}
