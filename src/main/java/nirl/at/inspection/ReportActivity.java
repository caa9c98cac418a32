/*
 * Shows one inspection report as a numbered list of element and question-class rows, and drives
 * the report to a finished PDF. On each resume, LoadReportTask reloads the report and its answers
 * into shared fields, and buildAnswerList redraws the list and a footer button from them. The
 * footer button runs onClickGeneratePdf through several gates: report not closed, profile valid,
 * all questions answered, photos uploaded. It then runs confirmation dialogs, an optional
 * signature and its upload, the metadata submission and createPdf. onPdfResult closes the report
 * and reloads. Uploads chain through callbacks, so each step starts only after the previous one's
 * callback.
 */
package nirl.at.inspection;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.kyanogen.signatureview.SignatureView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nirl.at.inspection.adapter.ElementListAdapter;
import nirl.at.inspection.sync.ReportCallback;
import nirl.at.inspection.sync.ReportResult;
import nirl.at.inspection.sync.ReportSender;
import nirl.at.inspection.upload.FileUploader;
import nirl.at.inspection.upload.UploadCallback;
import nirl.at.inspection.util.AlertUtils;
import nirl.at.inspection.util.ImageUtils;
import nirl.at.inspection.util.ReportFileUtils;
import nirl.at.rlq.db.Antwort;
import nirl.at.rlq.db.Element;
import nirl.at.rlq.db.ElementAttributes;
import nirl.at.rlq.db.Fragenklasse;
import nirl.at.rlq.db.Profile;
import nirl.at.rlq.db.Pruefbericht;
import nirl.at.rlq.db.UserPhoto;
import nirl.at.rlq.pdf.HtmlToPdfSender;
import nirl.at.rlq.pdf.PdfCallback;
import nirl.at.rlq.report.ReportBuilder;
import nirl.at.rlq.report.ReportTemplate;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_report)
public class ReportActivity extends ToolbarActivity implements AdapterView.OnItemClickListener, PdfCallback {

    private static final String TAG = ReportActivity.class.getCanonicalName();

    /**
     * Injected sender; it is used only by submitReportMetadata, to post the current profile's
     * data.
     */
    @Bean
    ReportSender apiClient;
    /**
     * Application instance, used here only to show toasts.
     */
    @App
    SeedingApplication toaster;

    @ViewById
    ListView listView;
    @ViewById
    ImageView statusImage;

    /**
     * Id of the Pruefbericht to show; LoadReportTask loads the report by it and createPdf hands it
     * to ReportBuilder.
     */
    @Extra
    Long reportId;

    /**
     * Application context set in initDialogs; used for uploads, colors, drawables and file
     * helpers, while dialogs are built with the activity itself.
     */
    private Context context;

    /**
     * Replaced by LoadReportTask on its background thread and read on the UI thread by
     * buildAnswerList and the click handlers.
     */
    Pruefbericht report;
    List<Antwort> answers;
    /**
     * Kept so the next buildAnswerList can remove the old footer before adding a new one;
     * otherwise footers would pile up on each reload.
     */
    Button footerButton;

    /**
     * Static, so the scroll position written in onPause survives a new activity instance and is
     * reapplied by buildAnswerList.
     */
    private static int listScrollPosition = 0;
    private static int listScrollOffset = 0;

    /**
     * Set by buildAnswerList and read by onClickGeneratePdf to choose between generating and just
     * closing.
     */
    private boolean allAnswered = false;

    /**
     * generatingDialog covers PDF generation; loadingDialog covers the photo and signature
     * uploads. Both are built in initDialogs and must exist before any upload or createPdf runs.
     */
    private ProgressDialog generatingDialog;
    private ProgressDialog loadingDialog;

    /**
     * Starts the next photo upload with the size of the remaining list as count, or continues the
     * submit flow once nothing is left.
     */
    private void uploadPhotos(Pruefbericht r) {
        List<UserPhoto> photos = UserPhoto.listFor(r, false);
        if (photos.size() > 0) {
            uploadPhoto(photos.get(0), photos.size());
        } else {
            onClickGeneratePdf(null);
        }
    }

