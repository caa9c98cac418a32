/*
 * Shows the current profile in an editable form, writes the inputs back to it whenever the screen
 * pauses, and lets the user pick a logo image that is scaled, stored locally and uploaded. The
 * setup method runs once the views are bound. It loads the profile and copies its values and logo
 * into the form. Choosing a logo first checks storage permission and then opens a content picker.
 * The picked image is decoded, scaled, written to a temp file and passed to uploadLogo, whose
 * callback records the outcome on the profile and offers a retry on failure. The save button only
 * finishes the activity, so persisting happens in onPause.
 */
package nirl.at.inspection;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.io.IOException;
import java.io.InputStream;

import nirl.at.rlq.db.Profile;
import nirl.at.inspection.upload.FileUploader;
import nirl.at.inspection.upload.UploadCallback;
import nirl.at.inspection.util.ImageUtils;
import nirl.at.inspection.util.ReportFileUtils;

/**
 * The profile activity.
 *
 */
@EActivity(R.layout.activity_edit_profile)
public class EditProfileActivity extends ToolbarActivity {
    /**
     * Log tag: the fully qualified class name.
     */
    final static private String TAG = EditProfileActivity.class.getCanonicalName();

    // NON-VIEW FIELDS
    private Context appContext;
    /**
     * Set by loadProfile during setup; every other method that reads it depends on setup having
     * run first.
     */
    private Profile profile;
    /**
     * Gates the invalid-data toast in onPause; onResume sets it back to true at the start of each
     * visible session.
     */
    private boolean profileChecked = true;

    // INJECTED
    @App
    SeedingApplication notifier;

    // VIEWS
    @ViewById(R.id.editProfile_textInputEditText_companyName)
    TextInputEditText companyNameInput;
    @ViewById(R.id.editProfile_textInputEditText_email)
    TextInputEditText emailInput;
    @ViewById(R.id.editProfile_textInputEditText_uid)
    TextInputEditText uidInput;
    @ViewById(R.id.editProfile_textInputEditText_fn)
    TextInputEditText firstNameInput;
    @ViewById(R.id.editProfile_textInputEditText_street)
    TextInputEditText streetInput;
    @ViewById(R.id.editProfile_textInputEditText_town)
    TextInputEditText townInput;
    @ViewById(R.id.editProfile_imageView_profileLogo)
    ImageView logoImage;
    @ViewById(R.id.editProfile_progressBar_uploadProfileLogo)
    ProgressBar progressBar;
    // /VIEWS

    private void uploadLogo(final String filePath) {
        // The spinner stays visible until the upload callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        // The callback stores both the outcome and the returned file name on the profile, so the
        // local logo path becomes outFile whether or not the upload succeeded.
        UploadCallback uploadCallback = new UploadCallback() {
            @Override
            public void onUploadFinished(String outFile, boolean uploadSuccess) {
                progressBar.setVisibility(View.GONE);
                profile.setLogoUploaded(uploadSuccess);
                profile.setLogoFilenameLocal(outFile);
                if (uploadSuccess) {
                    Log.d(TAG, "UserImageUpload erfolgreich; Path=" + outFile);
                    // The logo view is redrawn from the stored path only when the upload
                    // succeeded.
                    ReportFileUtils.loadImageInto(logoImage, profile.getLogoFilenameLocal());
                } else {
                    Log.e(TAG, "UserImageUpload schlug fehl; Path=" + outFile);
                    // The retry dialog gets the original filePath, not outFile, so a retry sends
                    // the same local file again.
                    showUploadErrorDialog(filePath);
                }
            }
        };

        // The result of the upload comes back only through uploadCallback.
        FileUploader.uploadFile(appContext, uploadCallback, filePath, "http://upload.example:8080/", "checkremu");
    }

