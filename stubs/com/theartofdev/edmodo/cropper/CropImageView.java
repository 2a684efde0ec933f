// Stand-in for Android-Image-Cropper (not served here): only the guideline modes the app passes to CropImage.activity().
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    /** When the crop window shows its guidelines (the stand-in crops without showing a window). */
    public enum Guidelines {
        /**
         * These modes are ignored by this stub.
         */
        OFF,
        ON_TOUCH,
        ON
    }
}
