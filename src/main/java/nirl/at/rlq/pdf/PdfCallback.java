/*
 * Receives the PDF file written by HtmlToPdfSender and whether writing succeeded.
 */
package nirl.at.rlq.pdf;

import java.io.File;

public interface PdfCallback {
    void onPdfResult(File pdfFile, boolean success);
}