    /**
     * Builds a retry/cancel dialog; retry calls uploadLogo again, so repeated failures can cycle
     * through this dialog any number of times.
     */
    private void showUploadErrorDialog(final String filePath) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.dlg_title_logo_upload_failed);
        alertDialog.setMessage(R.string.dlg_message_logo_upload_failed);
        alertDialog.setPositiveButton(R.string.dlg_title_logo_upload_failed_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts a fresh upload, which shows the spinner again.
                uploadLogo(filePath);
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog; the failed state already written to the profile
            // stays.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    private void loadProfile() {
        // Replaces the profile object, so unsaved changes on the previous object are not carried
        // over.
        profile = Profile.getCurrentProfile();
    }

    /**
     * Copies every profile value into its input and loads the logo from the stored local path. It
     * also sets the toolbar title and hides the spinner. Called from setup and when a picked image
     * could not be saved.
     */
    private void fillFields() {
        companyNameInput.setText(profile.getCompanyName());
        emailInput.setText(profile.getEmail());
        uidInput.setText(profile.getUid());
        firstNameInput.setText(profile.getFn());
        streetInput.setText(profile.getStreet());
        townInput.setText(profile.getTown());

        ReportFileUtils.loadImageInto(logoImage, profile.getLogoFilenameLocal());

        setActionTitle(getString(R.string.title_activity_edit_profile));
        setActionSubtitle("");

        // Tints the indeterminate spinner with the ci_white_0 colour using MULTIPLY.
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(appContext, R.color.ci_white_0), PorterDuff.Mode.MULTIPLY);
        // Hidden until uploadLogo starts an upload.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reads every input as plain text into the profile, so an empty field is stored as an empty
     * string, then persists the profile with save().
     */
    private void saveFields() {
        profile.setCompanyName(companyNameInput.getText().toString());
        profile.setEmail(emailInput.getText().toString());
        profile.setUid(uidInput.getText().toString());
        profile.setFn(firstNameInput.getText().toString());
        profile.setStreet(streetInput.getText().toString());
        profile.setTown(townInput.getText().toString());

        profile.save();
    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 8278 must match the check in onActivityResult, or the picked image is
        // ignored.
        startActivityForResult(Intent.createChooser(intent, "Bild wählen"), 8278);
    }

    /**
     * This method is called as soon as the activity is inflated by AA.
     */
    @AfterViews
    void setup() {
        Log.d(TAG, "Started EditProfileActivity!");

        // Cached for the helper calls, the uploader and the colour lookup in fillFields.
        appContext = getApplicationContext();

        // Order matters: fillFields reads the profile that loadProfile has just set.
        loadProfile();
        fillFields();
    }

    public void chooseCustomLogo() {
        // Without storage permission, a rationale dialog is shown instead of the picker; with it,
        // the picker opens directly.
        if (!ReportFileUtils.hasPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.d(TAG, "We do not have write external storage permission for reading/writing images from storage!");

            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.rationale_write_external_storage_for_logo_selection))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Once the permission was requested and the system would show no
                            // rationale, the user is sent to the app settings instead.
                            if (ReportFileUtils.mayRequestPermission(EditProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Asks the system for the permission under request code 2824.
                                ActivityCompat.requestPermissions(EditProfileActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2824);
                            } else {
                                Log.d(TAG, "The user refused to grant write external storage permission to be able to take a photo. Let's offer him to change this in the system settings.");
                                notifier.showToast(getString(R.string.toast_grant_external_storage_permission_in_settings));
                                // The user grants the permission in the system settings screen;
                                // the picker is not opened from here.
                                ReportFileUtils.openAppSettings(appContext);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining only logs; no picker is opened.
                            Log.d(TAG, "We did not get write external permission for taking a photo!");
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs whenever the dialog closes, including after either button or a
                            // back press.
                            Log.d(TAG, "We did not get write external permission for taking a photo!");
                        }
                    })
                    .setIcon(R.drawable.ic_info_outline)
                    .show();
        } else {
            pickImage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the picker request code 8278 is handled; any other result
        // does nothing here.
        if (resultCode == RESULT_OK && requestCode == 8278) {
            try {
                Uri imageUri = data.getData();
                InputStream imageStream = getContentResolver().openInputStream(imageUri);
                // Decodes the full-size picked image before scaling.
                Bitmap bitmapOld = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                // Scales the bitmap through ImageUtils with 640 as the size argument.
                Bitmap bitmapNew = ImageUtils.scaleBitmap(bitmapOld, 640);

                String imagePath = ImageUtils.createTempImageFile(appContext).getAbsolutePath();
                // saveBitmapToPath returns the path it wrote to, which replaces the temp path for
                // the existence check and the upload.
                imagePath = ImageUtils.saveBitmapToPath(bitmapNew, imagePath);

                // The upload starts only when the scaled image exists on disk; otherwise a toast
                // is shown and the form is redrawn.
                if (!ReportFileUtils.fileExists(imagePath)) {
                    notifier.showToast(getString(R.string.toast_error_taking_photo));

                    profile.setLogoFilenameLocal(imagePath);
                    fillFields();

                    return;
                }

                uploadLogo(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
                notifier.showToast(getString(R.string.toast_error_selecting_logo));
            }
        }
    }

    @Click(R.id.editProfile_floatingActionButton_selectLogo)
    public void onClickChooseCustomLogo(View view) {
        chooseCustomLogo();
    }

    @Click(R.id.editProfile_floatingActionButton_save)
    public void onClickSave(View view) {
        // Finishing triggers onPause, which saves the fields.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves on every pause. A toast appears when the data is invalid, but the data is still
        // saved.
        saveFields();

        if (!profile.isValid()) {
            if (profileChecked) {
                notifier.showToast(getString(R.string.toast_profile_data_not_valid));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-enables the invalid-data toast for the next pause.
        profileChecked = true;
    }
}
