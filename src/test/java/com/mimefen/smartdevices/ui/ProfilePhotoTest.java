package com.mimefen.smartdevices.ui;

import static com.mimefen.smartdevices.ui.SignedInUser.clickDialogButton;
import static com.mimefen.smartdevices.ui.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Picking, cropping, uploading and removing the profile photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePhotoTest {

    private ActivityController<ProfileActivity> controller;

    @Before
    public void setUp() throws Exception {
        SignedInUser.signUpAndSignIn();
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(ProfileActivity.class).setup();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        // The cached profile is static: later tests start from their own stored user.
        ProfileDetailsVM.clearProfileDetails();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** A 1000x600 gallery photo, red in the middle. */
    private static Uri galleryPhoto() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(App.getInstance().getFilesDir(), "gallery.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps the picture and opens the picker the profile screen asked for. */
    private ShadowActivity.IntentForResult openPicker(ProfileActivity profile) {
        profile.findViewById(R.id.ivProfilePicture).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CCImagePicker.RESULT_PROFILE_PHOTO, toPicker.requestCode);
        return toPicker;
    }

    private void uploadFromGallery(ProfileActivity profile) throws Exception {
        ShadowActivity.IntentForResult toPicker = openPicker(profile);
        CCImagePicker picker = Robolectric.buildActivity(CCImagePicker.class, new Intent(toPicker.intent)).setup().get();

        picker.findViewById(R.id.rlGallery).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(galleryPhoto()));

        ShadowActivity.IntentForResult toCropper = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, toCropper.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, toCropper.intent).setup().get();
        waitFor(cropper::isFinishing);
        shadowOf(picker).receiveResult(toCropper.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(picker.isFinishing());

        shadowOf(profile).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> ProfileDetailsVM.getProfileDetails().getProfileVersion() != 0);
    }

    private static Bitmap shownBitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void galleryPhotoIsCroppedUploadedAndLoadedBackWithTheToken() throws Exception {
        ProfileActivity profile = controller.get();
        uploadFromGallery(profile);
        assertEquals("Photo uploaded successfully", ShadowToast.getTextOfLatestToast());

        // The server answers the picture only to a signed-in token, so a red square shows only
        // when CCGlide sent it.
        ImageView picture = profile.findViewById(R.id.ivProfilePicture);
        waitFor(() -> {
            Bitmap shown = shownBitmap(picture);
            return shown != null && shown.getWidth() == shown.getHeight()
                    && Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200
                    && Color.green(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) < 60;
        });
    }

    @Test
    public void removedPhotoIsGoneFromServerAndProfile() throws Exception {
        ProfileActivity profile = controller.get();
        uploadFromGallery(profile);

        ShadowActivity.IntentForResult toPicker = openPicker(profile);
        CCImagePicker picker = Robolectric.buildActivity(CCImagePicker.class, new Intent(toPicker.intent)).setup().get();
        View remove = picker.findViewById(R.id.rlRemovePhoto);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        clickDialogButton(R.id.btnPositive);
        assertTrue(picker.isFinishing());

        waitFor(() -> ProfileDetailsVM.getProfileDetails().getProfileVersion() == 0);
        assertEquals("Profile pic deleted successfully..", ShadowToast.getTextOfLatestToast());
        // The server has no picture any more: the screen falls back to the placeholder.
        ImageView picture = profile.findViewById(R.id.ivProfilePicture);
        waitFor(() -> {
            Bitmap shown = shownBitmap(picture);
            return shown == null || Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) < 200;
        });
        // Without a photo the picker offers no removal.
        picker = Robolectric.buildActivity(CCImagePicker.class, new Intent(openPicker(profile).intent)).setup().get();
        assertEquals(View.GONE, picker.findViewById(R.id.rlRemovePhoto).getVisibility());
    }
}
