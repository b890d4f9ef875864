/*
 * Holds a print request: ticket text, a Gabeta string, display text and an ID. Fields default to
 * 0, empty text and Gabeta "NO". Each constructor sets more fields than the one before and leaves
 * the rest at their defaults, so Impresion(text) keeps Gabeta "NO". ImpresionID is set only
 * through its setter.
 */
package com.ixvaza.sdkexamplecredomatic.utils.json_mensajeria;

public class Impresion {
    private int ImpresionID=0;
    private String ImpresionTexto ="";
    private String Gabeta="NO";
    private String Display ="";

    public Impresion() {
    }

    public Impresion(String impresionText)
    {
        setImpresionTexto(impresionText);
    }

    public  Impresion(String impresionText,String gabeta)
    {
        setImpresionTexto(impresionText);
        setGabeta(gabeta);
    }
    /**
     * The arguments go in this order: printed text, Gabeta, display text.
     */
    public  Impresion(String impresionText,String gabeta,String textoDisplay)
    {
        setImpresionTexto(impresionText);
        setGabeta(gabeta);
        setDisplay(textoDisplay);
    }

    public String getGabeta() {
        return Gabeta;
    }

    public void setGabeta(String gabeta) {
        Gabeta = gabeta;
    }

    public int getImpresionID() {
        return ImpresionID;
    }

    public void setImpresionID(int impresionID) {
        ImpresionID = impresionID;
    }

    public String getImpresionTexto() {
        return ImpresionTexto;
    }

    public void setImpresionTexto(String impresionTexto) {
        ImpresionTexto = impresionTexto;
    }

    public String getDisplay() {
        return Display;
    }

    public void setDisplay(String display) {
        Display = display;
    }
}
