/*
 * Lets the user take a photo, pick one from the gallery or remove the profile photo, then crops
 * the image to a square and returns it to the caller. Camera and gallery flows start only once
 * permissions are held; otherwise PermissionUtils asks for them and onPermissionsResult resumes
 * the flow. Camera (1888) and gallery (200) results go through onImageReceived to startCrop, and
 * the crop result (203) is put on the launching intent and returned with RESULT_MOMENT_PHOTO or
 * RESULT_PROFILE_PHOTO. When started with an image URI as intent data, the options are skipped and
 * cropping starts at once.
 */
package com.mimefen.smartdevices.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.api.ServerOperations;
import com.mimefen.smartdevices.ui.utils.PermissionUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.utils.ImageFileCreator;
import com.mimefen.smartdevices.utils.AppLogger;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CCImagePicker extends AppCompatActivity {

    /**
     * Result codes the caller receives: the moment code when the isMoments extra is true, the
     * profile code otherwise.
     */
    public static final int RESULT_PROFILE_PHOTO = 1100, RESULT_MOMENT_PHOTO = 1101;
    private boolean isMoments;
    /**
     * Set when the intent brought an image; it raises the crop size and makes a cancelled step
     * close the screen.
     */
    private boolean launchedWithImage;
    private boolean isFromMomentsList;

    RelativeLayout rootContainer, cameraOption, galleryOption, removePhotoOption;
    /**
     * Visibility of the remove option, taken from the intent extra and GONE when that extra is
     * absent.
     */
    private int removeViewVisibility;
    private AlertDialog removeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().
                setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_picker);
        initViews();

        Uri photoToEdit = getIntent().getData();
        // An image passed as intent data goes straight to cropping.
        if (photoToEdit != null){
            launchedWithImage = true;
            startCrop(photoToEdit);
        }
    }

    private void initViews( ) {
        rootContainer = (RelativeLayout)findViewById(R.id.rlContainer);
        cameraOption = (RelativeLayout)findViewById(R.id.rlCamera);
        galleryOption = (RelativeLayout)findViewById(R.id.rlGallery);
        removePhotoOption = (RelativeLayout)findViewById(R.id.rlRemovePhoto);

        cameraOption.setOnClickListener(v -> onCameraClicked(v));
        galleryOption.setOnClickListener(v -> onGalleryClicked(v));
        removePhotoOption.setOnClickListener(v -> onRemovePhotoClicked(v));

        this.removeViewVisibility = getIntent().getIntExtra("removeViewVisibility", View.GONE);
        this.removePhotoOption.setVisibility(removeViewVisibility);
        // isMoments and isFromMomentsList default to false when the extras are missing.
        this.isMoments = getIntent().getBooleanExtra("isMoments", false);
        this.isFromMomentsList = getIntent().getBooleanExtra("isFromMomentsList", false);
    }

    private void onCameraClicked(View v){
        openCamera();
    }

    private void onGalleryClicked(View v){
        openGallery();
    }

    private void onRemovePhotoClicked(View v){
        showRemoveDialog();
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        AppLogger.getInstance(App.getInstance()).logDebug("CCImagePicker", "Animation finished");
        // The translucent backdrop is set only once the entering animation has finished.
        this.rootContainer.setBackgroundColor(getResources().getColor(R.color.imagePickerTransparentBackground));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.notifyResult(requestCode, permissions, grantResults, (requestCode1, grantedPermissions, deniedPermissions) -> onPermissionsResult(requestCode1, grantedPermissions, deniedPermissions));
    }

    /**
     * The request code is ignored; the flow is chosen by what was granted, camera first, and
     * nothing happens unless the camera or both storage permissions came through.
     */
    private void onPermissionsResult(int requestCode, List grantedPermissions, List deniedPermissions) {
        if (deniedPermissions.isEmpty()){

        }

        if (grantedPermissions.contains(Manifest.permission.CAMERA)) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File filePic = new File(Environment.getExternalStorageDirectory(), "CCPhoto.jpg");
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(App.getInstance(), App.getInstance().getPackageName() + ".provider", filePic));
            // Same capture start as openCamera, reached here as soon as CAMERA is among the
            // granted permissions.
            startActivityForResult(cameraIntent, 1888);
        } else if (grantedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) && grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openGallery();
        }
    }

    /**
     * Closes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void outSideClickListener(View view){
        finish();
    }


    private void openCamera() {
        // All three permissions must be held; otherwise they are requested together under code 105
        // and the capture starts from onPermissionsResult.
        if (PermissionUtils.hasPermissions(App.getInstance(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                && PermissionUtils.hasPermissions(App.getInstance(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}) && PermissionUtils.hasPermissions(App.getInstance(), new String[]{Manifest.permission.CAMERA})) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes into CCPhoto.jpg at the external storage root, shared through the
            // FileProvider authority packageName + ".provider"; onActivityResult rebuilds the same
            // path to read it back.
            File filePic = new File(Environment.getExternalStorageDirectory(), "CCPhoto.jpg");
            AppLogger.getInstance(App.getInstance()).logTagged("CheckForSomethingFishy", "Package Name : " + App.getInstance().getPackageName());
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(App.getInstance(), App.getInstance().getPackageName() + ".provider", filePic));
            startActivityForResult(cameraIntent, 1888);
        } else {
            PermissionUtils.requestPermissions2(CCImagePicker.this, 105, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    private void showRemoveDialog(){
        removeDialog = DialogHelper.createSingleButtonDialog(this, "Alert", "Are you sure want to remove profile pic", v -> onRemoveConfirmed(v), "Remove");
        removeDialog.show();
    }

    private void onRemoveConfirmed(View view){
        if (removeDialog != null){
            removeDialog.dismiss();
        }
        // The server deletion is requested and the picker closes without setting a result.
        ServerOperations.deleteProfilePic();
        finish();
    }

    private void openGallery() {
        if (PermissionUtils.hasPermissions(App.getInstance(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                && PermissionUtils.hasPermissions(App.getInstance(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // The crop library's image chooser intent; its result arrives under code 200.
            startActivityForResult(CropImage.getPickImageChooserIntent(App.getInstance()), 200);
        } else {
            // Missing storage permissions are requested under code 103, and the gallery is
            // reopened from onPermissionsResult.
            PermissionUtils.requestPermissions2(CCImagePicker.this, 103, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.getInstance(App.getInstance()).logTagged("Selected", "Activity result came " + (resultCode == RESULT_OK));
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1888) {
                // Same fixed file the camera wrote to; each capture overwrites it.
                File f = new File(Environment.getExternalStorageDirectory(), "CCPhoto.jpg");
                Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", f);
                onImageReceived(contentUri);
            } else if (requestCode == 200) {
                // getPickImageResultUri resolves the chosen image's URI from the chooser result.
                onImageReceived(CropImage.getPickImageResultUri(App.getInstance(), data));
            } else if (requestCode == 203) {

                // From the moments list without a passed-in image, the crop result is not
                // returned to the caller, and the picker stays open.
                if (isFromMomentsList && !launchedWithImage) {
                    return;
                }
                Uri imageUri = CropImage.getActivityResult(data).getUri();

                // The launching intent, extras included, is reused as the result data carrying the
                // cropped image URI.
                getIntent().setData(imageUri);
                setResult(isMoments ? RESULT_MOMENT_PHOTO : RESULT_PROFILE_PHOTO, getIntent());
                finish();
            }
        } else {
            // A cancelled or failed step closes the picker only when it was opened with an image;
            // otherwise the options stay on screen.
            if (launchedWithImage){
                finish();
            }
        }
    }


    public void onImageReceived(Uri imageUri2){
        try {
            AppLogger.getInstance(App.getInstance()).logTagged("Selected", "cameras cropped action");
            // An IOException from creating the image file is caught and printed, and in that case
            // no crop is started.
            File file = ImageFileCreator.getInstance(App.getInstance()).createImageFile(Environment.getExternalStorageDirectory());
            Uri imageUri = Uri.fromFile(file);
            startCrop(imageUri2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startCrop(Uri imageUri){
        // Crop output is 400×400, or 800×800 for moments or a passed-in image, always at a 1:1
        // ratio and quality 100; the result comes back to onActivityResult under code 203.
        int width = 400;
        int height = 400;

        if (isMoments || launchedWithImage) {
            width = 800;
            height = 800;
        }

        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1)
                .setRequestedSize(width, height)
                .setOutputCompressQuality(100)
                .start(this);

    }
}
