/*
 * Seeds the local Sugar ORM database with the inspection checklist when the application starts,
 * and offers small static helpers for the soft keyboard and a toast. onCreate compares the stored
 * installed version code with step numbers up to 23 and runs only the steps above it. Step 2
 * builds each inspected Element with its Fragenklasse sections, Frage questions and AntwortOption
 * answers. Steps 13 and 15 attach a BranchenInfo link to elements looked up by their BEZEICHNUNG,
 * so they depend on step 2 having run first, which the ascending loop ensures within one start.
 * The version code is stored after every step, so later starts skip steps that already completed.
 */
package nirl.at.inspection;

import io.fabric.sdk.android.Fabric;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.orm.SugarApp;

import nirl.at.rlq.db.AntwortOption;
import nirl.at.rlq.db.BranchenInfo;
import nirl.at.rlq.db.Element;
import nirl.at.rlq.db.Frage;
import nirl.at.rlq.db.Fragenklasse;

import org.androidannotations.annotations.EApplication;

import static nirl.at.inspection.R.string.lbl_no;
import static nirl.at.inspection.R.string.lbl_yes;
import static nirl.at.inspection.R.string.report_anmerkungen_maengel_massnahmen;
import static nirl.at.rlq.db.Anlage.AnlageTyp.ABLUFT;
import static nirl.at.rlq.db.Anlage.AnlageTyp.KOMBI;
import static nirl.at.rlq.db.Anlage.AnlageTyp.ZULUFT;
import static nirl.at.rlq.db.AntwortOption.Einheit.LAUFMETER;
import static nirl.at.rlq.db.AntwortOption.Einheit.M3H;
import static nirl.at.rlq.db.AntwortOption.Typ.RADIOBOX;
import static nirl.at.rlq.db.AntwortOption.Typ.TEXT;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.ALLGEMEIN;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.AUSSENLUFTANSAUGUNG;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.DUNSTABZUGSHAUBE;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.FILTERSTUFE_ABLUFT;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.FILTERSTUFE_ZULUFT;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.HEIZREGISTER;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.KUEHLREGISTER;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.LUFTAUSLAESSE;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.LUFTBEFEUCHTER;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.LUFTEINLAESSE;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.SCHALLDAEMPFER_ABLUFT;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.SCHALLDAEMPFER_ZULUFT;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.SICHTKONTROLLE_ABLUFTFUEHRENDE_LEITUNG;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.SICHTKONTROLLE_ZULUFTFUEHRENDE_LEITUNG;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.VENTILATOR_ABLUFT;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.VENTILATOR_ZULUFT;
import static nirl.at.rlq.db.Element.BEZEICHNUNG.WAERMETAUSCHER;

/**
 * Application subclass built on SugarApp. Its onCreate calls the SugarApp initialisation first and
 * then runs the version-gated seeding steps defined below, so all database work happens once per
 * process start, before any screen queries the checklist.
 */
@EApplication
public class SeedingApplication extends SugarApp{
    /**
     * Seeding step 13. It replaces all BranchenInfo rows with one link row per listed element,
     * fifteen rows in all. FILTERSTUFE_ABLUFT and SCHALLDAEMPFER_ABLUFT get no row here. Each
     * element is resolved with Element.findByBezeichnung, so the elements created in step 2 must
     * already be stored.
     */
    private void seedBranchenInfoBasic () {
        // Removing every existing row first means a rerun leaves exactly this set of fifteen rows
        // instead of adding a second copy beside the old one.
        BranchenInfo.deleteAll(BranchenInfo.class); // cleanup

        // Anlage
        new BranchenInfo("https://www.checkliste.example/5173944/CHECK-APP-Allgemein",
                Element.findByBezeichnung(Element.BEZEICHNUNG.ALLGEMEIN)).save();

        // Außenluftansaugung
        new BranchenInfo("https://www.checkliste.example/5173944/CHECK-APP-Allgemein",
                Element.findByBezeichnung(Element.BEZEICHNUNG.AUSSENLUFTANSAUGUNG)).save();

        // Filterstufen
        new BranchenInfo("https://www.checkliste.example/5173952/CHECK-APP-Filtertechnik",
                Element.findByBezeichnung(Element.BEZEICHNUNG.FILTERSTUFE_ZULUFT)).save();

        // Heiz- und Kühlregister
        new BranchenInfo("https://www.checkliste.example/5173953/CHECK-APP-Heiz-Kuehlregister",
                Element.findByBezeichnung(Element.BEZEICHNUNG.HEIZREGISTER)).save();
        // Heating and cooling coils are two separate elements, so each needs its own row even
        // though both rows point to the same page.
        new BranchenInfo("https://www.checkliste.example/5173953/CHECK-APP-Heiz-Kuehlregister",
                Element.findByBezeichnung(Element.BEZEICHNUNG.KUEHLREGISTER)).save();

        // Ventilatoren
        new BranchenInfo("https://www.checkliste.example/5173954/CHECK-APP-Ventilator",
                Element.findByBezeichnung(Element.BEZEICHNUNG.VENTILATOR_ZULUFT)).save();
        // The exhaust-side fan gets its own row with the same link as the supply-side fan, because
        // the lookup is per element, not per element kind.
        new BranchenInfo("https://www.checkliste.example/5173954/CHECK-APP-Ventilator",
                Element.findByBezeichnung(Element.BEZEICHNUNG.VENTILATOR_ABLUFT)).save();

        // Luftbefeuchter
        new BranchenInfo("https://www.checkliste.example/5173955/CHECK-APP-Luftbefeuchtung",
                Element.findByBezeichnung(Element.BEZEICHNUNG.LUFTBEFEUCHTER)).save();

        // WT
        new BranchenInfo("https://www.checkliste.example/5173956/CHECK-APP-Waermetauscher",
                Element.findByBezeichnung(Element.BEZEICHNUNG.WAERMETAUSCHER)).save();

        // Schalldämpfer
        new BranchenInfo("https://www.checkliste.example/5173944/CHECK-APP-Allgemein",
                Element.findByBezeichnung(Element.BEZEICHNUNG.SCHALLDAEMPFER_ZULUFT)).save();

        // Sichtkontrolle luftführende Leitungen
        new BranchenInfo("https://www.checkliste.example/5173958/CHECK-APP-Luftfuehrende-Leitung",
                Element.findByBezeichnung(Element.BEZEICHNUNG.SICHTKONTROLLE_ZULUFTFUEHRENDE_LEITUNG)).save();
        // As with the fans, the supply and exhaust ductwork checks are distinct elements, each
        // linked to the same page through a separate row.
        new BranchenInfo("https://www.checkliste.example/5173958/CHECK-APP-Luftfuehrende-Leitung",
                Element.findByBezeichnung(Element.BEZEICHNUNG.SICHTKONTROLLE_ABLUFTFUEHRENDE_LEITUNG)).save();

        // Sichtkontrolle Luftaus-/einlass
        new BranchenInfo("https://www.checkliste.example/5173959/CHECK-APP-Luftaus-einlass",
                Element.findByBezeichnung(Element.BEZEICHNUNG.LUFTAUSLAESSE)).save();

        // Dunstabzugshaube
        new BranchenInfo("https://www.checkliste.example/5173960/CHECK-APP-Dunstabzugshauben",
                Element.findByBezeichnung(Element.BEZEICHNUNG.DUNSTABZUGSHAUBE)).save();

        // Sichtkontrolle Luftaus-/einlass
        new BranchenInfo("https://www.checkliste.example/5173959/CHECK-APP-Luftaus-einlass",
                Element.findByBezeichnung(Element.BEZEICHNUNG.LUFTEINLAESSE)).save();
    }

