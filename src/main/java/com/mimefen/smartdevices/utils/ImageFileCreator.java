/*
 * Makes timestamp-named JPEG files in a subfolder under a given storage directory, through one
 * shared instance. getInstance creates the instance on its first call and keeps that first
 * context; contexts passed on later calls are ignored.
 */
package com.mimefen.smartdevices.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.mimefen.smartdevices.App;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageFileCreator {

    private static ImageFileCreator instance = null;

    private Context context;

    private ImageFileCreator(Context context) {
        this.context = context;

    }

    public static ImageFileCreator getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageFileCreator.class) {
                instance = new ImageFileCreator(context);
            }
        }
        return instance;
    }

    @SuppressLint("SimpleDateFormat")
    public File createImageFile(File storageDir) throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = null;
        File dir = null;

        dir = new File(storageDir + "/MimeFen");
        boolean isDirectoryCreated = dir.isDirectory();

        if (!isDirectoryCreated) {
            // mkdir makes only the last level, so storageDir must already exist; if the folder
            // still can't be made, createTempFile throws IOException.
            isDirectoryCreated = dir.mkdir();
            if (isDirectoryCreated) {
                AppLogger.getInstance(App.getContext()).logError("CCFileUtils", "Directory created");
            }
        }
        image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                dir      /* directory */
        );

        return image;
    }
}
