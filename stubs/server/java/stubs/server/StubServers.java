// Starts and stops the stand-ins for the servers the app talks to: upload/download and report
// metadata (UploadServer, port 8080), the HTML-to-PDF service (PdfServiceServer, HTTPS 443) and the
// linked web pages (WebPagesServer, port 8081). Host names reach them through -Djdk.net.hosts.file.
package stubs.server;

public class StubServers {
    private static UploadServer upload;
    private static PdfServiceServer pdf;
    private static WebPagesServer pages;

    /** Starts all three unless running; returns when they listen. */
    public static synchronized void startAll() {
        if (upload != null) return;
        UploadServer u;
        try {
            u = new UploadServer();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Could not create the storage directory", e);
        }
        PdfServiceServer p = new PdfServiceServer();
        WebPagesServer w = new WebPagesServer();
        try {
            u.start(UploadServer.PORT);
            p.start(PdfServiceServer.PORT);
            w.start(WebPagesServer.PORT);
        } catch (Exception e) {
            // free the ports of those that did start
            for (Runnable stop : new Runnable[] {u::stop, p::stop, w::stop}) {
                try {
                    stop.run();
                } catch (RuntimeException ignored) {
                }
            }
            throw new IllegalStateException("Could not start the stub servers", e);
        }
        upload = u;
        pdf = p;
        pages = w;
    }

    public static synchronized void stopAll() {
        if (upload == null) return;
        upload.stop();
        pdf.stop();
        pages.stop();
        upload = null;
        pdf = null;
        pages = null;
    }

    /** The running upload server (its storageDir() and reports()), or null when stopped. */
    public static synchronized UploadServer upload() {
        return upload;
    }

    public static void main(String[] args) throws InterruptedException {
        startAll();
        System.out.println("Upload/download and report metadata: http://upload.example:8080/ and http://reports.example:8080/"
                + " (storage " + upload.storageDir().getAbsolutePath() + ")");
        System.out.println("PDF service: https://api.html2pdfrocket.com/pdf");
        System.out.println("Web pages: http://pages.example:8081/nutzungsbedingungen.html, about.html, anleitung.html,"
                + " kontakt.html, firma.html");
        Thread.currentThread().join();
    }
}