    /**
     * Static helper that closes the soft keyboard for whichever view in the given activity
     * currently holds focus. Because it is static, any screen can call it without holding a
     * reference to this application instance.
     */
    public static void hideKeyboard(Activity activity) {
        // A null activity makes the call a no-op instead of raising an exception.
        if (activity == null) {
            return;
        }
        // The focused view's window token tells the input method manager which window's keyboard
        // to hide. If no view has focus there is no keyboard to close, so the call is skipped.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The flags argument 0 asks for the keyboard to be hidden with no extra conditions
            // attached.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Static helper that sets a dialog's window to show the soft keyboard. A null dialog, or a
     * dialog that returns no window, leaves the call with no effect.
     */
    public static void adjustDialogSoftInput(Dialog dialog) {
        if (dialog == null) {
            return;
        }

        Window dialogWindow = dialog.getWindow();
        // Dialog.getWindow can return null, so this check prevents an exception from the setter
        // below.
        if (dialogWindow == null) {
            return;
        }

        // SOFT_INPUT_STATE_ALWAYS_VISIBLE asks the system to show the keyboard whenever this
        // window receives input focus, not only when the user navigates forward into it.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Seeding step 15. It repeats the step-13 delete-and-insert pattern but also links
     * FILTERSTUFE_ABLUFT and SCHALLDAEMPFER_ABLUFT. That gives seventeen rows, one for each
     * element that seedInspectionElements and its two helpers create. When both steps run in the
     * same start, this one discards the rows that step 13 has just written.
     */
    private void seedBranchenInfoExtended () {
        // Clearing the table first keeps exactly one row per element after this step, whatever
        // steps 13 or 15 left behind on earlier starts.
        BranchenInfo.deleteAll(BranchenInfo.class); // cleanup

        // Anlage
        new BranchenInfo("https://www.checkliste.example/5173944/CHECK-APP-Allgemein",
                Element.findByBezeichnung(Element.BEZEICHNUNG.ALLGEMEIN)).save();

        // Außenluftansaugung
        new BranchenInfo("https://www.checkliste.example/5173944/CHECK-APP-Allgemein",
                Element.findByBezeichnung(Element.BEZEICHNUNG.AUSSENLUFTANSAUGUNG)).save();

        // Filterstufen
        new BranchenInfo("https://www.checkliste.example/5173952/CHECK-APP-Filtertechnik",
                Element.findByBezeichnung(Element.BEZEICHNUNG.FILTERSTUFE_ZULUFT)).save();
        // The exhaust-side filter stage reuses the filter link; this row is the one the basic
        // variant lacks.
        new BranchenInfo("https://www.checkliste.example/5173952/CHECK-APP-Filtertechnik",
                Element.findByBezeichnung(Element.BEZEICHNUNG.FILTERSTUFE_ABLUFT)).save();

        // Heiz- und Kühlregister
        new BranchenInfo("https://www.checkliste.example/5173953/CHECK-APP-Heiz-Kuehlregister",
                Element.findByBezeichnung(Element.BEZEICHNUNG.HEIZREGISTER)).save();
        // The cooling coil shares the heating coil's link but needs its own row to be found by its
        // own element.
        new BranchenInfo("https://www.checkliste.example/5173953/CHECK-APP-Heiz-Kuehlregister",
                Element.findByBezeichnung(Element.BEZEICHNUNG.KUEHLREGISTER)).save();

        // Ventilatoren
        new BranchenInfo("https://www.checkliste.example/5173954/CHECK-APP-Ventilator",
                Element.findByBezeichnung(Element.BEZEICHNUNG.VENTILATOR_ZULUFT)).save();
        // The exhaust fan row mirrors the supply fan row, with the same link and a different
        // element.
        new BranchenInfo("https://www.checkliste.example/5173954/CHECK-APP-Ventilator",
                Element.findByBezeichnung(Element.BEZEICHNUNG.VENTILATOR_ABLUFT)).save();

        // Luftbefeuchter
        new BranchenInfo("https://www.checkliste.example/5173955/CHECK-APP-Luftbefeuchtung",
                Element.findByBezeichnung(Element.BEZEICHNUNG.LUFTBEFEUCHTER)).save();

        // WT
        new BranchenInfo("https://www.checkliste.example/5173956/CHECK-APP-Waermetauscher",
                Element.findByBezeichnung(Element.BEZEICHNUNG.WAERMETAUSCHER)).save();

        // Schalldämpfer
        new BranchenInfo("https://www.checkliste.example/5173944/CHECK-APP-Allgemein",
                Element.findByBezeichnung(Element.BEZEICHNUNG.SCHALLDAEMPFER_ZULUFT)).save();
        // The exhaust-side sound damper gets the same link as the supply-side damper. This is the
        // second row the basic variant does not create.
        new BranchenInfo("https://www.checkliste.example/5173944/CHECK-APP-Allgemein",
                Element.findByBezeichnung(Element.BEZEICHNUNG.SCHALLDAEMPFER_ABLUFT)).save();

        // Sichtkontrolle luftführende Leitungen
        new BranchenInfo("https://www.checkliste.example/5173958/CHECK-APP-Luftfuehrende-Leitung",
                Element.findByBezeichnung(Element.BEZEICHNUNG.SICHTKONTROLLE_ZULUFTFUEHRENDE_LEITUNG)).save();
        // The exhaust ductwork row pairs with the supply ductwork row above, sharing its link.
        new BranchenInfo("https://www.checkliste.example/5173958/CHECK-APP-Luftfuehrende-Leitung",
                Element.findByBezeichnung(Element.BEZEICHNUNG.SICHTKONTROLLE_ABLUFTFUEHRENDE_LEITUNG)).save();

        // Sichtkontrolle Luftaus-/einlass
        new BranchenInfo("https://www.checkliste.example/5173959/CHECK-APP-Luftaus-einlass",
                Element.findByBezeichnung(Element.BEZEICHNUNG.LUFTAUSLAESSE)).save();

        // Dunstabzugshaube
        new BranchenInfo("https://www.checkliste.example/5173960/CHECK-APP-Dunstabzugshauben",
                Element.findByBezeichnung(Element.BEZEICHNUNG.DUNSTABZUGSHAUBE)).save();

        // Sichtkontrolle Luftaus-/einlass
        new BranchenInfo("https://www.checkliste.example/5173959/CHECK-APP-Luftaus-einlass",
                Element.findByBezeichnung(Element.BEZEICHNUNG.LUFTEINLAESSE)).save();
    }

    /**
     * Creates the supply-air and exhaust-air filter stage elements with identical question sets.
     * It receives the already resolved remarks label from seedInspectionElements, so its remarks
     * sections carry the same title as every other element's. Each element gets a condition
     * section with six choice questions, followed by a remarks section with one free-text
     * question.
     */
    private void seedFilterElements (String anmRepStelle) {
        // fk and f act as cursors: each reassignment moves them to the section or question that
        // the following add calls attach to, so the indentation below is only visual grouping.
        Fragenklasse fk;
        Frage f;

        // The element is saved before any section is added, so it already has a database id for
        // its child rows to reference.
        Element filtertech_zuluft = new Element(1, 1, 10, FILTERSTUFE_ZULUFT, ZULUFT);
        filtertech_zuluft.save();

        // addFragenklasse returns the new section. The questions added to it next are collected
        // under the heading Zustand & Funktion.
        fk = filtertech_zuluft.addFragenklasse("Zustand & Funktion");
            // Each addFrage call here takes the question text and a longer help text, and returns
            // the Frage that the following RADIOBOX options belong to.
            f = fk.addFrage("Filter besch\u00e4digt?", "Filter mu\u0308ssen in einem einwandfreien Zustand sein, " +
                    "um den Anforderungen, welche die RLT- Anlage erfu\u0308llen muss, gerecht zu werden. " +
                    "Ansonsten resultieren erho\u0308hte Energie-, Betriebs-, Wartungs- und Erhaltungskosten, " +
                    "sowie Geruchsbela\u0308stigung (Ku\u0308chenabluft).");
                // The yes and no labels are read from string resources, while the other option
                // texts in this file are written inline.
                f.addAntwortOption(RADIOBOX, getString(lbl_yes));
                f.addAntwortOption(RADIOBOX, getString(lbl_no));
            // The question offers four fixed filter class choices, with a help text explaining how
            // the choice is to be made.
            f = fk.addFrage("Verwendete Filterklasse (lt. ISO 16890)", "Die Wahl der ada\u0308quaten Filterqualita\u0308t ist gem. ISO 16890 vorzunehmen. " +
                    "In der letzten Filterstufe muss mindestens ein Filter ISO ePM1 \u2265 50 % eingesetzt werden.");
                f.addAntwortOption(RADIOBOX, "(M5) ISO ePM10 \u2265 50 %");
                f.addAntwortOption(RADIOBOX, "(F7) ISO ePM2.5 \u2265 65 %");
                f.addAntwortOption(RADIOBOX, "(F7) ISO ePM1 \u2265 50 %");
                f.addAntwortOption(RADIOBOX, "(F9) ISO ePM1 \u2265 80 %");
            // Five interval bands cover the time since the last filter change, from today up to
            // longer than twelve months.
            f = fk.addFrage("Letzter Filtertausch:", "Das Intervall fu\u0308r den Filtertausch sollte vom RLT-" +
                    "AnlagenPLANER festgelegt worden sein. Sind keine Aufzeichnungen vorhanden, kontaktieren Sie Ihren/einen RLT-AnlagenPLANER.");
                f.addAntwortOption(RADIOBOX, "Heute");
                f.addAntwortOption(RADIOBOX, "Nicht l\u00e4nger als 3 Monate her");
                f.addAntwortOption(RADIOBOX, "Nicht l\u00e4nger als 6 Monate her");
                f.addAntwortOption(RADIOBOX, "Nicht l\u00e4nger als 12 Monate her");
                f.addAntwortOption(RADIOBOX, "L\u00e4nger als 12 Monate aus");
            f = fk.addFrage("Befestigungsklammern / Montageschienen / Montagemechanismus intakt?",
                    "Um den hygienischen Anforderungen gerecht zu werden, m\u00fcssen die Filter ohne M\u00e4ngel an den daf\u00fcr vorgesehenen Stellen montiert sein.");
                f.addAntwortOption(RADIOBOX, getString(lbl_yes));
                f.addAntwortOption(RADIOBOX, getString(lbl_no));
            // There are two orientation choices; the help text explains which one is required.
            f = fk.addFrage("Ausrichtung der Filtertaschen:",
                    "Taschenfilter sind IMMER vertikal ausgerichtet zu montieren. " +
                    "Eine horizontale Ausrichtung ist aufgrund des dadurch entstehenden Wiederstandes (zu gro\u00dfer Differentialdruck) nicht zul\u00e4ssig!");
                f.addAntwortOption(RADIOBOX, "Horizontal");
                f.addAntwortOption(RADIOBOX, "Vertikal");
            // The 250 Pa value named in the help text splits the answer into two bands, below and
            // above it.
            f = fk.addFrage("Differentialdruck: Druckunterschied vor und nach dem Filter", "Der Differentialdruck sollte grundsa\u0308tzlich den Ho\u0308chstwert von 250 Pa " +
                    "nicht u\u0308berschreiten. Angaben des RLT-AnlagenPLANERS und Eigenschaften des verwendeten Filtermediums " +
                    "(empfohlene Enddruckdifferenz) sind zu beachten.");
                f.addAntwortOption(RADIOBOX, "< 250 Pa");
                f.addAntwortOption(RADIOBOX, "> 250 Pa");

        // Remarks section. The section and its single question are both titled with anmRepStelle,
        // and this addFrage overload takes true where the other calls pass a help text.
        f = filtertech_zuluft.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            // A single TEXT option with an empty label gives the remarks question its one answer
            // slot. This is the same shape every element's remarks question uses in this file.
            f.addAntwortOption(TEXT, "");

        /// abluft
        Element filtertech_abluft = new Element(1, 1, 10, FILTERSTUFE_ABLUFT, ABLUFT);
        // The exhaust-side filter element takes the same numeric constructor arguments as the
        // supply side and differs only in its BEZEICHNUNG and its ABLUFT type. It is saved first
        // for the same reason as the supply side.
        filtertech_abluft.save();

        fk = filtertech_abluft.addFragenklasse("Zustand & Funktion");
        // These question texts and options repeat the supply-side set word for word. An edit to
        // one set has to be made to the other as well, or the two stages will ask different
        // questions.
        f = fk.addFrage("Filter besch\u00e4digt?", "Filter mu\u0308ssen in einem einwandfreien Zustand sein, um den Anforderungen, welche die RLT- Anlage erfu\u0308llen muss, gerecht zu werden. " +
                "Ansonsten resultieren erho\u0308hte Energie-, Betriebs-, Wartungs- und Erhaltungskosten, sowie Geruchsbela\u0308stigung (Ku\u0308chenabluft).");
        f.addAntwortOption(RADIOBOX, getString(lbl_yes));
        f.addAntwortOption(RADIOBOX, getString(lbl_no));
        f = fk.addFrage("Verwendete Filterklasse (lt. ISO 16890)", "Die Wahl der ada\u0308quaten Filterqualita\u0308t ist gem. ISO 16890 vorzunehmen. In der letzten Filterstufe muss mindestens ein Filter ISO ePM1 \u2265 50 % eingesetzt werden.");
            f.addAntwortOption(RADIOBOX, "(M5) ISO ePM10 \u2265 50 %");
            f.addAntwortOption(RADIOBOX, "(F7) ISO ePM2.5 \u2265 65 %");
            f.addAntwortOption(RADIOBOX, "(F7) ISO ePM1 \u2265 50 %");
            f.addAntwortOption(RADIOBOX, "(F9) ISO ePM1 \u2265 80 %");
        f = fk.addFrage("Letzter Filtertausch:", "Das Intervall fu\u0308r den Filtertausch sollte vom RLT-AnlagenPLANER festgelegt worden sein. Sind keine Aufzeichnungen vorhanden, kontaktieren Sie Ihren/einen RLT-AnlagenPLANER.");
            f.addAntwortOption(RADIOBOX, "Heute");
            f.addAntwortOption(RADIOBOX, "Nicht l\u00e4nger als 3 Monate her");
            f.addAntwortOption(RADIOBOX, "Nicht l\u00e4nger als 6 Monate her");
            f.addAntwortOption(RADIOBOX, "Nicht l\u00e4nger als 12 Monate her");
            f.addAntwortOption(RADIOBOX, "L\u00e4nger als 12 Monate aus");
        f = fk.addFrage("Befestigungsklammern / Montageschienen / Montagemechanismus intakt?", "Um den hygienischen Anforderungen gerecht zu werden, m\u00fcssen die Filter ohne M\u00e4ngel an den daf\u00fcr vorgesehenen Stellen montiert sein.");
            f.addAntwortOption(RADIOBOX, getString(lbl_yes));
            f.addAntwortOption(RADIOBOX, getString(lbl_no));
        f = fk.addFrage("Ausrichtung der Filtertaschen:", "Taschenfilter sind IMMER vertikal ausgerichtet zu montieren. Eine horizontale Ausrichtung ist aufgrund des dadurch entstehenden Wiederstandes (zu gro\u00dfer Differentialdruck) nicht zul\u00e4ssig!");
            f.addAntwortOption(RADIOBOX, "Horizontal");
            f.addAntwortOption(RADIOBOX, "Vertikal");
        f = fk.addFrage("Differentialdruck: Druckunterschied vor und nach dem Filter", "Der Differentialdruck sollte grundsa\u0308tzlich den Ho\u0308chstwert von 250 Pa nicht u\u0308berschreiten. Angaben des RLT-AnlagenPLANERS und Eigenschaften des verwendeten Filtermediums (empfohlene Enddruckdifferenz) sind zu beachten.");
            f.addAntwortOption(RADIOBOX, "< 250 Pa");
            f.addAntwortOption(RADIOBOX, "> 250 Pa");

        // anm/rep Stelle
        f = filtertech_abluft.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            // This closes the exhaust-side element with the same remarks section shape as the
            // supply side.
            f.addAntwortOption(TEXT, "");
    }

    /**
     * Seeding step 2. It builds the full checklist element by element in this order: the plant as
     * a whole, the outside-air intake, both filter stages, the heating and cooling coils, both
     * fans, the humidifier, the heat exchanger, both sound dampers, the supply and exhaust
     * ductwork, the supply outlets, the extractor hood and the exhaust inlets. It inserts rows
     * without deleting any existing ones first, so each call adds a complete new set.
     */
    private void seedInspectionElements () {
        // The remarks label is resolved from resources once. It is then passed to both helper
        // methods, so every element's closing section and question share the same title.
        String anmRepStelle = getString(report_anmerkungen_maengel_massnahmen);
        // fk/frage/f and section/question are two sets of names for the same kinds of object. Each
        // variable is reassigned as the next section or question is built, so only its latest
        // value matters.
        Fragenklasse fk;
        Frage frage;
        Frage f;
        AntwortOption ao;

        // Anlage
        Element anlage = new Element(1,
                                     1,
                                     1, ALLGEMEIN, KOMBI);
        // The plant element is stored before its sections so that they can refer to it. It is
        // typed KOMBI instead of ZULUFT or ABLUFT.
        anlage.save();

        // The plant section first asks for the duct length and four air-flow values as free text,
        // then asks yes/no and age-band questions.
        fk =  anlage.addFragenklasse("Anlage");
        frage = fk.addFrage("Luftleitungsstrang ca.",  "Wie viele Laufmeter hat das zu \u00fcberpr\u00fcfende Kanalnetz bzw. " +
                "die zu \u00fcberpr\u00fcfende luftf\u00fchrende Leitung? Informationen aus Planungsunterlagen entnehmen. " +
                "Wenn keine Planungsunterlagen vorhanden sind, Planer kontaktieren und Informationen einholen.");
            // The third argument attaches the unit LAUFMETER to the empty-labelled text answer.
            frage.addAntwortOption(TEXT, "", LAUFMETER);
        frage = fk.addFrage("Gesamter Au\u00dfenluftvolumenstrom SOLL",  "Entsprechenden Wert aus Planungsunterlagen entnehmen. " +
                "Wenn keine Planungsunterlagen vorhanden sind, Planer kontaktieren und Informationen einholen. " +
                "Erkla\u0308rung: Jede RLT-Anlage hat bestimmte Anforderungen zu erfu\u0308llen. Um diese Anforderungen zu erfu\u0308llen, " +
                "kalkuliert der RLT- AnlagenPLANGER entsprechende Luftvolumen, welche in/aus einem Raum gefo\u0308rdert werden sollen. " +
                "Werden diese Werte nicht mehr eingehalten (max. +/- 10 % Abweichung laut EN 13799), so wird die Anlage nicht gema\u0308\u00df " +
                "ihrer Bestimmung betrieben und erho\u0308hte Energie-, Betriebs-, Wartungs- und Erhaltungskosten, sowie " +
                "Geruchsbela\u0308stigung (Ku\u0308chenabluft) drohen.");
            // Each of the four flow questions gets its own TEXT answer in M3H. Only this first one
            // carries a help text; the three after it pass an empty string.
            frage.addAntwortOption(TEXT, "", M3H);
        frage = fk.addFrage("Gesamter Au\u00dfenluftvolumenstrom IST",  "");
            frage.addAntwortOption(TEXT, "", M3H);
        frage = fk.addFrage("Gesamter Fortluftvolumenstrom SOLL",  "");
            frage.addAntwortOption(TEXT, "", M3H);
        frage = fk.addFrage("Gesamter Fortluftvolumenstrom IST",  "");
            frage.addAntwortOption(TEXT, "", M3H);
        // A yes/no question whose help text sends details to the remarks section added at the end
        // of this element.
        f = fk.addFrage("Anlagen\u00e4nderungen seit letzter dokumentierter Pr\u00fcfung", "Wenn Anlagen\u00e4nderungen seit der letzten dokumentierten " +
                "Pr\u00fcfung vorgenommen worden sind, bitte diese in den Anmerkungen vermerken.");
            f.addAntwortOption(RADIOBOX, getString(lbl_yes));
            f.addAntwortOption(RADIOBOX, getString(lbl_no));
        // This question has three choices; the third covers plants that have no fire dampers.
        frage = fk.addFrage("Aktuelle \u00dcberpr\u00fcfung der Brandschutzklappen gem. \u00d6NORM H 6031 vorhanden", "ACHTUNG! \u00dcberpr\u00fcfungen der Brandschutzklappen sollten alle 12 Monate durchgef\u00fchrt werden!");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
            frage.addAntwortOption(RADIOBOX, "Keine Brandschutzklappen vorhanden");
        // Four age bands run from under twelve months to never performed; there is no band for
        // more than thirty-six months.
        frage = fk.addFrage("Legionellenpr\u00fcfung zuletzt durchgef\u00fchrt",  "gem. VDI 6022 sollen RLT-Anlagen mit Luftbefeuchtungssystem alle 2 Jahre, ohne Luftbefeuchtungssystem, alle 3 Jahre einer Legionellenpru\u0308fung unterzogen werden.");
            frage.addAntwortOption(RADIOBOX, "Vor weniger als 12 Monaten");
            frage.addAntwortOption(RADIOBOX, "Vor weniger als 24 Monaten");
            frage.addAntwortOption(RADIOBOX, "Vor weniger als 36 Monaten");
            frage.addAntwortOption(RADIOBOX, "Noch nie durchgef\u00fchrt");
        // This adds the plant element's remarks section.
        f = anlage.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            f.addAntwortOption(TEXT, "");

        // Außenluftansaugung
        Element aussenluftansaugung = new Element(1,
                1,
                1, AUSSENLUFTANSAUGUNG, ZULUFT);
        // The intake element is saved before the sections that reference it are created.
        aussenluftansaugung.save();

        // Unlike the other elements, this one is built by constructing each Fragenklasse, Frage
        // and AntwortOption with its parent and calling save explicitly, rather than through the
        // add helpers.
        Fragenklasse section = new Fragenklasse("Sichtkontrolle Ansaugstelle", aussenluftansaugung);
        section.save();

        // The question is saved before its options are built, so each option refers to a stored
        // question.
        Frage question = new Frage(section, "Vogelschutzgitter vorhanden", "");
        question.save();
        // Each option is constructed with its parent question and type and saved on the same line.
        ao = new AntwortOption(question,RADIOBOX, getString(lbl_yes)); ao.save();
        ao = new AntwortOption(question,RADIOBOX, getString(lbl_no)); ao.save();

        // The soiling question uses the three-level scale that recurs across the elements, from
        // clean to heavily soiled.
        question = new Frage(section, "Verschmutzungsgrad", "");
        question.save();
        ao = new AntwortOption(question,RADIOBOX, "sauber/besenrein"); ao.save();
        ao = new AntwortOption(question,RADIOBOX, "leicht verschmutzt"); ao.save();
        ao = new AntwortOption(question,RADIOBOX, "stark verschmutzt"); ao.save();

        // A second section on the same intake element, for the damper function check.
        section = new Fragenklasse("Funktionskontrolle Stellklappen", aussenluftansaugung);
        section.save();
        // This is a yes/no question; its help text states the expected behaviour.
        question = new Frage(section, "Schlie\u00dfen die Stellklappen automatisch bei Abschaltung der RLT-Anlage?", "Stellklappen mu\u0308ssen bei Abschaltung der RLT-Anlage automatisch schlie\u00dfen.");
        question.save();
        ao = new AntwortOption(question,RADIOBOX, getString(lbl_yes)); ao.save();
        ao = new AntwortOption(question,RADIOBOX, getString(lbl_no)); ao.save();

        // The remarks section is built by hand here, with the same title as everywhere else.
        section = new Fragenklasse(anmRepStelle, aussenluftansaugung);
        section.save();

        // The question is given an empty help text.
        question = new Frage(section, anmRepStelle, "");
        // setOptional(true) comes before save, so the stored row already carries the flag.
        question.setOptional(true);
        question.save();

        // The single TEXT option has an empty label, matching the remarks answers built elsewhere
        // in this file.
        ao = new AntwortOption(question, TEXT, ""); ao.save();

        // Filterstufen Zuluft/Abluft
        seedFilterElements(anmRepStelle);

        // Heizregister
        Element heizregister = new Element(0, 0,
                5, HEIZREGISTER, ZULUFT);
        // Heating coil element with eight questions covering the fins, soiling, corrosion,
        // condensate and mould, plus three questions on the siphon.
        heizregister.save();

        fk =  heizregister.addFragenklasse("Zustand & Funktion");
        frage = fk.addFrage("Lamellen besch\u00e4digt/verbogen", "");
        frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
        frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        frage = fk.addFrage("Verschmutzungsgrad", "");
        frage.addAntwortOption(RADIOBOX, "sauber/besenrein");
        frage.addAntwortOption(RADIOBOX, "leicht verschmutzt");
        frage.addAntwortOption(RADIOBOX, "stark verschmutzt");
        frage = fk.addFrage("Korrosion", "");
        frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
        frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        frage = fk.addFrage("Kondensat-/Wasseransammlung", "");
        frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
        frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        frage = fk.addFrage("Schimmelbefall", "");
        frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
        frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        // The three siphon questions follow; the middle one's help text says what to do when the
        // siphon smells.
        frage = fk.addFrage("Siphon vorhanden", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        frage = fk.addFrage("Geruchsverschluss gegeben?","Sollte eine Geruchsbel\u00e4stigung vom Siphon ausgehen, so ist die Funktionalit\u00e4t nicht gegeben und der RLT- " +
                "AnlagenPLANER sollte umgehend kontaktiert werden.");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));

        // A third choice, Kugelsiphon, is offered next to yes and no for the fill-level question.
        frage = fk.addFrage("Siphon mit ausreichend Sperrflu\u0308ssigkeit gefu\u0308llt?", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
            frage.addAntwortOption(RADIOBOX, "Kugelsiphon");

        // This adds the heating coil's remarks section.
        f = heizregister.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            f.addAntwortOption(TEXT, "");

        // Kühlregister
        Element kuehlregister = new Element(0, 0,
                5, KUEHLREGISTER, ZULUFT);
        // The cooling coil repeats the heating coil's eight questions in the same order. The two
        // sets are written out separately, so changes must be applied to both.
        kuehlregister.save();

        fk =  kuehlregister.addFragenklasse("Zustand & Funktion");
        frage = fk.addFrage("Lamellen besch\u00e4digt/verbogen", "");
        frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
        frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        frage = fk.addFrage("Verschmutzungsgrad", "");
            frage.addAntwortOption(RADIOBOX, "sauber/besenrein");
            frage.addAntwortOption(RADIOBOX, "leicht verschmutzt");
            frage.addAntwortOption(RADIOBOX, "stark verschmutzt");
        frage = fk.addFrage("Korrosion", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        frage = fk.addFrage("Kondensat-/Wasseransammlung", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        frage = fk.addFrage("Schimmelbefall", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        // Siphon
        frage = fk.addFrage("Siphon vorhanden", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        frage = fk.addFrage("Geruchsverschluss gegeben?","Sollte eine Geruchsbel\u00e4stigung vom Siphon ausgehen, so ist die Funktionalit\u00e4t nicht gegeben und der RLT- " +
                "AnlagenPLANER sollte umgehend kontaktiert werden.");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        frage = fk.addFrage("Siphon mit ausreichend Sperrflu\u0308ssigkeit gefu\u0308llt?", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
            frage.addAntwortOption(RADIOBOX, "Kugelsiphon");
        // This adds the cooling coil's remarks section.
        f = kuehlregister.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            f.addAntwortOption(TEXT, "");

        // Ventilator Zuluft
        Element ventilator_zuluft = new Element(1, 1,
                1, VENTILATOR_ZULUFT, ZULUFT);
        // Supply fan element, stored before its sections.
        ventilator_zuluft.save();

        // The fan section has six questions. The first and the last each add a third choice for
        // fans that have no such part.
        section = ventilator_zuluft.addFragenklasse("Zustand & Funktion");
        question = section.addFrage("Risse oder sonstige Bescha\u0308digungen am Segeltuchstutzen / Kompensator / elastischen " +
                "Verbindungsstutzen", "Sollte der Segeltuchstutzen / Kompensator / elastische Verbindungsstutzen bescha\u0308digt sein, setzen Sie sich " +
                "umgehend mit einem RLT-AnlagenPLANER / MONTEUR in Verbindung. Gefahr von erho\u0308hten Energie-, Betriebs-, Wartungs- und Erhaltungskosten, sowie Geruchsbela\u0308stigung (Ku\u0308chenabluft).");
        question.addAntwortOption(RADIOBOX, getString(lbl_yes));
        question.addAntwortOption(RADIOBOX, getString(lbl_no));
        // This third choice covers fans without a canvas connector.
        question.addAntwortOption(RADIOBOX, "Kein Segeltuchstutzen vorhanden");

        question = section.addFrage("Verschmutzungsgrad", "");
            question.addAntwortOption(RADIOBOX, "sauber/besenrein");
            question.addAntwortOption(RADIOBOX, "leicht verschmutzt");
            question.addAntwortOption(RADIOBOX, "stark verschmutzt");
        question = section.addFrage("Korrosion", "");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));
        question = section.addFrage("Kondensat-/Wasseransammlung", "");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));
        question = section.addFrage("Schimmelbefall", "");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));
        // The belt question ends with a choice for fans that have no belt drive.
        question = section.addFrage("Keilriemen in ordnungsgem\u00e4\u00dfem Zustand", "");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));
            question.addAntwortOption(RADIOBOX, "Kein Keilriemenantrieb");

