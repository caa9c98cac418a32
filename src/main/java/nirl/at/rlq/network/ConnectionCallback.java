package nirl.at.rlq.network;

/**
 * Result of a reachability check, delivered on the main thread.
 */
public interface ConnectionCallback {
    /**
     * false covers timeouts, exceptions and any status outside 200 to 399.
     */
    void onResult(boolean success);
}
