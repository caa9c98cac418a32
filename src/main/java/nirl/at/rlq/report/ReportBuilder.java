/*
 * Renders one inspection report as HTML text from the report record, its answers and the current
 * profile, which the constructor loads; photos, answer options and element attributes are queried
 * while rendering. toHtml joins doctype, head and a body made of a cover section, the answer
 * sections grouped by element and question class, and a closing section with plant data and
 * signature, split by page breaks. getHeaderHtml returns a separate small document for the
 * repeated page header, whose page-number spans are filled by an inline script. Record text is
 * mostly passed through esc for HTML encoding, and images are referenced by download URLs built
 * from file names.
 */
package nirl.at.rlq.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.orm.SugarRecord;

import java.io.File;
import java.util.List;

import nirl.at.inspection.R;
import nirl.at.inspection.upload.FileUploader;
import nirl.at.inspection.util.ReportFileUtils;
import nirl.at.rlq.db.Antwort;
import nirl.at.rlq.db.AntwortOption;
import nirl.at.rlq.db.Element;
import nirl.at.rlq.db.ElementAttributes;
import nirl.at.rlq.db.Fragenklasse;
import nirl.at.rlq.db.Profile;
import nirl.at.rlq.db.Pruefbericht;
import nirl.at.rlq.db.UserPhoto;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements both ReportTemplate methods; every other method is a private helper that returns an
 * HTML fragment.
 */
public class ReportBuilder implements ReportTemplate {

    private final Pruefbericht pruefbericht;
    /**
     * Answers of the report in the order the query returns them; answersHtml opens headers and
     * headings by comparing each answer with the previous one, so this order decides the section
     * layout.
     */
    private final List<Antwort> answers;
    private final Profile profile;
    /**
     * Static, so it is shared by all instances and overwritten by each constructor; the value
     * "blue" applies only before the first construction. Used as the color of question-class
     * headings.
     */
    private static String accentColor = "blue";
    private Context context;

    /**
     * The report, its answers and the profile are read once here and kept in final fields for all
     * later rendering calls.
     */
    public ReportBuilder(Context context, Long pruefberichtId) {
        this.context = context;
        pruefbericht = Pruefbericht.findById(Pruefbericht.class, pruefberichtId);
        // Sugar ORM takes placeholder arguments as strings, hence the id is concatenated with an
        // empty string.
        answers = Antwort.find(Antwort.class, "pruefbericht = ?", pruefberichtId + "");
        profile = Profile.getCurrentProfile();
        // getColor returns an ARGB int; masking with 0xFFFFFF drops the alpha byte and %06X
        // zero-pads to six hex digits, e.g. 0xFF00A0B0 becomes "#00A0B0".
        accentColor = String.format("#%06X", ContextCompat.getColor(context, R.color.ci_violet_0) & 0xFFFFFF);
    }

    /**
     * Alternates the background per answer row: even indexes get the lighter gray, odd the darker;
     * answersHtml resets the index to 0 for each question class, so every group starts light.
     */
    private String rowColor(int i) {
        if (i % 2 == 0) {
            return "#DDDDDD";
        }
        return "#BBBBBB";
    }

