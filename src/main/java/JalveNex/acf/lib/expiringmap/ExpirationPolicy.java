package JalveNex.acf.lib.expiringmap;

/**
 * These are the available policies for expiration.
 */
public enum ExpirationPolicy {

    /**
     * This mode will reset the expiration whenever the value is accessed via a
     * get call.
     */
    ACCESSED,

    /**
     * This mode measures the expiration from when the value was created.
     */
    CREATED
}
