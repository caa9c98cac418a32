/*
 * Shows the stored answers for one question class of one element occurrence inside an inspection
 * report, keyed by the report, question class and element ids and the element's running number
 * passed as extras. onResume reloads every record from the database and rebuilds the list, footer,
 * thumbnails and titles; onPause saves every answer and the element attributes and warns when
 * questions remain unanswered. A switch marks the element as not accessible, which greys out and
 * disables the list, shows the exception button and makes the unanswered count zero. Up to three
 * user photos can be added: a permission check leads to a camera intent, and onActivityResult
 * stores, uploads and redisplays the result as thumbnails that open or delete the photo.
 */
package nirl.at.inspection;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nirl.at.inspection.adapter.QuestionListAdapter;
import nirl.at.inspection.adapter.QuestionListAdapter.QuestionItem;
import nirl.at.inspection.adapter.QuestionListAdapter.QuestionKind;
import nirl.at.rlq.db.Antwort;
import nirl.at.rlq.db.BranchenInfo;
import nirl.at.rlq.db.Element;
import nirl.at.rlq.db.ElementAttributes;
import nirl.at.rlq.db.Fragenklasse;
import nirl.at.rlq.db.Pruefbericht;
import nirl.at.rlq.db.UserPhoto;
import nirl.at.inspection.sync.ReportSender;
import nirl.at.inspection.upload.FileUploader;
import nirl.at.inspection.upload.UploadCallback;
import nirl.at.inspection.util.ImageUtils;
import nirl.at.inspection.util.ReportFileUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_instruction_form)
public class InstructionFormActivity extends ToolbarActivity implements View.OnLongClickListener {

    @ViewById
    ListView questionList;
    @ViewById
    Button exceptionButton;

    @ViewById
    TextView titleView2;

    @ViewById
    LinearLayout photoLayout;
    /**
     * The three thumbnail slots show photos at list positions 0, 1 and 2 in query order.
     */
    @ViewById(R.id.iv_thumbnail1)
    ImageView thumbnailView1;
    @ViewById(R.id.iv_thumbnail2)
    ImageView thumbnailView2;
    @ViewById(R.id.iv_thumbnail3)
    ImageView thumbnailView3;

    @Bean
    ReportSender syncHelper;

    private static final String TAG = InstructionFormActivity.class.getCanonicalName();

    private QuestionListAdapter questionAdapter;

    /**
     * Together with fragenklasseId, elementId and elementLfdNr this keys every record query in
     * loadData.
     */
    @Extra
    long reportId;
    @Extra
    long fragenklasseId;
    @Extra
    long elementId;
    /**
     * Zero-based running number of the element occurrence; updateTitle shows it plus one.
     */
    @Extra
    int elementLfdNr;
    private Pruefbericht inspectionReport;
    private Element element;
    private Fragenklasse questionClass;
    /**
     * Holds the accessibility flag for this report, element and running number; it is created on
     * first load and saved in onPause.
     */
    private ElementAttributes elementAttributes;

    /**
     * Application context set in init and used for colors, files, permissions and uploads.
     */
    private Context context;

    @ViewById
    FloatingActionButton addPhotoButton;

    private List<UserPhoto> photos;
    private List<Antwort> answers;
    private List<BranchenInfo> branchInfos;

    /**
     * Kept so the previous footer can be removed before a new one is added on each rebuild.
     */
    private Button footerButton;

    /**
     * Cleared by takePhoto so the pause caused by opening the camera does not show the unanswered
     * warning; onResume sets it back to true.
     */
    private boolean checkAnswers = true;

    /**
     * Static, so the capture target and intent set before the camera opens are still readable in
     * onActivityResult if the activity instance is recreated in the same process.
     */
    private static File photoFile;
    private static Intent captureIntent;

    /**
     * Number of occurrences of this element; above 1 the title gets a suffix such as 2/3.
     */
    @Extra
    int elementTotal;

    int questionCount;

    @ViewById
    SwitchCompat accessSwitch;

    @App
    SeedingApplication toaster;