    /**
     * String.valueOf turns null into the text "null" before encoding, and objects such as a
     * question are rendered through their toString.
     */
    private static String esc(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Chooses the displayed answer: the selected option's text if present and non-empty, otherwise
     * the free text followed by the unit label of the first option stored for the same question,
     * e.g. text "12" with a unit labelled "m" gives "12 m".
     */
    private String answerText(Antwort antwort) {
        AntwortOption antwortOption = antwort.getAntwortOption();
        if (antwortOption != null && StringUtils.isNotEmpty(antwortOption.getText())) {
            return antwortOption.getText();
        }
        // defaultString makes a null free text empty, so a missing value with a unit yields just a
        // space and the label.
        String antwortTxt = StringUtils.defaultString(antwort.getText());
        // Runs one query per answer that reaches this branch.
        List<AntwortOption> ao = AntwortOption.find(
                AntwortOption.class,
                "frage = ?", antwort.getFrage().getId() + "");
        if (ao.size() > 0) {
            return antwortTxt + " " + ao.get(0).getEinheit().label;
        }
        return antwortTxt;
    }

    /**
     * One two-column table per answer, question on the left and answer on the right; i only picks
     * the row background.
     */
    private String answerRow(Antwort answer, int i) {
        return
                "   <table width=\"100%\" border=\"0\" bgcolor=\"" + rowColor(i) + "\" > " +
                        "  <tr>" +
                        "   <!-- Neue Frage -->\n" +
                        "       <td width=\"50%\">\n" +
                        "           " + esc(answer.getFrage()) + "\n" +
                        "       </td>\n" +
                        "       <td width=\"50%\">" +
                        "   <!-- Neue Antwort -->\n" +
                        "           " + esc(answerText(answer)) + "\n" +
                        "       </td>\n" +
                        "   </tr>\n" +
                        "   </table>\n";
    }

    /**
     * Appended after each element title; it returns an empty string, so the header consists of the
     * two line breaks and the centered title only.
     */
    private String elementDetails(Element element) {
        return "";
    }

    /**
     * lfdNrElement is the running header number; the occurrence suffix is shown only when the
     * element occurs more than once, e.g. arguments 4, 3, 2 give "4. <name> 2/3".
     */
    private String elementHeader(Element element, int lfdNrElement, int anzahlNrElement, int lfdNr) {
        String nrAnzahl = "";
        if (anzahlNrElement > 1) {
            nrAnzahl = " " + String.valueOf(lfdNr) + "/" +
                    String.valueOf(anzahlNrElement);
        }
        return "   <br>" +
                "   <br>" +
                "   <div align=center>\n" +
                "       <b>" + String.valueOf(lfdNrElement) +
                ". " + esc(element.getBezeichnung()) + nrAnzahl + "</b>\n" +
                "   </div>\n" +
                elementDetails(element);
    }

    /**
     * Emits the numbered question-class heading in the accent color and then every photo stored
     * for the same report, element, occurrence and question class.
     */
    private String questionClassSection(Element element, int elementLfdNr, Fragenklasse fragenklasse, String lfdNrText) {
        StringBuilder sb = new StringBuilder();
        // lfdNrText consists of digits and a dot built by answersHtml, so only the title is
        // encoded.
        sb.append("   <div align=left>\n" +
                "       <font color=\"" + accentColor + "\">" +
                "<b>" + lfdNrText + " " + esc(fragenklasse.getTitel()) +
                "</b></font>\n" +
                "   </div>\n");
        // The four arguments must stay in the order of the placeholders in the where clause below.
        String argv[] = new String[4];
        argv[0] = pruefbericht.getId() + "";
        argv[1] = element.getId() + "";
        argv[2] = elementLfdNr + "";
        argv[3] = fragenklasse.getId() + "";

        List<UserPhoto> photos =
                SugarRecord.find(UserPhoto.class,
                        "pruefbericht = ? AND element = ? " +
                                "AND element_lfd_nr = ? AND fragenklasse = ?"
                        , argv);
        // The photo block is left out entirely when no photos match, so no empty div is emitted.
        if (photos.size() > 0) {
            sb.append("   <div align=left>\n");
            for (UserPhoto up : photos) {
                // Width 32% fits three images per line; %% escapes the percent sign for
                // String.format. Only the file name of the local path goes into the download URL.
                sb.append(String.format("        <img src='%s' style=\"width:32%%\"/>",
                        FileUploader.buildDownloadUrl(new File(up.getPath()).getName())));
            }
            sb.append("   </div>\n");
        }
        return sb.toString();
    }

    /**
     * The cover passes false and shows only the inspector text; the closing page passes true and
     * adds a signature cell above it.
     */
    private String signatureTable(boolean showSignatureImage) {
        String imgCol = "";
        if (showSignatureImage) {
            // The uploaded image is used only when a path exists and the upload flag is set;
            // otherwise a top-bordered empty div gives a line to sign on.
            if (StringUtils.isNotEmpty(pruefbericht.getSignatureImagePath())
                    && pruefbericht.isSignatureUploaded()) {
                imgCol = "           <div style=\"border:none !important\">" +
                        "               <img src='" +
                        FileUploader.buildDownloadUrl(
                                new File(pruefbericht.getSignatureImagePath()).getName()) +
                        "' style=\"border-style: none\"/><br> " +
                        "           </div>";
            } else {
                imgCol += "           <div style=\"border-top:thin solid #000000\"> " +
                        "          </div>";
            }
        }

        // Null profile or report fields appear as the text "null", since esc converts through
        // String.valueOf.
        String infoCol = "      <b>Durchgeführt am "
                + esc(pruefbericht.getPruefDatumFormatted()) + " von:</b><br>\n" +
                "      " + esc(pruefbericht.getPruefer()) + "<br>\n" +
                "      " + esc(profile.getCompanyName()) + "<br>\n" +
                "      " + esc(profile.getStreet()) + "<br>\n" +
                "      " + esc(profile.getTown()) + "<br>\n" +
                "      " + "Firmenbuchnr.: " + esc(profile.getFn()) + "<br>\n" +
                "      " + "UID: " + esc(profile.getUid()) + "<br>\n" +
                "      " + esc(profile.getEmail()) + "<br>\n";

        // Two-row table: the image cell spans both rows on the right, and the info cell below
        // spans two columns.
        return "<table>  \n" +
                "  <tr>\n" +
                "    <td></td>\n" +
                "    <td rowspan=2>\n" +
                "       " + imgCol + "\n" +
                "    </td>\n" +
                "  </tr>  \n" +
                "  <tr>\n" +
                "    <td colspan=2>\n" +
                "       " + infoCol + "\n" +
                "    </td>\n" +
                "  </tr>  \n" +
                "</table>";
    }

    /**
     * Order matters: headerSection ends with a page break so the answers start on a new page, and
     * footerSection begins with one so the signature page stands alone.
     */
    private String buildBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("<body style=\"margin:0px;padding:0px\">\n");
        sb.append(headerSection());
        sb.append(answersHtml());
        sb.append(footerSection());
        sb.append("</body>\n");
        return sb.toString();
    }

