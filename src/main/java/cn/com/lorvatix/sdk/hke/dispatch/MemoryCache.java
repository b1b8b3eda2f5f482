/*
 * Holds string values in a HashMap keyed by string, each stamped with a time so
 * CacheEntry.isExpired can age it out.
 */
package cn.com.lorvatix.sdk.hke.dispatch;

import android.os.SystemClock;

import java.util.HashMap;

public final class MemoryCache implements Cache {

    public final HashMap<String, CacheEntry> entries = new HashMap<>();

    public static final class CacheEntry {
        public final String value;
        public final long timestamp;

        // An entry expires ten minutes after its timestamp.
        public static boolean isExpired(CacheEntry entry) {
            final long maxAge = 10L * 60L * 1000L;
            // The timestamp must come from SystemClock.uptimeMillis; for timestamp 5000 the entry
            // is expired once uptime passes 605000.
            return SystemClock.uptimeMillis() > entry.timestamp + maxAge;
        }

        public CacheEntry(String value, long timestamp) {
            this.value = value;
            this.timestamp = timestamp;
        }
    }
}
