/*
 * Renders text as a white bitmap of a fixed width in black monospace, sizing the font so the
 * longest line spans the width; PrinterFunctions hands that bitmap to the printer command builder.
 */
package com.ixvaza.sdkexamplecredomatic.starprint.localizereceipts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

// Receipt rendering for a language and paper width (dots): the text of a receipt drawn as an image.
public class ILocalizeReceipts {
    protected int language;
    protected int paperSize;

    public static ILocalizeReceipts createLocalizeReceipts(int language, int paperSize) {
        ILocalizeReceipts receipts = new ILocalizeReceipts();
        receipts.language = language;
        receipts.paperSize = paperSize;
        return receipts;
    }

    public Bitmap createTextImage(String text, int width) {
        // The -1 limit keeps trailing empty strings, so "a\n" gives two lines and a blank row at
        // the bottom.
        String[] lines = text.split("\n", -1);
        // Starting at 1 keeps the divisor non-zero when every line is empty.
        int columns = 1;
        for (String line : lines) columns = Math.max(columns, line.length());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setColor(Color.BLACK);
        // Treats a monospace glyph as 0.6 of the text size wide: width 576 and a 48-character
        // longest line give 576 / 28.8 = 20.
        paint.setTextSize(width / (columns * 0.6f));
        int lineHeight = (int) Math.ceil(paint.getFontSpacing());
        // One line height per line, at least 1 because a zero-height bitmap cannot be created.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, lineHeight * lines.length), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 0, lineHeight * (i + 1) - paint.descent(), paint);
        return bitmap;
    }
}
