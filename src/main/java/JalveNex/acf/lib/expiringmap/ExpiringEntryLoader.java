package JalveNex.acf.lib.expiringmap;

/**
 * This interface can be used to allow the expiring map to call a callback
 * method whenever an entry is not found. <p> By providing an
 * `ExpiringEntryLoader` to an `ExpiringMap` you will get a lazy loading map
 * that requests expiring data as needed (upon a call to `ExpiringMap#get()`).
 *
 * @param <K> key type used by the map
 * @param <V> value type used by the map
 * @see
 * JalveNex.acf.lib.expiringmap.EntryLoader
 */
public interface ExpiringEntryLoader<K, V> {

    /**
     * This method is called whenever a key could not be found during a call to
     * `ExpiringMap#get(Object)`
     *
     * @param key key that was requested
     * @return the value that will be inserted in the map &amp; returned by the
     * `get()` call
     */
    ExpiringValue<V> load(K key);
}
