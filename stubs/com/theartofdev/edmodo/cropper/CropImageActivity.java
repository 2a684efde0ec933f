// Stand-in for Android-Image-Cropper (not served here): crops the source image to the centred rectangle of the requested aspect, scales it to fit the requested size, writes a JPEG into the cache dir and returns it (no interactive crop window).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private Uri source;
    private Bundle options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        options = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (options == null) {
            options = new Bundle();
        }
        if (savedInstanceState == null) {
            // The crop runs as soon as the activity is created and then finishes on its own. The
            // library's activity shows an editable crop window and waits for the user to confirm
            // before it writes and returns a result.
            new Thread(this::crop, "crop-image").start();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void crop() {
        try {
            if (source == null) {
                throw new IOException("No image to crop");
            }
            Bitmap bitmap = decode(source);
            bitmap = rotate(bitmap, readRotation(source));
            bitmap = cropToAspect(bitmap);
            bitmap = resizeInside(bitmap, options.getInt(CropImage.OPTION_REQUESTED_WIDTH, 0),
                    options.getInt(CropImage.OPTION_REQUESTED_HEIGHT, 0));
            File out = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream stream = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, options.getInt(CropImage.OPTION_COMPRESS_QUALITY, 90), stream)) {
                    throw new IOException("Failed to write the cropped image");
                }
            }
            Uri result = Uri.fromFile(out);
            runOnUiThread(() -> finishWith(RESULT_OK, new CropImage.ActivityResult(source, result, null)));
        } catch (IOException | RuntimeException e) {
            runOnUiThread(() -> finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                    new CropImage.ActivityResult(source, null, e)));
        }
    }

    private void finishWith(int resultCode, CropImage.ActivityResult result) {
        Intent data = new Intent();
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result);
        setResult(resultCode, data);
        finish();
    }

    /** Decodes the image, sampled down while it stays at least twice the requested size. */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int reqW = options.getInt(CropImage.OPTION_REQUESTED_WIDTH, 0);
        int reqH = options.getInt(CropImage.OPTION_REQUESTED_HEIGHT, 0);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        if (reqW > 0 && reqH > 0 && bounds.outWidth > 0 && bounds.outHeight > 0) {
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= reqW * 2 && bounds.outHeight / (sample * 2) >= reqH * 2) {
                sample *= 2;
            }
            decode.inSampleSize = sample;
        }
        Bitmap bitmap;
        try (InputStream in = open(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap == null) {
            throw new IOException("Failed to decode image: " + uri);
        }
        return bitmap;
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Failed to open " + uri);
        }
        return in;
    }

    private int readRotation(Uri uri) {
        try (InputStream in = open(uri)) {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The largest centred rectangle of the requested aspect ratio (the whole image when none is fixed). */
    private Bitmap cropToAspect(Bitmap bitmap) {
        if (!options.getBoolean(CropImage.OPTION_FIX_ASPECT_RATIO, false)) {
            return bitmap;
        }
        int ax = options.getInt(CropImage.OPTION_ASPECT_X, 1);
        int ay = options.getInt(CropImage.OPTION_ASPECT_Y, 1);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = (int) ((long) w * ay / ax);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * ax / ay);
        }
        cropW = Math.max(1, cropW);
        cropH = Math.max(1, cropH);
        if (cropW == w && cropH == h) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }

    /** Scales down (never up) so the image fits inside reqWidth x reqHeight. */
    private static Bitmap resizeInside(Bitmap bitmap, int reqWidth, int reqHeight) {
        if (reqWidth <= 0 || reqHeight <= 0
                || (bitmap.getWidth() <= reqWidth && bitmap.getHeight() <= reqHeight)) {
            return bitmap;
        }
        float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
