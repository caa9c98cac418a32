// Stand-in for the HTML-to-PDF service https://api.html2pdfrocket.com/pdf: a plain renderer that
// writes the text of the posted HTML into a PDF with PDFBox (no layout, images or styles).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PdfServiceServer {
    public static final int PORT = 443;
    private static final float FONT_SIZE = 11f;
    private static final float LEADING = 14f;
    private static final Pattern ENTITY =
            Pattern.compile("&(#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}|amp|lt|gt|quot|apos|nbsp);");

    private HttpsServer server;
    private ExecutorService pool;

    /** Key store from the system property stubs.keystore (default target/stubs/pdf-service.jks), password changeit. */
    public void start(int port) throws IOException, GeneralSecurityException {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance(
                new File(System.getProperty("stubs.keystore", "target/stubs/pdf-service.jks")), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = UploadServer.serve(server, this::handle);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestURI().getPath().equals("/pdf") || !ex.getRequestMethod().equals("POST")) {
                UploadServer.send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = UploadServer.parseForm(
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Only value and the margins are read; no apikey is checked, while the public service
            // requires one with every request.
            String value = form.get("value");
            if (value == null || value.trim().isEmpty()) {
                UploadServer.send(ex, 400, "text/plain", "Parameter 'value' (the HTML) is missing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] pdf = render(htmlToText(value), margin(form, "MarginTop"), margin(form, "MarginBottom"),
                    margin(form, "MarginLeft"), margin(form, "MarginRight"));
            UploadServer.send(ex, 200, "application/pdf", pdf);
        } catch (IllegalArgumentException e) {
            UploadServer.send(ex, 400, "text/plain", "Bad encoding".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Margin in millimetres (default 20), as points. */
    private static float margin(Map<String, String> form, String key) {
        try {
            return Float.parseFloat(form.getOrDefault(key, "20")) * 72f / 25.4f;
        } catch (NumberFormatException e) {
            return 20 * 72f / 25.4f;
        }
    }

    static String htmlToText(String html) {
        String s = html.replaceAll("(?is)<head\\b.*?</head>|<script\\b.*?</script>|<style\\b.*?</style>|<!--.*?-->", " ")
                .replaceAll("\\s+", " ")
                .replaceAll("(?i)<br\\s*/?>|</(p|div|tr|h[1-6]|li|table)\\s*>", "\n")
                .replaceAll("(?i)</t[dh]\\s*>", " ")
                .replaceAll("<[^>]*>", "");
        Matcher m = ENTITY.matcher(s);
        StringBuilder decoded = new StringBuilder();
        while (m.find()) {
            String e = m.group(1);
            String r;
            switch (e) {
                case "amp": r = "&"; break;
                case "lt": r = "<"; break;
                case "gt": r = ">"; break;
                case "quot": r = "\""; break;
                case "apos": r = "'"; break;
                case "nbsp": r = " "; break;
                default:
                    int cp = e.charAt(1) == 'x' || e.charAt(1) == 'X'
                            ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1));
                    r = Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : "";
            }
            m.appendReplacement(decoded, Matcher.quoteReplacement(r));
        }
        m.appendTail(decoded);
        StringBuilder text = new StringBuilder();
        for (String line : decoded.toString().split("\n")) {
            text.append(line.replaceAll("[\\s\\u00A0]+", " ").trim()).append('\n');
        }
        return text.toString().replaceAll("\n{3,}", "\n\n").trim();
    }

    static byte[] render(String text, float top, float bottom, float left, float right) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDRectangle a4 = PDRectangle.A4;
            float width = a4.getWidth() - left - right;
            List<String> lines = new ArrayList<>();
            for (String paragraph : text.split("\n")) {
                wrap(encodable(paragraph, font), font, width, lines);
            }
            int perPage = Math.max(1, (int) ((a4.getHeight() - top - bottom) / LEADING));
            for (int first = 0; first == 0 || first < lines.size(); first += perPage) {
                PDPage page = new PDPage(a4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(font, FONT_SIZE);
                    cs.setLeading(LEADING);
                    cs.newLineAtOffset(left, a4.getHeight() - top - FONT_SIZE);
                    for (String line : lines.subList(first, Math.min(lines.size(), first + perPage))) {
                        cs.showText(line);
                        cs.newLine();
                    }
                    cs.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** NFC, then only the characters Helvetica with WinAnsiEncoding can show. */
    private static String encodable(String s, PDType1Font font) {
        StringBuilder b = new StringBuilder();
        // Characters outside WinAnsiEncoding, such as most non-Latin scripts, are dropped from the
        // PDF here, whereas the public service's HTML renderer shows them.
        Normalizer.normalize(s, Normalizer.Form.NFC).codePoints().forEach(cp -> {
            String c = new String(Character.toChars(cp));
            try {
                font.encode(c);
                b.append(c);
            } catch (IllegalArgumentException | IOException e) {
                // not in WinAnsiEncoding: dropped
            }
        });
        return b.toString();
    }

    /** Breaks a paragraph into lines that fit the width; a word longer than a line is cut. */
    private static void wrap(String paragraph, PDType1Font font, float width, List<String> out) throws IOException {
        String line = "";
        for (String word : paragraph.split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && width(next, font) > width) {
                out.add(line);
                next = word;
            }
            while (next.length() > 1 && width(next, font) > width) {
                int n = next.length() - 1;
                while (n > 1 && width(next.substring(0, n), font) > width) n--;
                out.add(next.substring(0, n));
                next = next.substring(n);
            }
            line = next;
        }
        out.add(line);
    }

    private static float width(String s, PDType1Font font) throws IOException {
        return font.getStringWidth(s) / 1000f * FONT_SIZE;
    }
}
