/*
 * Holds one text print job for PrinterFunctions.createFontStyleData: the text, empty by default; a
 * font name, default "A", that must name an ICommandBuilder.FontStyleType constant; and whether to
 * cut, false by default.
 */
package com.ixvaza.sdkexamplecredomatic.starprint;

public class PrintDataRequest {
    private boolean includeCut;
    private String printData = "";
    private String paperSize = "A";

    public boolean isIncludeCut() {
        return includeCut;
    }

    public void setIncludeCut(boolean includeCut) {
        this.includeCut = includeCut;
    }

    public String getPrintData() {
        return printData;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public String getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(String paperSize) {
        this.paperSize = paperSize;
    }
}
