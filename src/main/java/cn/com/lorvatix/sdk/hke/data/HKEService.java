package cn.com.lorvatix.sdk.hke.data;

/**
 * A signing-service entry; setHkeServices hands the list to native code as given.
 */
public class HKEService {
}
