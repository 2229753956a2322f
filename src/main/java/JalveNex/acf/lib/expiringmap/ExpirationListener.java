package JalveNex.acf.lib.expiringmap;

/**
 * This listener can be used to react to expiration of values in a map.
 *
 * @param <K> key type used by the map
 * @param <V> value type used by the map
 */
public interface ExpirationListener<K, V> {

    /**
     * This is the callback used to notify of an expiration event.
     *
     * @param key   key that was expired
     * @param value value that was expired
     */
    void expired(K key, V value);
}
