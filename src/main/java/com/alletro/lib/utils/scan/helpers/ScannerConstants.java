package com.alletro.lib.utils.scan.helpers;

import android.graphics.Bitmap;

/**
 * Hands the picture to crop to ImageCropActivity and the cropped picture back to its caller.
 */
public final class ScannerConstants {

    private static volatile Bitmap selectedImageBitmap;

    private ScannerConstants() {
    }

    public static Bitmap getSelectedImageBitmap() {
        return selectedImageBitmap;
    }

    public static void setSelectedImageBitmap(Bitmap bitmap) {
        selectedImageBitmap = bitmap;
    }
}
