package JalveNex.acf.lib.expiringmap;

/**
 * This interface can be used to allow the expiring map to call a callback
 * method whenever an entry is not found. The returned value is inserted into
 * the map and then returned via `ExpiringMap#get(Object)`. <p> By providing an
 * `EntryLoader` to an `ExpiringMap` you will get a lazy loading map that
 * requests data as needed. This is particular great in cases where you want the
 * map to automatically update itself.</p>
 *
 * @param <K> key type used by the map
 * @param <V> value type used by the map
 */
public interface EntryLoader<K, V> {

    /**
     * This method is called whenever a key could not be found during a call to
     * `ExpiringMap#get(Object)`
     *
     * @param key key that was requested
     * @return the value that will be inserted in the map &amp; returned by the
     * `get()` call
     */
    V load(K key);
}
