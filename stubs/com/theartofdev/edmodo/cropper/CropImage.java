// Stand-in for Android-Image-Cropper (not served here): starts CropImageActivity (request 203) and reads its result; picks images through the system chooser.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    static final String OPTION_GUIDELINES = "guidelines";
    static final String OPTION_FIX_ASPECT_RATIO = "fixAspectRatio";
    static final String OPTION_ASPECT_X = "aspectRatioX";
    static final String OPTION_ASPECT_Y = "aspectRatioY";
    static final String OPTION_REQUESTED_WIDTH = "outputRequestWidth";
    static final String OPTION_REQUESTED_HEIGHT = "outputRequestHeight";
    static final String OPTION_COMPRESS_QUALITY = "outputCompressQuality";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** A chooser over the apps that can pick an image (gallery, files). */
    public static Intent getPickImageChooserIntent(Context context) {
        // Offers only apps that can pick an existing image. The library's chooser also lists
        // camera apps for taking a new photo.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(pick, "Select source");
    }

    /** The picked image's Uri from the chooser's result, or null when none came back. */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        // Null data gives null here. The library takes null data, or a camera-capture result, to
        // mean a photo was taken, and returns the camera output file's Uri instead.
        return data != null ? data.getData() : null;
    }

    /** The crop result in CropImageActivity's result Intent, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        return data != null ? (ActivityResult) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT) : null;
    }

    /** Collects the crop options and starts CropImageActivity. */
    public static final class ActivityBuilder {
        private final Uri source;
        private final Bundle options = new Bundle();

        private ActivityBuilder(Uri source) {
            this.source = source;
            options.putInt(OPTION_COMPRESS_QUALITY, 90);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putString(OPTION_GUIDELINES, guidelines.name());
            return this;
        }

        /** Fixes the crop to aspectRatioX:aspectRatioY. */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) {
                throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            }
            options.putInt(OPTION_ASPECT_X, aspectRatioX);
            options.putInt(OPTION_ASPECT_Y, aspectRatioY);
            options.putBoolean(OPTION_FIX_ASPECT_RATIO, true);
            return this;
        }

        /** The cropped image is scaled down to fit inside reqWidth x reqHeight (never up). */
        public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight) {
            if (reqWidth < 0 || reqHeight < 0) {
                throw new IllegalArgumentException("Cannot set request size value to a number < 0");
            }
            options.putInt(OPTION_REQUESTED_WIDTH, reqWidth);
            options.putInt(OPTION_REQUESTED_HEIGHT, reqHeight);
            return this;
        }

        /** JPEG quality, 0..100. */
        public ActivityBuilder setOutputCompressQuality(int outputCompressQuality) {
            if (outputCompressQuality < 0 || outputCompressQuality > 100) {
                throw new IllegalArgumentException("Cannot set quality value outside 0 - 100");
            }
            options.putInt(OPTION_COMPRESS_QUALITY, outputCompressQuality);
            return this;
        }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
            intent.putExtra(CROP_IMAGE_EXTRA_OPTIONS, new Bundle(options));
            return intent;
        }

        /** Starts CropImageActivity for result with request code 203. */
        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** What CropImageActivity returns: the source Uri, the cropped image's file Uri or the error. */
    public static final class ActivityResult implements Parcelable {
        /**
         * Carries only these three values. The library's ActivityResult also carries the crop
         * points, crop rectangle, rotation and sample size.
         */
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;

        public ActivityResult(Uri originalUri, Uri uri, Exception error) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(originalUri, flags);
            dest.writeParcelable(uri, flags);
            dest.writeSerializable(error);
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                Uri originalUri = in.readParcelable(Uri.class.getClassLoader());
                Uri uri = in.readParcelable(Uri.class.getClassLoader());
                Exception error = (Exception) in.readSerializable();
                return new ActivityResult(originalUri, uri, error);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
