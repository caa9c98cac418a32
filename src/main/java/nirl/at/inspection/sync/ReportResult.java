package nirl.at.inspection.sync;

/**
 * What the server answered to a sent report: on success the response body ("reportId=N"), on
 * failure the error text, or null when there is none.
 */
public class ReportResult {
    private final String body;

    /**
     * body may be null; getBody returns it unchanged.
     */
    public ReportResult(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