    /**
     * Depth-first, so every nested child of the list is enabled or disabled along with it.
     */
    private void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledRecursive(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Falls back to an error icon when the file is missing or cannot be decoded into a bitmap.
     */
    private void showThumbnail(ImageView iv, UserPhoto p) {
        boolean displayed = false;
        if (ReportFileUtils.fileExists(p.getPath())) {
            Bitmap b = BitmapFactory.decodeFile(p.getPath());
            if (b != null) {
                iv.setImageBitmap(b);
                displayed = true;
            }
        }
        if (!displayed) {
            iv.setImageResource(R.drawable.ic_error);
        }
    }

    /**
     * The upload completes through the callback; only on success is the photo marked uploaded and
     * saved again, while a failure is just logged and leaves the flag unset.
     */
    private void uploadPhoto(final UserPhoto p) {
        UploadCallback callback = new UploadCallback() {
            @Override
            public void onUploadFinished(String docPath, boolean success) {
                if (success) {
                    Log.d(TAG, "UserImageUpload erfolgreich; Path=" + docPath);
                    p.setUploaded(true);
                    p.save();
                } else {
                    Log.e(TAG, "UserImageUpload schlug fehl; Path=" + docPath);
                }
            }
        };
        FileUploader.uploadFile(context, callback, p.getPath(), "http://upload.example:8080/", "checkremu");
    }

    /**
     * The position comes from a thumbnail slot, which is only visible when a photo exists at that
     * index.
     */
    private void showPhotoDialog(final int position) {
        UserPhoto p = photos.get(position);
        if (p == null) {
            toaster.showToast(getString(R.string.toast_error_loading_userphoto));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Deletion asks for a second confirmation before anything is removed.
                    confirmDeletePhoto(position);
                    dialogInterface.dismiss();
                }
            });

