package nirl.at.inspection.sync;

/**
 * Called once per sent report, on the main thread.
 */
public interface ReportCallback {
    /**
     * result holds the answer body on success and the error text, which may be null, on failure.
     */
    void onReport(boolean success, ReportResult result);
}
