/*
 * Turns receipt content into StarIO command bytes for a chosen emulation, either as a bitmap drawn
 * by ILocalizeReceipts or as encoded text in a printer font. Each method opens a document, appends
 * its commands, closes it and returns the builder's bytes without sending them.
 */
package com.ixvaza.sdkexamplecredomatic.starprint.portsearch;

import android.content.res.Resources;

import com.ixvaza.sdkexamplecredomatic.starprint.PrintDataRequest;
import com.ixvaza.sdkexamplecredomatic.starprint.localizereceipts.ILocalizeReceipts;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.nio.charset.Charset;

public class PrinterFunctions {
    // Receipt text drawn as an image (graphic-only printers), scaled to the paper width.
    public static byte[] createScaleRasterReceiptData(StarIoExt.Emulation emulation, ILocalizeReceipts localizeReceipts, Resources resources, int width, boolean bothScale, String text) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();
        builder.appendBitmap(localizeReceipts.createTextImage(text, width), false, width, bothScale);
        // The image receipt is always cut; the text receipt cuts only when the request asks.
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();
        return builder.getCommands();
    }

    // Receipt text with the printer's fonts (font A or B from the paper setting), cut when asked.
    public static byte[] createFontStyleData(StarIoExt.Emulation emulation, PrintDataRequest request) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();
        // The CP1252 code page must match the windows-1252 encoding used below, or accented
        // characters print wrong.
        builder.appendCodePage(ICommandBuilder.CodePageType.CP1252);
        // The paper size is used as a FontStyleType name; any string that is not a constant name
        // makes valueOf throw IllegalArgumentException.
        builder.appendFontStyle(ICommandBuilder.FontStyleType.valueOf(request.getPaperSize()));
        builder.append(request.getPrintData().getBytes(Charset.forName("windows-1252")));
        // Ends the text with a line feed, so a last line without its own newline is closed before
        // any cut.
        builder.appendLineFeed();
        if (request.isIncludeCut()) builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();
        return builder.getCommands();
    }
}
