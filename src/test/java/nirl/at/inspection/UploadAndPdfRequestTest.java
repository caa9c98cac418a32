/*
 * Checks three network helpers against the local stub servers: PdfRequest hands the raw response
 * body to its listener, while HtmlToPdfSender and FileUploader must each call back exactly once,
 * first with the servers up and then with them stopped. Every callback appends to the shared
 * results list, which single() waits on and empties entry by entry. After each failing call, the
 * count of Volley dispatcher threads must equal the count taken after the successful one. Each
 * test that stops the servers starts them again in a finally block.
 */
package nirl.at.inspection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkDispatcher;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nirl.at.inspection.upload.FileUploader;
import nirl.at.inspection.util.ReportFileUtils;
import nirl.at.rlq.pdf.HtmlToPdfSender;
import nirl.at.rlq.pdf.PdfRequest;
import stubs.server.StubServers;

/** PdfRequest's body delivery, HtmlToPdfSender's single callback, FileUploader's callback, each with one request queue. */
@RunWith(RobolectricTestRunner.class)
public class UploadAndPdfRequestTest {

    private final List<Object[]> results = new ArrayList<>();

    /** Waits for the first result and gives late duplicates time to arrive. */
    private Object[] single() throws InterruptedException {
        // Fails with an AssertionError after about fifteen seconds if no callback has arrived.
        TestSupport.waitFor(() -> !results.isEmpty());
        // Ten rounds of 50 ms sleep, each followed by one idle pass of the main looper (the
        // condition true returns after the first pass), give a second, duplicate callback about
        // half a second to be run and recorded.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            TestSupport.waitFor(() -> true);
        }
        assertEquals(1, results.size());
        // Removing the entry leaves the list empty for the next call in the same test.
        return results.remove(0);
    }

    /** Volley's network dispatcher threads alive now: each request queue starts its own. */
    private static long dispatcherThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * Subclass that reaches Request's protected parseNetworkResponse and deliverResponse; 1 is
     * Volley's Request.Method.POST.
     */
    private static final class Probe extends PdfRequest {
        Probe(Response.Listener<byte[]> listener) {
            super(1, "https://api.html2pdfrocket.com/pdf", listener, null, new HashMap<>());
        }

        /**
         * Does the parse-then-deliver steps of Volley's dispatcher synchronously, with no queue or
         * network.
         */
        void receive(NetworkResponse response) {
            deliverResponse(parseNetworkResponse(response).result);
        }
    }

    @Test
    public void pdfRequestDeliversTheBody() {
        byte[] body = "%PDF-1.4 body".getBytes();
        List<byte[]> delivered = new ArrayList<>();
        // The one-argument NetworkResponse has status 200 and no headers.
        new Probe(delivered::add).receive(new NetworkResponse(body));
        assertArrayEquals(body, delivered.get(0));
    }

    @Test
    public void htmlToPdfSenderCallsBackOnce() throws Exception {
        StubServers.startAll();
        HtmlToPdfSender.requestPdf((file, ok) -> results.add(new Object[] {file, ok}), TestSupport.app(),
                "<p>Hallo</p>", "probe.pdf", "");
        Object[] success = single();
        assertEquals(true, success[1]);
        // The PDF must be written to the file ReportFileUtils gives for the requested name.
        assertEquals(ReportFileUtils.getReportFile(TestSupport.app(), "probe.pdf"), success[0]);
        assertTrue(new String(Files.readAllBytes(((File) success[0]).toPath())).startsWith("%PDF"));
        // Taken after the success as the baseline that the failing call must not raise.
        long dispatchers = dispatcherThreads();

        StubServers.stopAll();
        try {
            HtmlToPdfSender.requestPdf((file, ok) -> results.add(new Object[] {file, ok}), TestSupport.app(),
                    "<p>Hallo</p>", "probe2.pdf", "");
            Object[] error = single();
            // A failure gives a null file and false.
            assertNull(error[0]);
            assertEquals(false, error[1]);
            assertEquals(dispatchers, dispatcherThreads());
        } finally {
            StubServers.startAll();
        }
    }

    @Test
    public void fileUploaderCallsBackOnSuccessAndFailure() throws Exception {
        StubServers.startAll();
        File file = new File(TestSupport.app().getFilesDir(), "logo_probe.png");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        FileUploader.uploadFile(TestSupport.app(), (path, ok) -> results.add(new Object[] {path, ok}),
                file.getAbsolutePath(), "http://upload.example:8080/", "probe");
        assertArrayEquals(new Object[] {file.getAbsolutePath(), true}, single());
        // The upload server stores the bytes under a folder named by the last argument, keeping
        // the file name.
        assertArrayEquals(new byte[] {1, 2, 3},
                Files.readAllBytes(new File(StubServers.upload().storageDir(), "probe/logo_probe.png").toPath()));
        long dispatchers = dispatcherThreads();

        StubServers.stopAll();
        try {
            FileUploader.uploadFile(TestSupport.app(), (path, ok) -> results.add(new Object[] {path, ok}),
                    file.getAbsolutePath(), "http://upload.example:8080/", "probe");
            // Unlike HtmlToPdfSender, a failed upload still passes back the path, with false.
            assertArrayEquals(new Object[] {file.getAbsolutePath(), false}, single());
            assertEquals(dispatchers, dispatcherThreads());
        } finally {
            StubServers.startAll();
        }
    }
}
