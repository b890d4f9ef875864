/*
 * Bitmap helpers: converting drawables, saving JPEGs to the cache, loading a picture upright,
 * shrinking it and tinting drawables. Each method stands alone; only downscale uses the MAX_SIDE
 * limit.
 */
package com.ixvaza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Longest side, in pixels, that downscale leaves an image with.
     */
    private static final int MAX_SIDE = 1024;

    public static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly rather than redrawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables without an intrinsic size report -1, so each side is raised to at least 1
        // pixel.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static File saveBitmapToFile(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90; when writing fails the error is only printed and the file is
            // still returned, possibly empty or absent.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    // decodes the image and turns it upright as its EXIF orientation says
    public static Bitmap loadOrientedBitmap(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // The decoder consumes this first stream, so EXIF orientation is read from a second stream
        // opened below.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        // null means the data could not be decoded as an image.
        if (bitmap == null)
            throw new IOException("Unreadable image");
        in = context.getContentResolver().openInputStream(uri);
        int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        in.close();
        // Only the three pure rotations are handled; mirrored orientations and a missing tag leave
        // the bitmap as decoded.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void deleteImageFile(Uri uri) {
        // Treats the Uri path as a local file path, which fits file URIs such as the camera one;
        // the delete result is not checked.
        if (uri != null && uri.getPath() != null)
            new File(uri.getPath()).delete();
    }

    public static Bitmap downscale(Bitmap bitmap) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Images already within the limit come back as the same object.
        if (side <= MAX_SIDE)
            return bitmap;
        float scale = (float) MAX_SIDE / side;
        // Example: 4000 x 3000 gives scale 1024 / 4000 = 0.256, so 1024 x 768; the aspect ratio is
        // kept.
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    public static void tintDrawable(Drawable drawable, int color) {
        // mutate gives this drawable its own state, so the filter does not tint other drawables
        // loaded from the same resource; SRC_IN keeps the drawable's shape and fills it with the
        // color.
        if (drawable != null)
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
