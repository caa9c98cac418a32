package nirl.at.inspection.upload;

/**
 * Called once per upload, on the main thread; filePath is the local path that was passed in.
 */
public interface UploadCallback {
    /**
     * success is true for any non-error server answer; the body is not inspected.
     */
    void onUploadFinished(String filePath, boolean success);
}
