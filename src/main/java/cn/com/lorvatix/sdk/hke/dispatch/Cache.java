package cn.com.lorvatix.sdk.hke.dispatch;

/**
 * Abstract interface for a cache; implemented by {@link MemoryCache}.
 */
public interface Cache {
}