    /**
     * Assumes the answers are ordered by element, then occurrence, then question class. A new
     * header starts when the element changes or its occurrence number rises. A question-class
     * heading starts whenever the class differs from the previous answer's, and at the first
     * answer of each header.
     */
    private String answersHtml() {
        StringBuilder sb = new StringBuilder();
        Element lastElement = null;
        int lastElementLfdNr = 0;
        int elementCount = 0;
        int elementQuestionCount = 0;
        Fragenklasse lastFragenklasse = null;
        int answerRow = 0;
        ElementAttributes elementAttributes = null;
        for (Antwort a : answers) {
            Element elem = a.getElement();
            // equals with a null lastElement is false, so the first answer always opens a header;
            // a same-element answer with an equal or lower occurrence number stays under the
            // current header.
            if (!elem.equals(lastElement)
                    || a.getElementLfdNr() > lastElementLfdNr) {
                elementCount++;
                // Occurrence numbers are zero-based, so one is added for the x/y suffix.
                sb.append(elementHeader(elem, elementCount, a.getElementAnzahl(), a.getElementLfdNr() + 1));
                // Attributes are looked up, or created, per element occurrence and decide below
                // whether answers are printed or replaced by a not-accessible note.
                elementAttributes = ElementAttributes.findOrCreate(pruefbericht, elem, a.getElementLfdNr());
                // Resetting to 0 forces a question-class heading for the first answer under this
                // header even if its class equals the previous one.
                elementQuestionCount = 0;
            }
            Fragenklasse fragenklasse = a.getFragenklasse();
            if (!fragenklasse.equals(lastFragenklasse) || elementQuestionCount == 0) {
                elementQuestionCount++;
                // E.g. the third header's second question class gets "3.2".
                String elementQuestionCountText = elementCount + "." + elementQuestionCount;
                if (elementAttributes != null) {
                    if (elementAttributes.isAccessible()) {
                        sb.append(questionClassSection(elem, a.getElementLfdNr(), fragenklasse, elementQuestionCountText));
                    }
                }

                // The class counter and row index advance even for inaccessible elements, so
                // numbering stays the same whether or not sections are printed.
                answerRow = 0;
            }
            if (elementAttributes != null) {
                if (elementAttributes.isAccessible()) {
                    sb.append(answerRow(a, answerRow));
                }
            }
            if (elementAttributes != null) {
                if (!elementAttributes.isAccessible()) {
                    // Only the first answer after a header has class count 1 and row 0, so the
                    // note appears once per inaccessible element occurrence.
                    if (elementQuestionCount == 1 && answerRow == 0) {
                        sb.append("<br>" + context.getString(R.string.lbl_element_not_accessible) + "<br>");
                    }
                }
            }
            lastElement = elem;
            lastElementLfdNr = a.getElementLfdNr();
            lastFragenklasse = fragenklasse;
            // Incremented after every answer so consecutive rows alternate colors.
            answerRow++;
        }
        return sb.toString();
    }