        // This adds the supply fan's remarks section.
        f = ventilator_zuluft.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            f.addAntwortOption(TEXT, "");

        // Ventilator Abluft
        Element ventilator_abluft = new Element(1, 1,
                1, VENTILATOR_ABLUFT, ABLUFT);
        // The exhaust fan repeats the supply fan's six questions and choices word for word.
        ventilator_abluft.save();

        section = ventilator_abluft.addFragenklasse("Zustand & Funktion");
        question = section.addFrage("Risse oder sonstige Bescha\u0308digungen am Segeltuchstutzen / Kompensator / elastischen " +
                "Verbindungsstutzen", "Sollte der Segeltuchstutzen / Kompensator / elastische " +
                "Verbindungsstutzen bescha\u0308digt sein, setzen Sie sich umgehend mit einem RLT-AnlagenPLANER / MONTEUR in Verbindung. " +
                "Gefahr von erho\u0308hten Energie-, Betriebs-, Wartungs- und Erhaltungskosten, sowie Geruchsbela\u0308stigung (Ku\u0308chenabluft).");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));
            question.addAntwortOption(RADIOBOX, "Kein Segeltuchstutzen vorhanden");

        question = section.addFrage("Verschmutzungsgrad", "");
            question.addAntwortOption(RADIOBOX, "sauber/besenrein");
            question.addAntwortOption(RADIOBOX, "leicht verschmutzt");
            question.addAntwortOption(RADIOBOX, "stark verschmutzt");
        question = section.addFrage("Korrosion", "");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));
        question = section.addFrage("Kondensat-/Wasseransammlung", "");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));
        question = section.addFrage("Schimmelbefall", "");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));
        question = section.addFrage("Keilriemen in ordnungsgem\u00e4\u00dfem Zustand", "");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));
            question.addAntwortOption(RADIOBOX, "Kein Keilriemenantrieb");

        // This adds the exhaust fan's remarks section.
        f = ventilator_abluft.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            f.addAntwortOption(TEXT, "");

        // Luftbefeuchter
        Element luftbefeuchter = new Element(0, 0,
                1, LUFTBEFEUCHTER, ZULUFT);
        // The humidifier element has four questions: corrosion, condensate, mould and the last
        // maintenance date.
        luftbefeuchter.save();

        fk =  luftbefeuchter.addFragenklasse("Zustand & Funktion");

        // Korrosion - frage
        frage = fk.addFrage("Korrosion", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        // Kond/Wasser - frage
        frage = fk.addFrage("Kondensat-/Wasseransammlung", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        // Schimmel - frage
        frage = fk.addFrage("Schimmelbefall", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        // Wartung - frage
        frage = fk.addFrage("Luftbefeuchtungsanlage zum letzten Mal gewartet / u\u0308berpru\u0308ft / kalibriert",
                "Um die einwandfreie Funktionalita\u0308t und Hygiene von Luftbefeuchtungsanlagen sicherzustellen, " +
                        "empfiehlt es sich diese in regelma\u0308\u00dfigen Absta\u0308nden vom Hersteller / Fachmann u\u0308berpru\u0308fen und warten zu lassen. " +
                        "Eine Legionellenpru\u0308fung sollte ebenfalls alle 2 Jahre im Rahmen der ja\u0308hrlichen Inspektion der RLT-Anlage (\u00a7 13 AStV) durchgefu\u0308hrt werden.");
            // Five maintenance age bands, extending past thirty-six months to never since
            // commissioning. The plant-level check above uses a different set of four bands.
            frage.addAntwortOption(RADIOBOX, "Vor weniger als 12 Monaten");
            frage.addAntwortOption(RADIOBOX, "Vor weniger als 24 Monaten");
            frage.addAntwortOption(RADIOBOX, "Vor weniger als 36 Monaten");
            frage.addAntwortOption(RADIOBOX, "Vor mehr als 36 Monaten");
            frage.addAntwortOption(RADIOBOX, "Seit Inbetriebnahme noch nie");

        // anm/rep Stelle
        f = luftbefeuchter.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            // This adds the humidifier's remarks section.
            f.addAntwortOption(TEXT, "");

        // Wärmetauscher
        Element waermetauscher = new Element(0, 0,
                1, WAERMETAUSCHER, KOMBI);
        // The heat exchanger is typed KOMBI, like the plant element, rather than ZULUFT or ABLUFT.
        waermetauscher.save();

        // The section has five questions, ending with a flashlight test.
        fk =  waermetauscher.addFragenklasse("Zustand & Funktion");
        // Verschmutzungsgrad - frage
        frage = fk.addFrage("Verschmutzungsgrad", "");
            frage.addAntwortOption(RADIOBOX, "sauber/besenrein");
            frage.addAntwortOption(RADIOBOX, "leicht verschmutzt");
            frage.addAntwortOption(RADIOBOX, "stark verschmutzt");
        // Korrosion - frage
        frage = fk.addFrage("Korrosion", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        // Kond/Wasser - frage
        frage = fk.addFrage("Kondensat-/Wasseransammlung", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        // Schimmel - frage
        frage = fk.addFrage("Schimmelbefall", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        // Leuchttest - frage
        frage = fk.addFrage("Leuchttest: Dringt der Lichtstrahl einer Taschenlampe durch die Lamellen/Elemente des W\u00e4rmetauschers durch?",
                "Dringen die Lichtstrahlen einer Taschenlampe nicht durch einen Wa\u0308rmetauscher hindurch, so ist dieser in den " +
                        "meisten Fa\u0308llen verunreinigt und stellt einen zu gro\u00dfen Wiederstand fu\u0308r die errechnete Luftfu\u0308hrung dar. " +
                        "Erho\u0308hte Energie-, Betriebs-, Wartungs- und Erhaltungskosten, sowie Geruchsbela\u0308stigung (Ku\u0308chenabluft) drohen.");
            // A yes/no answer for the flashlight test; the help text explains what a negative
            // result indicates.
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));

        // anm/rep Stelle
        f = waermetauscher.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            // This adds the heat exchanger's remarks section. It is the last one before
            // seedSoundDampers creates the damper elements.
            f.addAntwortOption(TEXT, "");

        // Schalldämpfer
        seedSoundDampers(anmRepStelle);

        // Luftführende Leitungen Zuluft
        Element zuluftfuehrende_leitung = new Element(0, 0,
                50, SICHTKONTROLLE_ZULUFTFUEHRENDE_LEITUNG, ZULUFT);
        // Supply ductwork element, stored before its sections.
        zuluftfuehrende_leitung.save();

        // The section has four questions. Only the soiling question carries a help text, and that
        // text points to photos and the remarks section.
        fk = zuluftfuehrende_leitung.addFragenklasse("Zustand / Hygiene / Brandlast");
        frage = fk.addFrage("Verschmutzungsgrad", "Luftfu\u0308hrende Leitungen sollten aus hygiene- & brandschutztechnischen Gru\u0308nden stets reingehalten werden. " +
                "Um Gewissheit bzgl. dem Reinheits- / Verschmutzungsgrad von luftfu\u0308hrenden Leitungen zu erhalten, mu\u0308ssen in erster Linie Sichtpru\u0308fungen an " +
                "repra\u0308sentativen Stellen durchgefu\u0308hrt werden. Neben Luftein- / Ausla\u0308ssen, sollten luftfu\u0308hrende Leitungen auch mittels Revisionso\u0308ffnungen inspiziert werden. " +
                "Sind keine Revisionso\u0308ffnungen vorhanden, kontaktieren Sie einen RLT-AnlagenPLANER / MONTEUR oder professionellen RLT-AnlagenREINIGER. " +
                "Nutzen Sie die Foto-Funktion der CHECK-APP, um den Zustand zu fotodokumentieren. " +
                "Na\u0308here Angaben/Beschreibungen zur jeweiligen repr. Stelle, fu\u0308hren Sie bitte in den Anmerkungen an.");
            frage.addAntwortOption(RADIOBOX, "sauber/besenrein");
            frage.addAntwortOption(RADIOBOX, "leicht verschmutzt");
            frage.addAntwortOption(RADIOBOX, "stark verschmutzt");
        frage = fk.addFrage("Korrosion", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        frage = fk.addFrage("Kondensat-/Wasseransammlung", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        frage = fk.addFrage("Schimmelbefall", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        // This adds the supply ductwork's remarks section.
        f = zuluftfuehrende_leitung.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            f.addAntwortOption(TEXT, "");

        // Luftführende Leitungen Abluft
        Element abluftfuehrende_leitung = new Element(0, 0,
                50, SICHTKONTROLLE_ABLUFTFUEHRENDE_LEITUNG, ABLUFT);
        // The exhaust ductwork repeats the supply ductwork's four questions and help text.
        abluftfuehrende_leitung.save();

        fk = abluftfuehrende_leitung.addFragenklasse("Zustand / Hygiene / Brandlast");
        frage = fk.addFrage("Verschmutzungsgrad", "Luftfu\u0308hrende Leitungen sollten aus hygiene- & brandschutztechnischen Gru\u0308nden stets reingehalten werden. " +
                "Um Gewissheit bzgl. dem Reinheits- / Verschmutzungsgrad von luftfu\u0308hrenden Leitungen zu erhalten, mu\u0308ssen in erster Linie Sichtpru\u0308fungen an " +
                "repra\u0308sentativen Stellen durchgefu\u0308hrt werden. Neben Luftein- / Ausla\u0308ssen, sollten luftfu\u0308hrende Leitungen auch mittels Revisionso\u0308ffnungen inspiziert werden. " +
                "Sind keine Revisionso\u0308ffnungen vorhanden, kontaktieren Sie einen RLT-AnlagenPLANER / MONTEUR oder professionellen RLT-AnlagenREINIGER. " +
                "Nutzen Sie die Foto-Funktion der CHECK-APP, um den Zustand zu fotodokumentieren. " +
                "Na\u0308here Angaben/Beschreibungen zur jeweiligen repr. Stelle, fu\u0308hren Sie bitte in den Anmerkungen an.");
            frage.addAntwortOption(RADIOBOX, "sauber/besenrein");
            frage.addAntwortOption(RADIOBOX, "leicht verschmutzt");
            frage.addAntwortOption(RADIOBOX, "stark verschmutzt");
        frage = fk.addFrage("Korrosion", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        frage = fk.addFrage("Kondensat-/Wasseransammlung", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        frage = fk.addFrage("Schimmelbefall", "");
            frage.addAntwortOption(RADIOBOX, getString(lbl_yes));
            frage.addAntwortOption(RADIOBOX, getString(lbl_no));
        // This adds the exhaust ductwork's remarks section.
        f = abluftfuehrende_leitung.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            f.addAntwortOption(TEXT, "");

        // Luftauslasse (Zuluft)
        Element luftauslaesse = new Element(1, 0,
                50, LUFTAUSLAESSE, ZULUFT);
        // Supply outlets get a single soiling question in a Sichtkontrolle section, followed by
        // remarks.
        luftauslaesse.save();

        fk = luftauslaesse.addFragenklasse("Sichtkontrolle");
        frage = fk.addFrage("Verschmutzungsgrad", "Luftausla\u0308sse sollten keinerlei Verschmutzungen aufweisen. " +
                "Sind Luftausla\u0308sse verunreinigt, deutet das auf eine starke Verschmutzung der zuluftfu\u0308hrenden Leitungen hin und auf erhebliche Hygienedefizite. " +
                "Erho\u0308hte Energie-, Betriebs-, Wartungs- und Erhaltungskosten, sowie Geruchsbela\u0308stigung drohen. Kontaktieren Sie bei Bedarf einen professionellen RLT-AnlagenREINIGER.");
            frage.addAntwortOption(RADIOBOX, "sauber/besenrein");
            frage.addAntwortOption(RADIOBOX, "leicht verschmutzt");
            frage.addAntwortOption(RADIOBOX, "stark verschmutzt");

        // This adds the outlets' remarks section.
        f = luftauslaesse.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            f.addAntwortOption(TEXT, "");

        // Dunstabzugshaube
        Element dunstabzugshaube = new Element(0, 0,
                40, DUNSTABZUGSHAUBE, ABLUFT);
        // The extractor hood has one soiling question whose long help text covers the inspection
        // procedure.
        dunstabzugshaube.save();

        fk = dunstabzugshaube.addFragenklasse("Sichtkontrolle");

        frage = fk.addFrage("Verschmutzungsgrad", "Dunstabzugshauben sind aus hygiene- und brandschutztechnischen Gru\u0308nden stets rein zu halten. " +
                "Bei der Sichtpru\u0308fung sind die Filter abzunehmen und der Luftraum sowie die flexiblen Verbindungsstu\u0308cke bis zum Abluftstrang zu inspiziert. " +
                "Bei Dunstabzugshauben mit integrierten Fettabscheidern (z.B. Extractomaten), sind die entsprechenden Fettabscheidesysteme regelma\u0308\u00dfig auf ihren Belastungsgrad zu u\u0308berpru\u0308fen. " +
                "Erho\u0308hte Energie-, Betriebs-, Wartungs- und Erhaltungskosten, sowie Geruchsbela\u0308stigung (Ku\u0308chenabluft) drohen. Nutzen Sie die Foto-Funktion der CHECK-APP, um den Zustand zu fotodokumentieren. " +
                "Fu\u0308r weitere Informationen bzgl. RLT-AnlagenREINIGUNG im Bereich der gewerblichen Ku\u0308chenabluft, kontaktieren Sie bitte einen professionellen RLT-AnlagenREINIGER.");
            frage.addAntwortOption(RADIOBOX, "sauber/besenrein");
            frage.addAntwortOption(RADIOBOX, "leicht verschmutzt");
            frage.addAntwortOption(RADIOBOX, "stark verschmutzt");
        // This adds the extractor hood's remarks section.
        f = dunstabzugshaube.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            f.addAntwortOption(TEXT, "");

        // Lufteinlässe (Abluft)
        Element luftausaenlasse = new Element(1, 0,
                50, LUFTEINLAESSE, ABLUFT);
        // The local variable is named luftausaenlasse, but the element is stored under
        // LUFTEINLAESSE. The BranchenInfo steps find it by that label, not by the variable name.
        luftausaenlasse.save();

        fk = luftausaenlasse.addFragenklasse("Sichtkontrolle");
        frage = fk.addFrage("Verschmutzungsgrad", "Lufteinla\u0308sse sollten keinerlei Verschmutzungen aufweisen. " +
                "Sind Lufteinla\u0308sse verunreinigt, deutet das auf eine Verschmutzung der abluftfu\u0308hrenden Leitungen hin und auf erhebliche Hygienedefizite. " +
                "Erho\u0308hte Energie-, Betriebs-, Wartungs- und Erhaltungskosten, sowie Geruchsbela\u0308stigung drohen. Nutzen Sie die Foto-Funktion der CHECK-APP, um den Zustand zu fotodokumentieren. " +
                "Kontaktieren Sie bei Bedarf einen professionellen RLT- AnlagenREINIGER.");
            frage.addAntwortOption(RADIOBOX, "sauber/besenrein");
            frage.addAntwortOption(RADIOBOX, "leicht verschmutzt");
            frage.addAntwortOption(RADIOBOX, "stark verschmutzt");

        // The exhaust inlets' remarks section is the last row this step creates.
        f = luftausaenlasse.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            f.addAntwortOption(TEXT, "");
    }

    /**
     * Creates the supply and exhaust sound damper elements. Each gets a five-question
     * Sichtkontrolle section and a remarks section. It is called from seedInspectionElements
     * between the heat exchanger and the supply ductwork, so it runs only as part of step 2.
     */
    private void seedSoundDampers (String anmRepStelle) {
        Element schalldaempfer_zuluft = new Element(0,
                0,
                10, SCHALLDAEMPFER_ZULUFT, ZULUFT);
        // The supply damper is saved before addFragenklasse attaches sections to it.
        schalldaempfer_zuluft.save();

        Fragenklasse section = schalldaempfer_zuluft.addFragenklasse("Sichtkontrolle");
        // The first question asks about visible damage; the remaining four reuse the soiling,
        // corrosion, condensate and mould questions found on other elements.
        Frage question = section.addFrage("Sichtbare Bescha\u0308digungen", "");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));

        question = section.addFrage("Verschmutzungsgrad", "");
            question.addAntwortOption(RADIOBOX, "sauber/besenrein");
            question.addAntwortOption(RADIOBOX, "leicht verschmutzt");
            question.addAntwortOption(RADIOBOX, "stark verschmutzt");
        question = section.addFrage("Korrosion", "");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));
        question = section.addFrage("Kondensat-/Wasseransammlung", "");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));
        question = section.addFrage("Schimmelbefall", "");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));
        // The question variable is reused for the remarks question, built with the same boolean
        // addFrage overload as elsewhere.
        question = schalldaempfer_zuluft.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            question.addAntwortOption(TEXT, "");

        Element schalldaempfer_abluft = new Element(0,
                0,
                10, SCHALLDAEMPFER_ABLUFT, ABLUFT);
        // The exhaust damper repeats the supply damper's questions and differs only in its
        // BEZEICHNUNG and ABLUFT type.
        schalldaempfer_abluft.save();

        section = schalldaempfer_abluft.addFragenklasse("Sichtkontrolle");
        question = section.addFrage("Sichtbare Bescha\u0308digungen", "");
        question.addAntwortOption(RADIOBOX, getString(lbl_yes));
        question.addAntwortOption(RADIOBOX, getString(lbl_no));

        question = section.addFrage("Verschmutzungsgrad", "");
            question.addAntwortOption(RADIOBOX, "sauber/besenrein");
            question.addAntwortOption(RADIOBOX, "leicht verschmutzt");
            question.addAntwortOption(RADIOBOX, "stark verschmutzt");
        question = section.addFrage("Korrosion", "");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));
        question = section.addFrage("Kondensat-/Wasseransammlung", "");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));
        question = section.addFrage("Schimmelbefall", "");
            question.addAntwortOption(RADIOBOX, getString(lbl_yes));
            question.addAntwortOption(RADIOBOX, getString(lbl_no));
        // This adds the exhaust damper's remarks section, finishing the damper pair.
        question = schalldaempfer_abluft.addFragenklasse(anmRepStelle).addFrage(anmRepStelle, true);
            question.addAntwortOption(TEXT, "");
    }

    /**
     * Shows a long toast using the application as its context, so any code that holds this
     * instance can use it without an activity.
     */
    public void showToast (String txt) {
        Toast.makeText(this, txt, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate() {
        // SugarApp's onCreate runs first so the ORM is ready before any seeding query. Crash
        // reporting is set up only after the loop below has returned.
        super.onCreate();
        Context context = getApplicationContext();
        // The stored version code records the highest seeding step this install has completed, and
        // the loop starts just above it.
        int installedVersionCode = SettingsStore.getInstalledVersionCode(context);

        // run every seeding step newer than the stored version, up to version 23
        for (int i = installedVersionCode + 1; i <= 23; i++) {
            // Only numbers 2, 13 and 15 do any work; every other number up to 23 only advances the
            // stored code. Example: a stored 12 runs step 13 (basic links) and step 15 (extended
            // links, replacing them) and ends with 23 stored. A stored 14 runs only step 15, and a
            // stored 23 or higher runs nothing.
            if (i == 2) {
                seedInspectionElements();
            }
            else if (i == 13) {
                // This step runs before step 15 whenever both are pending, and step 15 then
                // replaces its rows.
                seedBranchenInfoBasic();
            }
            else if (i == 15) {
                // Step 15 is reached only after step 2 has either run in this loop or was recorded
                // on an earlier start.
                seedBranchenInfoExtended();
            }
            // The code is stored after each step rather than once at the end. If a step throws,
            // onCreate stops before recording that number, and the next start begins again with
            // that step.
            SettingsStore.setInstalledVersionCode(context, i);
        }

        // Set up Crashlytics
        Fabric.with(this, new Crashlytics());
    }
}