    /**
     * Uploads the UserPhoto "photo" for Pruefbericht of this ReportActivity. Calls itself again by invoking uploadPhotos
     * after successful upload (therefore as well onClickGeneratePdf if no further photos have to be uploaded).
     * @param photo Photo to upload.
     * @param count Number of photos to upload (the displayed progress increases).
     */
    private void uploadPhoto(final UserPhoto photo, int count) {
        // Progress shown is 100/(count+0.333): with 3 photos left it is about 30.0, and with 1
        // left about 75.0, so it rises as the list shrinks.
        String msg = String.format(getString(R.string.progressDlg_prepare_report_please_wait), 100.0 / (count + 0.333));
        loadingDialog.setMessage(msg);
        loadingDialog.show();
        UploadCallback cb = new UploadCallback() {
            @Override
            public void onUploadFinished(String filePath, boolean success) {
                loadingDialog.dismiss();
                Log.d(TAG, "UserImageUpload: " + (success ? "success" : "error") + "; Path=" + filePath);
                // The photo is marked uploaded and saved before uploadPhotos is called again, so
                // the next call fetches the list afresh for the next photo.
                if (success) {
                    photo.setUploaded(true);
                    photo.save();
                    uploadPhotos(report);
                } else {
                    // A failure ends the chain with an alert; photos already marked stay uploaded,
                    // so the next button press resumes with the rest.
                    AlertUtils.showAlert(ReportActivity.this, getString(R.string.toast_image_upload_not_possible));
                }
            }
        };
        FileUploader.uploadFile(context, cb, photo.getPath(), "http://upload.example:8080/", "checkremu");
    }

    /**
     * Asynchronous: the list is rebuilt in the task's onPostExecute, not when this returns.
     */
    private void loadReport() {
        new LoadReportTask(this).execute();
    }