    /**
     * The CSS rule asks the print renderer to start a new page after this empty paragraph.
     */
    private String pageBreak() {
        return "   <p style=\"page-break-after:always;\"></p>\n";
    }

    /**
     * Cover page: logo, title, inspector block without signature, plant description, date and
     * notes, ending with a page break.
     */
    private String headerSection() {
        StringBuilder sb = new StringBuilder();
        String logoFilename;
        // Default width kept for the fallback logo; the drawn height is always 256.
        int logoWidth = 256;

        if (ReportFileUtils.fileExists(profile.getLogoFilenameLocal())) {
            String logoFileNameLocal = profile.getLogoFilenameLocal();
            // Only the file name is placed into the download URL.
            logoFilename = new File(logoFileNameLocal).getName();

            // Scale the logo width so that its height is 256 px
            Bitmap logoBitmap = BitmapFactory.decodeFile(logoFileNameLocal);
            // E.g. a 1000 x 500 logo gives 1000 * (256 / 500) = 512 px width.
            logoWidth = (int) (logoBitmap.getWidth() *
                    (((double) logoWidth) / (double) logoBitmap.getHeight()));
        } else {
            // Fallback when no local logo file exists; its width stays 256.
            logoFilename = "../public/logo_claim.png";
        }

        sb.append("   <br/>" +
                "<br/>" +
                "   <div align=\"center\">\n" +
                "      <img src=\"http://reports.example:8080//filedownload?filename=" +
                logoFilename + "&password=PASSWORD_PLACEHOLDER\" width=\"" + logoWidth + "\" height=\"" + 256 + "\"/>\n" +
                "      <br/>\n" +
                "      <h1>Protokoll zur RLT-AnlagenPRÜFUNG</h1>\n" +
                "   </div>\n");

        // false: the cover shows the inspector's data without a signature image or signature line.
        sb.append("   <br/>\n" +
                "   <br/>\n" +
                "   <br/>\n" +
                "   <div>\n" + signatureTable(false) + "   </div>\n");
        sb.append("   <br/>\n   <br/>\n");
        sb.append(plantDescription());
        // The terms link, app name and operator link come from string resources; the closing
        // pageBreak makes the answers begin on a new page.
        sb.append("   <br/>\n" +
                "   <br/>\n" +
                "   <div align=\"right\">\n" +
                "      " + pruefbericht.getPruefDatumFormatted() + "<br>\n" +
                "   </div>\n" +
                "   <br/>\n" +
                "   <br/>\n" +
                "   <b>Hinweis</b><br><br>\n" +
                "   Prüfbericht nur gültig mit Namhaftmachung und Unterschrift des Prüfers, vollsta\u0308ndigen Unternehmens- / Gewerbedaten des Prüfers, kompletter und genauer Bezeichnung des Anlagenabschnittes / der RLT-Anlage.\n" +
                "<br>\n   <br>\n" +
                "   Prüfbericht nur mit vollständiger Seitenanzahl gültig. <br>\n" +
                "   <br/>\n" +
                "   Dieser Prüfbericht ist auch zur Vorlage für das Arbeitsinspektorat vorgesehen. " +
                "Neben essentiellen Informationen und Werten bzgl. der geprüften RLT-Anlage, " +
                "beinhaltet diese Überprüfung sämtliche im „Überprüfungsbefund gem. § 13 AStV“ geforderten Informationen und Werte.</b>" +
                "\n<br>\n   <br/>\n" +
                "   Es gelten die <a style='text-decoration:none;' href='" +
                context.getString(R.string.link_terms_of_use) + "'>Nutzungsbedingungen</a> der " +
                context.getString(R.string.app_name) + " powered by <a style='text-decoration:none;' href='" +
                context.getString(R.string.link_rlq_medien_gmbh) + "'>Musterfirma AG</a>.\n" +
                pageBreak() + "\n"
        );
        return sb.toString();
    }

    /**
     * Closing page: starts with a page break, repeats the plant description and shows the
     * inspector block with the signature image or a signature line.
     */
    private String footerSection() {
        StringBuilder sb = new StringBuilder();
        sb.append(pageBreak());
        sb.append(plantDescription());
        sb.append("   <br/>\n" +
                "   <br/>\n" +
                "   <div>\n" + signatureTable(true) + "   </div>\n");
        sb.append("   <br/>\n   <br/>\n");
        return sb.toString();
    }

