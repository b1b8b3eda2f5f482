package cn.com.lorvatix.sdk.hke;

/**
 * Which signing service to use. The ordinal is what native code receives, so the order is fixed.
 */
public enum HKEServiceType {
    PRODUCT,
    TEST,
    DEBUG
}
