/*
 * Launches an image source for a support-library fragment, whose onActivityResult tells the two
 * results apart by request code. For the camera the photo location is chosen here and returned,
 * since the caller needs it to find the photo afterwards.
 */
package com.ixvaza.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

// Starts the gallery (request 12) or the camera (request 11) for the fragment's result
public class ImagePicker {

    public static void startGalleryPick(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, 12);
    }

    // returns where the camera writes the photo
    public static Uri startCameraCapture(Fragment fragment) {
        File dir = fragment.getActivity().getExternalCacheDir();
        // External cache can be null when shared storage is unavailable, so the internal cache is
        // used instead.
        if (dir == null)
            dir = fragment.getActivity().getCacheDir();
        // The timestamp gives each capture its own file name.
        Uri photoUri = Uri.fromFile(new File(dir, "photo_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        fragment.startActivityForResult(intent, 11);
        return photoUri;
    }
}