    /**
     * Shared by cover and closing page; each call reads the plant through pruefbericht.getAnlage()
     * four times.
     */
    private String plantDescription() {
        return "   <div>\n" +
                "      <b>Geprüfte Anlage:</b><br>\n" +
                "      " + esc(pruefbericht.getAnlage().getBezeichnung()) + "<br>\n" +
                "      " + esc(pruefbericht.getAnlage().getBetreiber()) + "<br>\n" +
                "      " + esc(pruefbericht.getAnlage().getStrasse()) + "<br>\n" +
                "      " + esc(pruefbericht.getAnlage().getOrt()) + "<br>\n" +
                "   </div>\n";
    }

    /**
     * The Open Sans web font is loaded from Google Fonts; if it is unavailable, the body falls
     * back to a serif font.
     */
    private String htmlHead() {
        StringBuilder sb = new StringBuilder();
        sb.append("   <head>\n" +
                "      <title>Musterfirma Bericht</title>\n" +
                "      <meta charset=\"utf-8\">\n" +
                "      <link rel=\"stylesheet\" type=\"text/css\"\n" +
                "          href=\"https://fonts.googleapis.com/css?family=Open+Sans\">\n" +
                "      <style>\n" +
                "         body {\n" +
                "            font-family: 'Open Sans', serif;\n" +
                "            font-size: 14px;\n" +
                "         }\n" +
                "      </style>\n" +
                "   </head>\n");
        return sb.toString();
    }

    private String doctypeOpen() {
        return "<!DOCTYPE html>\n<html lang=\"de\">\n";
    }

    private String htmlClose() {
        return "</html>\n";
    }

    @Override
    public String toHtml() {
        // Produces the main document only; page numbers live in the separate document from
        // getHeaderHtml.
        StringBuilder sb = new StringBuilder();
        sb.append(doctypeOpen());
        sb.append(htmlHead());
        sb.append(buildBody());
        sb.append(htmlClose());
        return sb.toString();
    }

    // Page header; subst() fills the page number spans from the query string
    @Override
    public String getHeaderHtml() {
        // Standalone document whose script maps each query parameter to elements with the same
        // class name; only the page and topage spans exist here, e.g. ?page=2&topage=5 shows "2 /
        // 5". Column widths 33, 37, 20 and 10 percent add up to 100.
        return "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "      <meta charset=\"utf-8\">\n" +
                "    <script>\n" +
                "    function subst() {\n" +
                "        var vars = {};\n" +
                "        var x = window.location.search.substring(1).split('&');\n" +
                "        for (var i in x) { var z = x[i].split('=', 2); vars[z[0]] = unescape(z[1]); }\n" +
                "        var x = ['frompage', 'topage', 'page', 'webpage', 'section', 'subsection', 'subsubsection'];\n" +
                "        for (var i in x) {\n" +
                "            var y = document.getElementsByClassName(x[i]);\n" +
                "            for (var j = 0; j < y.length; ++j) y[j].textContent = vars[x[i]];\n" +
                "        }\n" +
                "    }\n" +
                "    </script>\n" +
                "</head>\n" +
                "<body style=\"border:0; margin: 0;\" onload=\"subst()\">\n" +
                "    <table style=\"border-bottom: 0px solid black; width: 100%; " +
                "background-color: transparent; margin-bottom: 10px;\">\n" +
                "        <tr>\n" +
                "            <td width=\"33%\">Protokoll zur<br>RLT-AnlagenPRÜFUNG</td>\n" +
                "            <td width=\"37%\">" + esc(pruefbericht.getAnlage().getBetreiber()) +
                " <br/> " + esc(pruefbericht.getAnlage().getStrasse()) + " / " +
                esc(pruefbericht.getAnlage().getOrt()) + "</td>\n" +
                "            <td width=\"20%\">" + esc(pruefbericht.getAnlage().getBezeichnung()) +
                ", " + esc(pruefbericht.getAnlage().getAnlageTyp().getLabel(context)) + "</td>\n" +
                "            <td width=\"10%\" style=\"text-align:right\">\n" +
                "                <span class=\"page\"></span> / <span class=\"topage\"></span>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "    </table>\n" +
                "</body>\n" +
                "</html>";
    }
}
