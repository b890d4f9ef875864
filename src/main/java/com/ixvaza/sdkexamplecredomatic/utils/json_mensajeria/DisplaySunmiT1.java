/*
 * Immutable message for the customer display: a type plus two message strings, set once in the
 * constructor and only read afterwards.
 */
package com.ixvaza.sdkexamplecredomatic.utils.json_mensajeria;

public class DisplaySunmiT1 {
    private String Tipo;
    private String Mensaje1;
    private String Mensaje2;

    public DisplaySunmiT1(String tipo, String mensaje1, String mensaje2) {
        Tipo = tipo;
        Mensaje1 = mensaje1;
        Mensaje2 = mensaje2;
    }

    public String getTipo() {
        return Tipo;
    }

    public String getMensaje1() {
        return Mensaje1;
    }

    public String getMensaje2() {
        return Mensaje2;
    }
}
