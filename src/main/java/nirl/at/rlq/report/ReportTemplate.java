/*
 * Declares a report's two HTML outputs: main document and page header.
 */
package nirl.at.rlq.report;

public interface ReportTemplate {
    String toHtml();
    String getHeaderHtml();
}
