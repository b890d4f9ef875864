/*
 * Opens the PDF behind the intent's data URI and renders each page into a bitmap at twice its
 * size. It stacks the bitmaps in a vertical layout inside a scroll view. The activity closes if
 * opening or rendering throws an IOException.
 */
package com.ixvaza.dialogs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.IOException;

/**
 * Shows the invoice PDF given as the intent data, one image per page, under the "title" extra.
 */
public class InvoiceViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(pages);
        setContentView(scrollView);
        try {
            ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(getIntent().getData(), "r");
            PdfRenderer renderer = new PdfRenderer(fd);
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Doubling the page size gives a sharper image that the view then scales down to
                // fit, so a page 612 wide and 792 high renders into 1224 by 1584 pixels.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                // Page content may not paint its background, so the bitmap is filled white first;
                // without this, unpainted areas would stay transparent.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // A PdfRenderer allows only one open page at a time, so each page must be closed
                // before the next openPage call.
                page.close();
                ImageView pageView = new ImageView(this);
                // Keeps each page's aspect ratio when the image is fitted to the layout width.
                pageView.setAdjustViewBounds(true);
                pageView.setImageBitmap(bitmap);
                pages.addView(pageView);
            }
            renderer.close();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }
}
