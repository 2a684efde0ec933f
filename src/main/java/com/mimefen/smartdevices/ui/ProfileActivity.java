/*
 * Shows the signed-in user's profile so the name and email can be edited and the profile picture
 * changed. The screen is filled from a ProfileDetailsVM snapshot. Text watchers flag any edit, and
 * back navigation then asks whether to save. Saving sends a JSON update through ServerOperations
 * only when the name or email really differs. A photo returned by CCImagePicker is uploaded as a
 * multipart file. The EventBus subscription is live only while the activity is resumed, and a
 * Placeholder event reloads the picture.
 */
package com.mimefen.smartdevices.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.api.ServerOperations;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.callback.LocationRefreshListener;
import com.mimefen.smartdevices.ui.events.Placeholder;
import com.mimefen.smartdevices.ui.utils.PermissionUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CCGlide;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.utils.ServerUrls;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileActivity extends AppCompatActivity implements LocationRefreshListener {

    Toolbar toolbar;
    ImageView profilePicture, galleryButton, cameraButton, removePhotoButton;
    /**
     * Snapshot taken once in onCreate; its email, date of birth and profile version feed
     * saveProfile, openImagePicker and loadProfilePicture.
     */
    UserDetails profile;
    private EditText userNameField, emailField;
    private TextView phoneNumberView;
    /**
     * Set to true by the first keystroke in either field and never reset, so it means "touched",
     * not "changed".
     */
    private boolean profileEdited;
    private AlertDialog saveDialog;

    private SharedPreferences preferences;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        profileEdited = false;
        emailField = (EditText) findViewById(R.id.etMail);
        userNameField = (EditText) findViewById(R.id.etUserName);
        phoneNumberView = (TextView) findViewById(R.id.tvPhoneNumber);
        toolbar = (Toolbar) findViewById(R.id.tbProfile);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setNavigationOnClickListener(view -> navigateBack(view));

        profile = ProfileDetailsVM.getProfileDetails();

        profilePicture = findViewById(R.id.ivProfilePicture);

        galleryButton = findViewById(R.id.ivGallery);
        cameraButton = findViewById(R.id.ivCamera);

        removePhotoButton = findViewById(R.id.ivRemovePhoto);

        userNameField.setText(profile.name);
        emailField.setText(profile.getEmail());
        // Country code and number are joined with no separator before formatting.
        phoneNumberView.setText(CommonUtils.toE164Number(profile.getCountryCode() + profile.getPhoneNumber()));

        profilePicture.setOnClickListener(view -> openImagePicker(view));

        loadProfilePicture();

        // Watchers are added only after the fields are filled, so the initial setText calls do not
        // count as edits.
        registerTextWatchers();
    }

    private void navigateBack(View view) {
        onBackPressed();
    }

    private void openImagePicker(View view) {
        Intent picker = new Intent(this, CCImagePicker.class);
        // The picker's remove option is hidden while the profile version is 0 and visible for any
        // other value.
        picker.putExtra("removeViewVisibility", (profile.getProfileVersion() != 0) ? View.VISIBLE : View.GONE);
        startActivityForResult(picker, CCImagePicker.RESULT_PROFILE_PHOTO);
    }

    private void saveProfile() {
        // Stays true unless an update request is sent; true means the screen closes at the end of
        // this method.
        boolean isResponseClosed = true;

        // Checked before profileEdited, so a blank name keeps the screen open even when the user
        // chose Save with no real change.
        if (userNameField.getText().toString().isEmpty()) {
            Toast.makeText(App.getInstance(), "User name cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        }
        if (profileEdited) {
            String name = userNameField.getText().toString();
            // The name is compared against a fresh ProfileDetailsVM read, but the email against
            // the onCreate snapshot. Typing "a" and deleting it leaves both equal, so nothing is
            // sent and the screen just finishes.
            if (!name.equals(ProfileDetailsVM.getProfileDetails().name) ||
                    !emailField.getText().toString().equals(profile.getEmail())) {
                JsonObject object = new JsonObject();
                object.addProperty("userName", name);
                object.addProperty("email", emailField.getText().toString());
                // Date of birth is not editable here and is sent back unchanged from the snapshot.
                object.addProperty("dateOfBirth", profile.getDateOfBirth());
                AppLogger.getInstance(App.getInstance())
                        .logTagged("ProfileActivity", "updateUserDetails to server: " + object.toString());
                ServerOperations.updateProfile(object, this, true, this);
                // the server response decides when this screen closes
                isResponseClosed = false;
            }
        }

        if (isResponseClosed)
            finish();
    }

    /**
     * "Cancel" discards the edits and closes the screen; "Save" runs saveProfile, which may keep
     * it open while the request is pending.
     */
    private void showSaveDialog() {
        View.OnClickListener negativeEvent = view -> onDiscardConfirmed(view);
        View.OnClickListener positiveEvent = view -> onSaveConfirmed(view);

        saveDialog = DialogHelper.createDoubleButtonDialog(
                this, "Alert", "Do you want to save the changes ?", negativeEvent, positiveEvent, "Cancel", "Save");

        saveDialog.show();
    }

    private void onSaveConfirmed(View view) {
        // Dismissed before saving or finishing so the dialog does not outlive the window.
        if (saveDialog != null)
            saveDialog.dismiss();
        saveProfile();
    }

    private void onDiscardConfirmed(View view) {
        if (saveDialog != null)
            saveDialog.dismiss();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Only an edited screen goes through the dialog; otherwise back closes the screen as
        // usual.
        if (profileEdited) {
            showSaveDialog();
        } else
            super.onBackPressed();
    }

    private void loadProfilePicture() {
        // The image address is the profile picture base address plus the full profile name, and
        // the snapshot's profileVersion is passed along.
        CCGlide.loadAuthenticatedImage(App.getInstance(),
                ServerUrls.getProfilePicAddress() + ProfileDetailsVM.getProfileFullName(),
                profilePicture,
                App.getInstance().getResources().getDrawable(R.drawable.ic_profile_rectangle, null),
                profile.profileVersion);
    }

    /**
     * Reached from onPermissionsChecked once the camera permission is granted; uses request code
     * 200.
     */
    public void openCropper() {

        startActivityForResult(CropImage.getPickImageChooserIntent(App.getInstance()), 200);
    }

    private void registerTextWatchers() {
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                profileEdited = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        userNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                profileEdited = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The preferences handle is fetched once and kept for the activity's lifetime.
        if (preferences == null) {
            preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
        }
    }

    @Override
    public void onResult(boolean isLoading) {
        // Creates a main-looper Handler on the first call only, whatever isLoading is.
        if (handler == null)
            handler = new Handler(App.getInstance().getMainLooper());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent, such as a cancelled picker, skips all result handling.
        if (data == null)
            return;
        switch (requestCode) {

            case CCImagePicker.RESULT_PROFILE_PHOTO:
                Uri fileUri = data.getData();
                // Treats the URI's path as a local file path, so the picker must return a
                // file-backed URI.
                File imageFile = new File(fileUri.getPath());
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
                // The file goes in a multipart field named "upload" under its own file name.
                MultipartBody.Part body = MultipartBody.Part.createFormData("upload", imageFile.getName(), requestFile);
                RequestBody description = RequestBody.create(MediaType.parse("text/plain"), "upload_test");
                // Nothing is refreshed here; the picture reloads only when onEvent receives a
                // Placeholder event.
                ServerOperations.uploadProfilePic(body, description);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtils sorts the results into granted and denied lists and hands them to
        // onPermissionsChecked.
        PermissionUtils.notifyResult(requestCode, permissions, grantResults,
                (previousRequestCode, permissionsGranted, permissionsDenied) ->
                        onPermissionsChecked(permissions, previousRequestCode, permissionsGranted, permissionsDenied)
        );
    }

    private void onPermissionsChecked(@NonNull String[] permissions, int permissionRequestCode, List permissionsGranted, List permissionsDenied) {
        // Each permission that was asked for is logged, whether or not it was granted.
        for (String permission : permissions) {
            AppLogger.getInstance(App.getInstance()).logError("ProfileActivity", "Permission callBack: " + permission);
        }
        if (!permissionsDenied.isEmpty())
            Toast.makeText(App.getInstance(), "Few permissions not granted", Toast.LENGTH_SHORT).show();

        // A granted camera permission opens the image chooser right away.
        if (permissionsGranted.contains(Manifest.permission.CAMERA)) {
            openCropper();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means non-sticky events posted
        // while paused never reach this screen.
        registerEventBus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterEventBus();
    }

    public void registerEventBus() {
        // The isRegistered guard matters because EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the image view can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Placeholder event) {
        loadProfilePicture();
    }
}
