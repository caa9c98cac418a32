/*
 * Tests how a saved inspection report becomes output: the HTML from ReportBuilder and the PDF file
 * name from ReportFileUtils. Each test builds its data through newReport and the checklist model
 * classes (elements, question classes, questions, answers), then renders and checks the text. The
 * first test covers HTML escaping, unit suffixes, an element marked not accessible, photo and
 * signature links. The second checks that copies of one element get separate numbered headings,
 * both in the HTML and in the ReportActivity overview. The third checks the file name built from
 * facility name and inspection date.
 */
package nirl.at.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nirl.at.inspection.upload.FileUploader;
import nirl.at.inspection.util.ReportFileUtils;
import nirl.at.rlq.db.Anlage;
import nirl.at.rlq.db.Antwort;
import nirl.at.rlq.db.AntwortOption;
import nirl.at.rlq.db.Element;
import nirl.at.rlq.db.ElementAttributes;
import nirl.at.rlq.db.Frage;
import nirl.at.rlq.db.Fragenklasse;
import nirl.at.rlq.db.Pruefbericht;
import nirl.at.rlq.db.Pruefer;
import nirl.at.rlq.db.UserPhoto;

/** The rules the generated report rests on: ReportBuilder's HTML and the report's file name. */
@RunWith(RobolectricTestRunner.class)
public class ReportBuilderTest {

    /**
     * Creates a combined-type facility and a saved inspector, then saves a report that links them.
     * The returned report has an id, which ReportBuilder and ReportFileUtils need.
     */
    private static Pruefbericht newReport(String facility) {
        long id = Anlage.createAnlage(facility, Anlage.AnlageTyp.KOMBI, "Betreiber", "Gasse 1", "Wien");
        Pruefer pruefer = new Pruefer("Max Muster");
        pruefer.save();
        Pruefbericht report = new Pruefbericht(pruefer, Anlage.findById(Anlage.class, id));
        report.save();
        return report;
    }

    @Test
    public void htmlEscapesAndShowsUnitsNoticePhotosAndSignature() {
        Pruefbericht report = newReport("Halle <3> & Co");
        Frage unitQuestion = null;
        // Keeps the question of the last answer option whose unit is M3H. If no seeded option has
        // that unit, unitQuestion stays null and the next line throws.
        for (AntwortOption o : AntwortOption.listAll(AntwortOption.class)) {
            if (o.getEinheit() == AntwortOption.Einheit.M3H) unitQuestion = o.getFrage();
        }
        Fragenklasse unitClass = unitQuestion.getFragenklasse();
        Element open = unitClass.getElement();
        // Copy 0 of 1 of the element that owns the unit question is answered with "1500", so the
        // HTML is expected to read "1500 m³/h".
        Antwort a = unitQuestion.addAntwort(report, open, 0, 1, unitClass);
        a.setText("1500");
        a.save();
        Element closed = null;
        // closed becomes the first element in listAll order that differs from open.
        for (Element e : Element.listAll(Element.class)) {
            if (!e.equals(open) && closed == null) closed = e;
        }
        // Only the first question class of that element gets answers. Its title must still be
        // missing from the HTML, because the element is marked inaccessible.
        Fragenklasse closedClass = Fragenklasse.find(Fragenklasse.class, "element = ?", closed.getId() + "").get(0);
        for (Frage f : Frage.find(Frage.class, "fragenklasse = ?", closedClass.getId() + "")) {
            f.addAntwort(report, closed, 0, 1, closedClass);
        }
        // Setting copy 0 of the closed element as not accessible should print the not-accessible
        // label exactly once.
        ElementAttributes attributes = ElementAttributes.findOrCreate(report, closed, 0);
        attributes.setAccessible(false);
        attributes.save();
        // With one photo on the open element, the HTML is expected to hold exactly one "width:32%"
        // cell.
        new UserPhoto("/bilder/foto_1.jpg", report, open, 0, unitClass).save();
        report.setSignatureImagePath("/bilder/unterschrift.png");
        report.save();

        String html = new nirl.at.rlq.report.ReportBuilder(TestSupport.app(), report.getId()).toHtml();
        assertTrue(html.contains("Halle &lt;3&gt; &amp; Co"));
        assertFalse(html.contains("Halle <3>"));
        assertTrue(html.contains("1500 m\u00B3/h"));
        assertEquals(1, StringUtils.countMatches(html, TestSupport.app().getString(R.string.lbl_element_not_accessible)));
        assertFalse(html.contains(closedClass.getTitel()));
        assertEquals(1, StringUtils.countMatches(html, "width:32%"));
        // The download URL is built from the bare file name, not the local path
        // "/bilder/foto_1.jpg".
        assertTrue(html.contains(FileUploader.buildDownloadUrl("foto_1.jpg")));
        String signatureUrl = FileUploader.buildDownloadUrl("unterschrift.png");
        // The signature path is set but not yet marked uploaded, so its URL must not appear. After
        // setSignatureUploaded(true) the rebuilt HTML contains it.
        assertFalse(html.contains(signatureUrl));

        report.setSignatureUploaded(true);
        report.save();
        html = new nirl.at.rlq.report.ReportBuilder(TestSupport.app(), report.getId()).toHtml();
        assertTrue(html.contains(signatureUrl));
    }

    /** An element with copies answered in one question class: each copy has the class's heading. */
    @Test
    public void eachCopyHasItsClassHeadingInReportAndOverview() {
        Pruefbericht report = newReport("Halle 4");
        Element e = Element.findByBezeichnung(Element.BEZEICHNUNG.ALLGEMEIN);
        Fragenklasse fk = Fragenklasse.find(Fragenklasse.class, "element = ?", "" + e.getId()).get(0);
        Frage frage = Frage.find(Frage.class, "fragenklasse = ?", "" + fk.getId()).get(0);
        // Two answers to the same question, copy 0 and copy 1 of 2. The heading numbers expected
        // are 1.1 and 2.1, one heading per copy.
        frage.addAntwort(report, e, 0, 2, fk);
        frage.addAntwort(report, e, 1, 2, fk);

        String html = new nirl.at.rlq.report.ReportBuilder(TestSupport.app(), report.getId()).toHtml();
        assertTrue(html.contains("<b>1.1 " + fk.getTitel()) && html.contains("<b>2.1 " + fk.getTitel()));
        ReportActivity overview = Robolectric.buildActivity(ReportActivity_.class,
                new Intent(TestSupport.app(), ReportActivity_.class).putExtra("reportId", report.getId())).setup().get();
        // Polls until the overview list has an adapter before its rows are read.
        TestSupport.waitFor(() -> overview.listView.getAdapter() != null);
        String rows = ReportOverviewTest.rows(overview);
        assertTrue(rows, rows.contains("\n1.1 " + fk.getTitel()) && rows.contains("\n2.1 " + fk.getTitel()));
    }

    @Test
    public void reportFileNameKeepsWordCharactersOfNameAndDate() {
        Pruefbericht report = newReport("Halle 3. OG & Keller");
        // 5 March 2024 (Calendar.MARCH is the zero-based month) becomes "05032024". The name
        // "Halle 3. OG & Keller" keeps only word characters, giving "Halle3OGKeller".
        report.setPruefDatum(new GregorianCalendar(2024, Calendar.MARCH, 5).getTime());
        assertEquals("Ueberpruefung_RLT_Halle3OGKeller_05032024_" + report.getId() + ".pdf",
                ReportFileUtils.buildReportFileName(report));
    }
}
