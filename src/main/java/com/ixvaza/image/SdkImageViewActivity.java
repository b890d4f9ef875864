/*
 * Shows a picture from the intent's data URI in a zoomable view and crops it to the area in view
 * when the user taps done. The bitmap is loaded with its orientation applied, and a camera photo's
 * file is deleted once loaded. The cropped bitmap travels back through the BitmapCache singleton,
 * with RESULT_OK, instead of through an intent extra. The same cache holds the bitmap across
 * activity recreation: onSaveInstanceState stores it and onCreate reads it back. A custom action
 * bar gives the cancel and done actions.
 */
package com.ixvaza.image;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvaza.model.BitmapCache;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.ActivityTransitions;
import com.ixvaza.utils.FontLoader;
import com.ixvaza.utils.ImageUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SdkImageViewActivity extends AppCompatActivity {

    /**
     * Adds pinch zoom and panning to imageView. Its display rect, scale and matrix drive the crop.
     */
    private PhotoViewAttacher photoViewAttacher;
    private ImageView imageView;

    /**
     * The full loaded bitmap, kept so that onSaveInstanceState can put it in the cache.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_view);

        TextView tv = (TextView) findViewById((R.id.textView1));
        tv.setTypeface(FontLoader.getTypeface(this, 3));

        imageView = (ImageView) findViewById(R.id.photoView);

        Uri photoUri = getIntent().getData();

        // On recreation the file may already be deleted, so the cached bitmap is used instead of
        // loading again.
        if (savedInstanceState != null) {
            bitmap = BitmapCache.getInstance().getBitmap();
        } else {
            try {
                bitmap = ImageUtils.loadOrientedBitmap(this, photoUri);

                boolean isCameraPhoto = getIntent().getBooleanExtra("com.ixvaza.action", false);
                if (isCameraPhoto) {
                    // A camera photo is temporary, so its file is removed as soon as the bitmap is
                    // in memory.
                    ImageUtils.deleteImageFile(photoUri);
                }

            } catch (Exception ex) {
                ex.printStackTrace();

                finish();
            }
        }

        imageView.setImageBitmap(bitmap);
        photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ViewGroup actionBarContainer = new LinearLayout(getApplicationContext());
        LayoutInflater inflater = LayoutInflater.from(this);
        View actionBarView = inflater.inflate(R.layout.action_bar_custom_default, actionBarContainer, false);
        actionBarView.findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

        actionBarView.findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The display rect is where the zoomed image lies on screen. Its width and height
                // are the bitmap size times the scale.
                RectF displayRectF = photoViewAttacher.getDisplayRect();
                Bitmap photo = ImageUtils.toBitmap(imageView.getDrawable());
                float currentScale = photoViewAttacher.getScale();

                // Dividing by the scale gives the unzoomed size, plus one pixel after the floor. A
                // 1500 pixel display width at scale 1.5 becomes 1001.
                float scaledWidth = (float) Math.floor(displayRectF.width() / currentScale) + 1;
                float scaledHeight = (float) Math.floor(displayRectF.height() / currentScale) + 1;

                int width = (int) (scaledWidth);
                int height = (int) (scaledHeight);

                try {
                    Bitmap reScaledBitmap = Bitmap.createScaledBitmap(photo, width, height, false);

                    int left = (int) displayRectF.left;
                    int top = (int) displayRectF.top;

                    // After panning, the image's left and top go negative by how far it sits past
                    // the view's edge. The absolute value is the hidden amount.
                    left = left < 0 ? left * -1 : left;
                    top = top < 0 ? top * -1 : top;

                    // Converts the hidden screen offset into bitmap pixels. Left -300 at scale 1.5
                    // gives deltaX 200.
                    int deltaX = (int) (left / currentScale);
                    int deltaY = (int) (top / currentScale);

                    ViewGroup.LayoutParams viewParams = imageView.getLayoutParams();
                    // The crop size is the view's layout size taken back to unzoomed pixels.
                    float scaledWidthImageView = viewParams.width / currentScale;
                    float scaledHeightImageView = viewParams.height / currentScale;

                    Bitmap cornersCropped = Bitmap.createBitmap(
                            reScaledBitmap,
                            deltaX,
                            deltaY,
                            (int) scaledWidthImageView,
                            (int) scaledHeightImageView,
                            photoViewAttacher.getDisplayMatrix(),
                            true);

                    // The caller reads the crop from the cache, since the result intent carries no
                    // data.
                    BitmapCache.getInstance().setBitmap(cornersCropped);

                    setResult(RESULT_OK);

                } catch (Exception ex) {
                    // If any crop step throws, RESULT_OK is never set and the caller gets the
                    // default cancelled result.
                    ex.printStackTrace();
                }

                closeScreen();
            }
        });

        TextView title = (TextView) actionBarView.findViewById(R.id.title);
        title.setTypeface(FontLoader.getTypeface(this, 1));
        title.setText("Im\u00e1gen");

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        Toolbar parent = (Toolbar) actionBarView.getParent();
        // The custom view sits inside the support Toolbar. Clearing its insets lets the view use
        // the full width.
        parent.setContentInsetsAbsolute(0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current bitmap so that onCreate can get it back after recreation without
        // reading the file again.
        BitmapCache.getInstance().setBitmap(bitmap);
    }

    @Override
    public void onBackPressed() {
        // Back uses the same finish-and-slide path as the cancel action.
        closeScreen();
    }

    private void closeScreen() {
        finish();
        // Applies the slide transition right after finish so that it runs for this closing
        // activity.
        ActivityTransitions.slideBack(this);
    }
}