    /**
     * Flattens the ordered answers into rows. A new ELEMENT row starts a new element position,
     * numbered "1", "2", and so on. A FRAGENKLASSE row starts each question class inside it,
     * numbered "1.1", "1.2", and so on. The method also counts open answers and refreshes the
     * title, status image and footer button.
     */
    private void buildAnswerList() {
        List<ElementListAdapter.Item> items = new ArrayList<>();
        Element oldElement = null;
        Fragenklasse oldFklasse = null;
        ElementAttributes attributes = null;
        // aIndex numbers element rows, fIndex numbers classes within the current element, and
        // elementCount holds the previous answer's running number.
        int aIndex = 0, fIndex = 0, elementCount = 0;
        int answeredQuestionCount = 0;
        for (Antwort a : answers) {
            Element e = a.getElement();
            // For example, two answers for the same element with running numbers 1 then 2 give two
            // ELEMENT rows, because 2 > 1. The first answer always qualifies, since oldElement is
            // null.
            if (!e.equals(oldElement) || a.getElementLfdNr() > elementCount) { // If we are at a new element position.
                aIndex++; fIndex = 0;
                // Looked up or created once per element position and reused for every following
                // answer until the next position; its accessibility affects the counting below.
                attributes = ElementAttributes.findOrCreate(report, e, a.getElementLfdNr());
                items.add(new ElementListAdapter.Item(
                        ElementListAdapter.Item.ItemType.ELEMENT,
                        e,
                        null,
                        e.getBezeichnung(),
                        a.getElementAnzahl(),
                        a.getElementLfdNr(),
                        false,
                        a.getId(),
                        "" + aIndex,
                        a.getFrage().getText(),
                        "",
                        true,
                        attributes.isAccessible()
                ));
            }
            Fragenklasse f = a.getFragenklasse();
            // fIndex == 0 forces a class row right after each new element row, even when the class
            // equals the last one of the previous element.
            if (!f.equals(oldFklasse) || fIndex == 0) {
                fIndex++;
                items.add(new ElementListAdapter.Item(
                        ElementListAdapter.Item.ItemType.FRAGENKLASSE,
                        e,
                        f,
                        f.getTitel(),
                        a.getElementAnzahl(),
                        a.getElementLfdNr(),
                        Fragenklasse.allQuestionsAnswered(report, e, a.getElementLfdNr(), f),
                        a.getId(),
                        aIndex + "." + fIndex,
                        a.getFrage().getText(),
                        "",
                        true,
                        attributes.isAccessible()
                ));
            }
            // An answer counts as done if it is answered, if its question is optional, or if its
            // element position is marked not accessible.
            answeredQuestionCount += (a.istBeantwortet() || a.getFrage().isOptional() || !attributes.isAccessible()) ? 1 : 0;
            elementCount = a.getElementLfdNr();
            oldFklasse = f;
            oldElement = e;
        }

        setActionTitle(report.getAnlage().getBezeichnung());
        // Subtitle shows the open count; for example, 10 answers with 7 counted give 3.
        setActionSubtitle(String.format(getString(R.string.subtitle_open_answers), answers.size()-answeredQuestionCount));
        // With no answers at all, 0 == 0 makes the report count as all answered.
        allAnswered = answeredQuestionCount == answers.size();
        statusImage.setAlpha(allAnswered ? 1.0f : 0.75f);
        ViewGroup.LayoutParams iparams = statusImage.getLayoutParams();
        // Raw pixel sizes: the status image doubles from 150 to 300 when everything is answered.
        iparams.width = allAnswered ? 300 : 150;
        iparams.height = allAnswered ? 300 : 150;
        statusImage.requestLayout();

        // Create the adapter to convert the array to views
        ElementListAdapter adapter = new ElementListAdapter(items, this);
        // Attach the adapter to a ListView
        listView.setAdapter(adapter);
        // Restores the position saved in onPause; the first build uses position 0 and offset 0.
        listView.setSelectionFromTop(listScrollPosition, listScrollOffset);
        listView.setOnItemClickListener(this);

        // Required because this method runs on every reload, including from onPdfResult.
        if (footerButton != null)
            listView.removeFooterView(footerButton);
        footerButton = new Button(context);
        footerButton.setBackgroundColor(ContextCompat.getColor(context, R.color.ci_violet_0));
        footerButton.setTextColor(ContextCompat.getColor(context, R.color.ci_white_2));
        footerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickGeneratePdf(v);
            }
        });
        // Returning true consumes long presses, so only a normal click triggers
        // onClickGeneratePdf.
        footerButton.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // A closed report shows the close label. An open one shows generate when all is answered,
        // otherwise save; the save label leads onClickGeneratePdf to just finish.
        String btnText = getString(R.string.btn_close);
        if (!report.isAbgeschlossen()) {
            btnText = getString(allAnswered ? R.string.btn_generate_report : R.string.btn_save);
        }
        footerButton.setText(btnText);
        if (allAnswered) {
            // Icon placed 150 px from the left, 128 px wide and 116 px tall; bounds are set by
            // hand because setCompoundDrawables does not size the drawable.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.hacken_logo);
            if (drawable != null)
                drawable.setBounds(150, 0, 150+128, 116);
            footerButton.setCompoundDrawables(drawable, null, null, null);
        }
        listView.addFooterView(footerButton);
    }

    /**
     * Uploads the saved signature image with a fixed progress value of 50.0.
     */
    private void uploadSignature() {
        String msg = String.format(getString(R.string.progressDlg_prepare_report_please_wait), 50.0);
        loadingDialog.setMessage(msg);
        loadingDialog.show();
        UploadCallback cb = new UploadCallback() {
            @Override
            public void onUploadFinished(String filePath, boolean success) {
                loadingDialog.dismiss();
                Log.d(TAG, "SignatureUpload: " + (success ? "success" : "error") + "; Path=" + filePath);
                if (success) {
                    report.setSignatureUploaded(true);
                    report.save();
                    // The metadata request's result is only logged, so PDF creation starts right
                    // away, whatever that request returns.
                    submitReportMetadata();
                    createPdf();
                } else {
                    AlertUtils.showAlert(ReportActivity.this, getString(R.string.toast_image_upload_not_possible));
                }
            }
        };
        FileUploader.uploadFile(context, cb, report.getSignatureImagePath(), "http://upload.example:8080/", "checkremu");
    }

    /**
     * Sends the current profile's company, contact and address fields plus the stored Gmail
     * address; the callback only logs success.
     */
    private void submitReportMetadata() {
        Profile p = Profile.getCurrentProfile();
        ReportCallback cb = new ReportCallback() {
            @Override
            public void onReport(boolean success, ReportResult result) {
                Log.d(TAG, "Success: " + success);
            }
        };
        String gmail = SettingsStore.getGmailAddress(context);
        apiClient.sendReport(cb, p.getCompanyName(), p.getEmail(), p.getUid(), p.getFn(), p.getStreet(), p.getTown(), gmail);
    }

    /**
     * Needs external storage write permission. Without it, it requests the permission, and
     * onRequestPermissionsResult calls this method again once granted.
     */
    private void createPdf() {
        String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ReportFileUtils.hasPermission(context, perm)) {
            generatingDialog.show();
            // The inspection date is set to now and saved before the template is built from
            // reportId.
            report.setPruefDatum(new Date());
            report.save();
            ReportTemplate gen = new ReportBuilder(context, reportId);
            String html = gen.toHtml();
            // The template's header HTML goes to HtmlToPdfSender as the last argument; the PDF
            // result comes back through onPdfResult on this activity.
            String footerHtml = gen.getHeaderHtml();
            HtmlToPdfSender.requestPdf(this, getApplicationContext(), html, ReportFileUtils.buildReportFileName(report), footerHtml);
        } else {
            Log.d(TAG, "We do not have permission to write files to external storage yet! Requesting them!");
            // The request code 826 must match the case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] { perm }, 826);
        }
    }

    /**
     * PDF callback. On success the report is saved as closed, then the list is rebuilt at once
     * from the in-memory report, so the footer shows the close label. The report dialog opens, and
     * the reload started just before rebuilds the list again when it finishes.
     */
    @Override
    public void onPdfResult(File pdfFile, boolean success) {
        if (success) {
            // Mark report as generated
            report.setAbgeschlossen(true);
            report.save();
            generatingDialog.dismiss();
            loadReport();
            buildAnswerList();
            ReportFileUtils.showReportDialog(this, pdfFile);
        } else {
            generatingDialog.dismiss();
            AlertUtils.showAlert(this, getString(R.string.dlg_error_generating_pdf));
        }
    }

    /**
     * Runs after view injection, so the dialogs exist before onResume triggers loading and before
     * any button can be pressed.
     */
    @AfterViews
    void initDialogs() {
        Log.d(TAG, "Started ReportActivity activity!");
        context = getApplicationContext();
        generatingDialog = new ProgressDialog(this);
        generatingDialog.setMessage(getString(R.string.progressDlg_generating_pdf_please_wait));
        generatingDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.spinning_fan, null));
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.spinning_fan, null));
    }

    /**
     * Called when the user clicks the 'Generate Pdf' button.
     *
     * @param view View that was pressed.
     */
    public void onClickGeneratePdf(View view) {
        // A closed report only toasts and finishes. An invalid profile offers the profile editor.
        // Unanswered questions finish the screen. Pending photos start uploads. Otherwise three
        // dialogs follow in turn: confirm inputs, confirm costs, then signature or skip.
        if (!report.isAbgeschlossen()) {
            AlertDialog.Builder builder;
            if (!Profile.getCurrentProfile().isValid()) {
                builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_missing_profile_data)
                        .setMessage(R.string.dialog_message_missing_profile_data)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                EditProfileActivity_.intent(ReportActivity.this).start();
                            }
                        });
                builder.setIcon(R.drawable.ic_info_outline).show();
                // Returns without finishing, so the user comes back to this list after editing the
                // profile.
                return;
            } else {
                if (allAnswered) {
                    if (!report.allImagesUploaded()) {
                        // Each upload reports back through uploadPhotos and finally re-enters this
                        // method.
                        uploadPhotos(report); // Start sending images to web server.
                        return;
                    } else {
                        builder = new AlertDialog.Builder(this)
                                .setTitle(R.string.dialog_input_correct)
                                .setMessage(R.string.dialog_message_inputs_correct)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        new AlertDialog.Builder(ReportActivity.this)
                                                .setTitle(R.string.dialog_costs_will_occur)
                                                .setMessage(R.string.dialog_message_costs_will_occur)
                                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        AlertDialog.Builder builder;
                                                        LayoutInflater inflater = getLayoutInflater();
                                                        builder = new AlertDialog.Builder(ReportActivity.this);
                                                        builder.setTitle(R.string.dlg_signature_title);
                                                        builder.setMessage(R.string.dlg_signature_message);
                                                        final View dialogView = inflater.inflate(R.layout.dialog_signature, null);
                                                        builder.setView(dialogView);
                                                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                SignatureView signatureView = (SignatureView) dialogView.findViewById(R.id.signature_view);
                                                                // The drawn signature is scaled with
                                                                // ImageUtils.scaleBitmap using 300 and written to a
                                                                // new temp file. Its path is saved on the report
                                                                // before the upload, since uploadSignature reads it
                                                                // from there.
                                                                Bitmap scaled = ImageUtils.scaleBitmap(signatureView.getSignatureBitmap(), 300);
                                                                // On an IOException the trace is printed and nothing
                                                                // further happens; the dialog closes without upload
                                                                // or PDF.
                                                                try {
                                                                    File tmp = ImageUtils.createTempImageFile(context);
                                                                    String path = ImageUtils.saveBitmapToPath(scaled, tmp.getAbsolutePath());
                                                                    report.setSignatureImagePath(path);
                                                                    report.save();
                                                                    uploadSignature();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        })
                                                                .setNegativeButton(R.string.dlg_signature_btn_skip, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // Skipping the signature sends the metadata and
                                                                        // creates the PDF without any signature upload.
                                                                        submitReportMetadata();
                                                                        createPdf();
                                                                    }
                                                                });
                                                        builder.create();
                                                        builder.show();
                                                    }
                                                })
                                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                                .setIcon(R.drawable.ic_info_outline).show();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null);
                        builder.setIcon(R.drawable.ic_info_outline).show();
                        return;
                    }
                } else {
                    // When not everything is answered, the footer acts as "save": the answers are
                    // already stored, so the screen just closes.
                    this.finish();
                    return;
                }
            }
        } else {
            // Also reached when the footer reads close; after the toast, finish below ends the
            // screen.
            toaster.showToast(getString(R.string.toast_report_already_generated));
        }
        this.finish();
    }

    /**
     * Opens the question form for a FRAGENKLASSE row, passing the element, its running number, its
     * total count and the class. Closed reports only show a toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View item, int pos, long id) {
        Log.d("onListItemClick", "pos=" + pos + "; id=" + id);
        final ElementListAdapter.Item e = (ElementListAdapter.Item) listView.getItemAtPosition(pos);
        if (!report.isAbgeschlossen()) {
            switch (e.type) {
                // Element header rows are not clickable targets.
                case ELEMENT:
                    break;
                case FRAGENKLASSE:
                    InstructionFormActivity_.intent(ReportActivity.this)
                            .reportId(report.getId())
                            .elementId(e.element.getId())
                            .elementLfdNr(e.index)
                            .elementTotal(e.count)
                            .fragenklasseId(e.fragenklasse.getId())
                            .start();
            }
        } else {
            toaster.showToast(getString(R.string.toast_report_already_generated));
        }
    }

    @Override
    protected void onPause() {
        // Saves the first visible row and the pixel offset of its top edge below the list padding;
        // with no child, the offset is 0.
        listScrollPosition = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        listScrollOffset = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
        super.onPause();
    }

    // Handle result of Permission Dialogue
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant reruns createPdf. A denial with rationale asks again. A denial without rationale
        // means the dialog won't show again, so the user is sent to the app settings.
        switch (requestCode) {
            case 826:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "We got the permission!");
                    createPdf();
                } else {
                    // Permission was also NOT granted
                    Log.d(TAG, "We still do not have the permission!");
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // ACTION: Request the permission aka ask the user for the permission and
                        // enable the user to "say" never ask again for this permission!
                        Log.d(TAG, "Ask the user a second time for the permission and offer him to check the option 'Never ask for permission again'");
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 826);
                    } else {
                        // No rationale is to be shown, so the user is assumed to have chosen "Never Ask Again".
                        Log.d(TAG, "The user seems to have said 'Never ask again for permission'");
                        // Asks the user to change the permission settings and grant storage
                        // access, just before the settings screen opens.
                        toaster.showToast("Bitte \u00e4ndere deine Berechtigungseinstellungen und gew\u00e4hre Speicherzugriff!");
                        ReportFileUtils.openAppSettings(this);
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadReport();
    }

    /**
     * A background task that is used to load the report AND its answers into ReportActivity
     */
    public class LoadReportTask extends AsyncTask<Void, Integer, Object> {

        /**
         * Fields of the task; this context is the activity passed in, needed for the dialog, and
         * it shadows the outer application context.
         */
        private ProgressDialog progressDialog;
        private Context context;

        /**
         * The dialog is not cancelable, so it stays open until onPostExecute; that is the
         * condition onPostExecute checks before building the list.
         */
        LoadReportTask(Context ctx) {
            context = ctx;
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getString(R.string.progress_dialog_loading_title));
            progressDialog.setMessage(getString(R.string.progress_dialog_loading_msg));
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.spinning_fan, null));
        }

        /**
         * Runs off the UI thread and writes straight into the outer report and answers fields; it
         * returns nothing.
         */
        protected Object loadInBackground(Void... params) {
            report = Pruefbericht.findById(Pruefbericht.class, reportId);
            // Answers are selected by the pruefbericht column equal to the report id, in the order
            // the store returns them, which buildAnswerList relies on for grouping.
            answers = Antwort.find(Antwort.class, "pruefbericht = ?", String.valueOf(report.getId()));
            return null;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return loadInBackground(params);
        }

        /**
         * The list is built only while the dialog is still showing, so this runs once per task, on
         * the UI thread.
         */
        protected void onPostExecute(Object result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                buildAnswerList();
            }
        }

        protected void onPreExecute() {
            progressDialog.show();
        }
    }
}
