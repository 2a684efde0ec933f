package com.mimefen.smartdevices.ui;

import static com.mimefen.smartdevices.ui.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
import com.mimefen.smartdevices.StartFlow;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Picking, cropping, uploading and removing the profile photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePhotoTest {

    private ProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        SignedInUser.signUpAndSignIn();
        // Both storage permissions are granted up front, so the picker never stops at a permission
        // request.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile = StartFlow.launch(ProfileActivity.class, new Intent(App.getInstance(), ProfileActivity.class));
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        // The cached profile is static: later tests start from their own stored user.
        ProfileDetailsVM.clearProfileDetails();
        StartFlow.closeAll();
    }

    /** A 1000x600 gallery photo, red in the middle. */
    private static Uri galleryPhoto() throws Exception {
        // The photo is wider than tall, so the square check in waitForRedPicture fails on the raw
        // photo and passes only on a square version of it.
        Bitmap bitmap = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(App.getInstance().getFilesDir(), "gallery.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // At quality 95 the centre stays close to pure red, inside the red above 200 and green
            // below 60 bounds checked later.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps the picture: the picker the profile screen asks for opens. */
    private static CCImagePicker openPicker(ProfileActivity profile) {
        profile.findViewById(R.id.ivProfilePicture).performClick();
        return StartFlow.runUntilAt(CCImagePicker.class, 5000);
    }

    /**
     * The gallery (another app) answers with its photo; the cropper's result goes back to the
     * picker, and the picker's to the profile screen, which uploads it.
     */
    private static void uploadFromGallery(ProfileActivity profile) throws Exception {
        CCImagePicker picker = openPicker(profile);
        picker.findViewById(R.id.rlGallery).performClick();
        // The gallery request goes to another app, so the test waits until it is captured in
        // otherIntents and then answers it itself.
        StartFlow.runUntil(() -> !StartFlow.otherIntents.isEmpty(), 5000);
        // remove(0) takes the request out of the list, so a later wait on otherIntents starts from
        // an empty list.
        shadowOf(picker).receiveResult(StartFlow.otherIntents.remove(0), Activity.RESULT_OK,
                new Intent().setData(galleryPhoto()));

        // A non-zero profile version marks the upload as done. The 10 s wait covers the whole
        // chain of cropper, picker and upload.
        assertTrue(StartFlow.runUntil(() -> ProfileDetailsVM.getProfileDetails().getProfileVersion() != 0, 10_000));
        assertTrue(picker.isDestroyed());
        assertSame(profile, StartFlow.current());
    }

    /** The picture shows the red square: the server answered CCGlide, which sent the token. */
    private static void waitForRedPicture(ProfileActivity profile) {
        ImageView picture = profile.findViewById(R.id.ivProfilePicture);
        waitFor(() -> {
            Bitmap shown = shownBitmap(picture);
            // Only the centre pixel is sampled. The colour bounds allow for JPEG noise but reject
            // any image that is not strongly red.
            return shown != null && shown.getWidth() == shown.getHeight()
                    && Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200
                    && Color.green(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) < 60;
        });
    }

    private static Bitmap shownBitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Any drawable that is not a bitmap counts as no picture, so callers see null.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void galleryPhotoIsCroppedUploadedAndLoadedBackWithTheToken() throws Exception {
        uploadFromGallery(profile);
        // The test waits for any toast and then asserts its text, so a wrong message fails showing
        // that text instead of timing out.
        StartFlow.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("Photo uploaded successfully", ShadowToast.getTextOfLatestToast());
        waitForRedPicture(profile);

        // Reopened, the profile shows the uploaded photo again.
        profile.finish();
        waitForRedPicture(StartFlow.launch(ProfileActivity.class, new Intent(App.getInstance(), ProfileActivity.class)));
    }

    @Test
    public void removedPhotoIsGoneFromServerAndProfile() throws Exception {
        uploadFromGallery(profile);

        CCImagePicker picker = openPicker(profile);
        View remove = picker.findViewById(R.id.rlRemovePhoto);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        // As on a device, the profile screen is back on top before the server's answer is handled.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // Confirming the removal closes the picker before the server's answer comes back.
        assertTrue(picker.isFinishing());

        // Version 0 means there is no photo. The toast must match exactly, including its two
        // trailing dots.
        assertTrue(StartFlow.runUntil(() -> ProfileDetailsVM.getProfileDetails().getProfileVersion() == 0
                && "Profile pic deleted successfully..".equals(ShadowToast.getTextOfLatestToast()), 10_000));
        // The server has no picture any more: the screen, back on top, falls back to the placeholder.
        ImageView picture = profile.findViewById(R.id.ivProfilePicture);
        assertTrue(StartFlow.runUntil(() -> {
            Bitmap shown = shownBitmap(picture);
            // Either no bitmap or a centre that is no longer strongly red counts as the photo
            // being gone.
            return shown == null || Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) < 200;
        }, 10_000));
        // Without a photo the picker offers no removal.
        picker = openPicker(profile);
        assertEquals(View.GONE, picker.findViewById(R.id.rlRemovePhoto).getVisibility());
    }
}