            final AlertDialog dialog = builder.create();
            View v = getLayoutInflater().inflate(R.layout.dialog_userphoto, null);
            dialog.setView(v);
            // The title counts photos from 1, so position 0 is shown as photo 1.
            dialog.setTitle(getString(R.string.dialog_title_userphoto) + " " + (position + 1));
            // The image view is looked up once the dialog is showing, when its content view is in
            // place, and is left empty if the file is gone.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    ImageView photoView = (ImageView) dialog.findViewById(R.id.iv_userphoto);
                    UserPhoto p = photos.get(position);
                    if (ReportFileUtils.fileExists(p.getPath())) {
                        if (photoView != null) {
                            Bitmap bitmap = BitmapFactory.decodeFile(p.getPath());
                            photoView.setImageBitmap(bitmap);
                        }
                    }
                }
            });
            dialog.show();
        }
    }

    private void confirmDeletePhoto(final int position) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_delete_forever_black_24px)
                .setTitle(R.string.dialog_title_delete_this_photo)
                .setMessage(R.string.dlg_are_you_sure)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePhoto(position);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Removes the image file if present, then the database record, and reloads so the thumbnail
     * slots shift down to fill the gap.
     */
    private void deletePhoto(int position) {
        UserPhoto p = photos.get(position);
        if (p != null) {
            String path = p.getPath();
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            p.delete();
        }
        loadData();
        updateThumbnails();
    }

    /**
     * All lookups use the extras as string query arguments; photos and answers must match all four
     * keys, while branch info depends only on the element.
     */
    private void loadData() {
        inspectionReport = Pruefbericht.findById(Pruefbericht.class, reportId);
        questionClass = Fragenklasse.findById(Fragenklasse.class, fragenklasseId);
        element = Element.findById(Element.class, elementId);

        photos = UserPhoto.find(UserPhoto.class, "pruefbericht = ? AND element = ? AND element_lfd_nr = ? AND fragenklasse = ?",
                "" + reportId, "" + elementId, "" + elementLfdNr, "" + fragenklasseId);

        answers = Antwort.find(Antwort.class, "pruefbericht = ? AND element = ? AND element_lfd_nr = ? AND fragenklasse = ?",
                "" + reportId, "" + elementId, "" + elementLfdNr, "" + fragenklasseId);

        branchInfos = BranchenInfo.find(BranchenInfo.class, "element = ?", "" + elementId);

        elementAttributes = ElementAttributes.findOrCreate(inspectionReport, element, elementLfdNr);
    }

    /**
     * Builds one question item per stored answer and replaces the adapter, so every call fully
     * redraws the list.
     */
    private void populateList() {
        List<QuestionItem> list = new ArrayList<>();

        for (Antwort a : answers) {
            list.add(new QuestionItem(QuestionKind.FRAGE, null, null, "", 1, a.istBeantwortet(), a.getId(), "", a.getFrage(), a, a.getFrage().isOptional()));
        }

        String title = questionClass.getTitel();
        titleView2.setText(title);

        questionAdapter = new QuestionListAdapter(list, this);
        questionList.setAdapter(questionAdapter);

        updateThumbnails();

        // Without removing the old footer, each onResume would stack another save button under the
        // list.
        if (footerButton != null) {
            questionList.removeFooterView(footerButton);
        }

        footerButton = new Button(context);
        footerButton.setBackgroundColor(ContextCompat.getColor(context, R.color.ci_violet_0));
        footerButton.setTextColor(ContextCompat.getColor(context, R.color.ci_white_2));
        // The label depends on whether the report is completed, but both labels simply finish the
        // screen; answers are saved in onPause.
        footerButton.setText(getString(inspectionReport.isAbgeschlossen() ? R.string.btn_close : R.string.btn_save));
        footerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        questionList.addFooterView(footerButton);

        // The add-photo button is only shown when branch info exists for this element.
        addPhotoButton.setVisibility(branchInfos != null && branchInfos.size() > 0 ? View.VISIBLE : View.GONE);
        exceptionButton.setVisibility(accessSwitch.isChecked() ? View.VISIBLE : View.GONE);

        updateTitle();
        updateAccessSwitch();
    }

    private void updateThumbnails() {
        // For example with two photos the strip is visible, slots 1 and 2 show images and slot 3
        // becomes INVISIBLE so the layout keeps its spacing.
        photoLayout.setVisibility(photos.size() > 0 ? View.VISIBLE : View.GONE);
        if (photos.size() > 0) {
            showThumbnail(thumbnailView1, photos.get(0));
        }
        thumbnailView1.setVisibility(photos.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        if (photos.size() > 1) {
            showThumbnail(thumbnailView2, photos.get(1));
        }
        thumbnailView2.setVisibility(photos.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        if (photos.size() > 2) {
            showThumbnail(thumbnailView3, photos.get(2));
        }
        thumbnailView3.setVisibility(photos.size() > 2 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Walks the adapter's positions only, so the footer button beyond the last item is not read as
     * a question.
     */
    private void saveAnswers() {
        QuestionItem item;
        for (int i = 0; i < questionAdapter.getCount(); i++) {
            item = (QuestionItem) questionList.getItemAtPosition(i);
            if (item != null) {
                item.answer.save();
            }
        }
    }

    /**
     * Counts items whose editable flag is false and subtracts those already answered; for example
     * five such items with three answered give 2, and an inaccessible element always gives 0.
     */
    private int countUnanswered() {
        if (!elementAttributes.isAccessible()) {
            return 0;
        }
        QuestionItem item;
        int total = 0;
        int answered = 0;
        for (int i = 0; i < questionAdapter.getCount(); i++) {
            item = (QuestionItem) questionList.getItemAtPosition(i);
            if (item != null && !item.editable) {
                total++;
                if (item.answer.istBeantwortet()) {
                    answered++;
                }
            }
        }
        return (total - answered);
    }

    /**
     * The capture intent is started with request code 8278, which onActivityResult checks; failure
     * to create the temp file shows an error toast instead.
     */
    private void takePhoto() {
        checkAnswers = false;
        try {
            photoFile = ImageUtils.createTempImageFile(context);
            captureIntent = ImageUtils.createCaptureIntent(context, photoFile);
            startActivityForResult(captureIntent, 8278);
        } catch (IOException e) {
            e.printStackTrace();
            toaster.showToast(getString(R.string.toast_error_taking_photo));
        }
    }

    /**
     * The switch is on when the element is not accessible; changing its state here runs
     * onAccessChanged, which applies the matching list and title state.
     */
    private void updateAccessSwitch() {
        accessSwitch.setChecked(!elementAttributes.isAccessible());
    }

    @CheckedChange(R.id.accessSwitch)
    public void onAccessChanged(CompoundButton v, boolean isChecked) {
        // A checked switch means not accessible: the list is disabled and faded to a third, and
        // the exception button appears.
        setEnabledRecursive(questionList, !isChecked);
        exceptionButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        questionList.setAlpha(isChecked ? 0.33f : 1.f);
        v.setBackgroundResource(isChecked ? R.color.ci_yellow_2 : R.color.ci_white_1);
        // Only updates the in-memory attributes; they are persisted in onPause.
        elementAttributes.setAccessible(!isChecked);
        updateTitle();
    }

    /**
     * Only prepares context and focus; data is loaded in onResume, which runs after this.
     */
    @AfterViews
    void init() {
        Log.d(TAG, "Started InstructionFormActivity activity!");
        context = getApplicationContext();
        // Lets input widgets inside list rows take focus.
        questionList.setItemsCanFocus(true);
    }

    /**
     * For example facility A, element Fan, running number 1 and a total of 3 give the title A -
     * Fan 2/3; the subtitle shows the unanswered count.
     */
    public void updateTitle() {
        String title = inspectionReport.getAnlage().getBezeichnung() + " - " + element.getBezeichnung() + (elementTotal > 1 ? " " + (elementLfdNr + 1) + "/" + elementTotal : "");
        String subTitle = String.format(getString(R.string.subtitle_unanswered_questions), countUnanswered());
        setActionTitle(title);
        setActionSubtitle(subTitle);
    }

    /**
     * Storage permission is checked first and camera permission only once storage is granted, so
     * at most one rationale dialog appears per call; when a dialog is shown, no photo is taken in
     * this call.
     */
    public void checkPermissionsAndTakePhoto() {
        String msg;
        int requestType = -1;
        AlertDialog.Builder dialog = null;
        if (!ReportFileUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.d(TAG, "We do not have write external storage permission for taking a photo!");
            msg = getString(R.string.rationale_write_external_storage_for_photo);
            requestType = 160;
            dialog = new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // If the system will no longer ask, the user is sent to the app
                            // settings instead of requesting again.
                            if (ReportFileUtils.mayRequestPermission(InstructionFormActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                ActivityCompat.requestPermissions(InstructionFormActivity.this, permissions, 160);
                            } else {
                                Log.d(TAG, "The user refused to grant write external storage permission to be able to take a photo. Let's offer him to change this in the system settings.");
                                String msg = getString(R.string.toast_grant_external_storage_permission_in_settings);
                                toaster.showToast(msg);
                                ReportFileUtils.openAppSettings(context);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.d(TAG, "We did not get write external permission for taking a photo!");
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            Log.d(TAG, "We did not get write external permission for taking a photo!");
                        }
                    });

        } else {
            if (!ReportFileUtils.hasPermission(context, Manifest.permission.CAMERA)) {
                Log.d(TAG, "We do not have camera permission for taking a photo!");
                msg = getString(R.string.rationale_camera_permission_for_photo);
                requestType = 171;
                dialog = new AlertDialog.Builder(this)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (ReportFileUtils.mayRequestPermission(InstructionFormActivity.this, Manifest.permission.CAMERA)) {
                                    String[] permissions = new String[]{Manifest.permission.CAMERA};
                                    ActivityCompat.requestPermissions(InstructionFormActivity.this, permissions, 171);
                                } else {
                                    Log.d(TAG, "The user refused to grant camera permission to be able to take a photo. Let's offer him to change this in the system settings.");
                                    String msg = getString(R.string.toast_grant_camera_permission_in_settings);
                                    toaster.showToast(msg);
                                    ReportFileUtils.openAppSettings(context);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Log.d(TAG, "We did not get camera permission for taking a photo!");
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                Log.d(TAG, "We did not get camera permission for taking a photo!");
                            }
                        });
            }
        }
        // alle Berechtigungen OK
        if (dialog == null || requestType == -1) {
            // Both values are set together in each branch, so a missing dialog means every
            // permission is already granted.
            takePhoto();
        } else {
            dialog.setIcon(R.drawable.ic_info_outline).show();
        }

    }

    @Override
    public void onActivityResult(
            int reqCode,
            int resultCode,
            Intent resultData) {
        if (resultCode == Activity.RESULT_OK) {
            // gabs kein Abbruch?
            if (reqCode == 8278) {
                // ist von TakePhoto
                // Bild aus Resultat laden
                Bitmap bitmap = ImageUtils.getImageFromResult(context, resultCode, captureIntent, photoFile);
                // neue Datei erzeugen
                try {
                    // The captured bitmap is written to a fresh temp file, and the new record
                    // points at that saved path.
                    File newFile = ImageUtils.createTempImageFile(context);
                    String fileName = newFile.getAbsolutePath();
                    String path = ImageUtils.saveBitmapToPath(bitmap, fileName);
                    //UserPhoto erzeugen
                    UserPhoto userPhoto = new UserPhoto(path, inspectionReport, element, elementLfdNr, questionClass);
                    // speichern und hochladen
                    if (ReportFileUtils.fileExists(path)) {
                        // Only stored and uploaded when the saved file really exists; in either
                        // case the data and list are reloaded afterwards.
                        userPhoto.save();
                        uploadPhoto(userPhoto);
                    } else {
                        toaster.showToast(getString(R.string.toast_error_taking_photo));
                    }
                    // reload GUI
                    loadData();
                    populateList();
                } catch (IOException e) {
                    e.printStackTrace();
                    toaster.showToast(getString(R.string.toast_error_taking_photo));
                }
            } else {
                super.onActivityResult(reqCode, resultCode, resultData);
            }
        } else {
            toaster.showToast(getString(R.string.toast_error_taking_photo));
        }
    }

    public void onClickAddPhoto(View theButton) {
        // Sizes 0, 1 and 2 allow another photo, capping the total at three to match the thumbnail
        // slots.
        if (photos.size() <= 2) {
            checkPermissionsAndTakePhoto();
        } else {
            String msg = getString(R.string.toast_limit_of_userphoto_count_reached);
            toaster.showToast(msg);
        }
    }

    public void onClickSave(View theButton) {
        finish();
    }

    public void onClickSaveBtn(View theButton) {
        finish();
    }

    /**
     * Uses the first branch info's link, or an empty link when none exists, in both the HTML
     * message and the OK action.
     */
    public void onClickShowLinkDialog(View v) {
        String link = "";
        if (branchInfos != null && branchInfos.size() > 0) {
            BranchenInfo firstInfo = branchInfos.get(0);
            link = firstInfo.getLink();
        }
        String msg = String.format(getString(R.string.dlg_msg_elementinfo), link);
        final String finalLink = link;
        TextView message = (TextView) new AlertDialog.Builder(this)
                .setIcon(R.drawable.cart_outline)
                .setTitle(R.string.title_dlg_link)
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalLink));
                        startActivity(browserIntent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show()
                .findViewById(android.R.id.message);
        // The message view is only found after show, and the movement method makes the HTML link
        // in it clickable.
        message.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Maps the thumbnail's id to its photo index; any other view is ignored.
     */
    public void onClickThumbnail(View v) {
        int position;
        switch (v.getId()) {
            case R.id.iv_thumbnail1: {
                position = 0;
                break;
            }
            case R.id.iv_thumbnail2: {
                position = 1;
                break;
            }
            case R.id.iv_thumbnail3: {
                position = 2;
                break;
            }
            default: {
                return;
            }
        }
        showPhotoDialog(position);
    }

    /**
     * Always returns true so the long press is consumed and no click follows; long-pressing a
     * thumbnail asks to delete its photo.
     */
    @Override
    public boolean onLongClick(View v) {
        int position;
        switch (v.getId()) {
            case R.id.iv_thumbnail1: {
                position = 0;
                break;
            }
            case R.id.iv_thumbnail2: {
                position = 1;
                break;
            }
            case R.id.iv_thumbnail3: {
                position = 2;
                break;
            }
            default: {
                return true;
            }
        }
        confirmDeletePhoto(position);
        return true;
    }


    @Override
    protected void onPause() {
        // Answers and attributes are saved before the check, so the count reflects what was just
        // stored.
        saveAnswers();
        elementAttributes.save();
        if (elementAttributes.isAccessible()) {
            if (countUnanswered() > 0 && checkAnswers) {
                String msg = getString(R.string.toast_you_have_not_answered_all_questions_of_this_fragenklasse);
                toaster.showToast(msg);
                toaster.showToast(msg);
            } else {
                Log.d(TAG, "Alle obligatorischen Fragen wurden beantwortet.");
            }
        } else {
            Log.d(TAG, "Zugang zum Element ist nicht möglich. Deshalb wird keine Überprüfung vorgenommen ob alle Fragen beantwortet wurden.");
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Long-click listeners are attached here rather than in the layout, with this activity
        // handling them.
        thumbnailView1.setOnLongClickListener(this);
        thumbnailView2.setOnLongClickListener(this);
        thumbnailView3.setOnLongClickListener(this);

        loadData();
        populateList();

        // Reset after returning from the camera so later pauses warn about unanswered questions
        // again.
        checkAnswers = true;
    }

}
