/*
 * Holds an operation code and a Parcia flag. The only constructor sets both, so every instance is
 * created with a value for each.
 */
package com.ixvaza.sdkexamplecredomatic.utils.json_mensajeria;

public class refund {
    String CodigoOperacion = "";
    boolean Parcia = false;

    public  refund(String codigoOperacion,boolean parcia)
    {
        CodigoOperacion=codigoOperacion;
        Parcia=parcia;
    }

    public String getCodigoOperacion() {
        return CodigoOperacion;
    }

    public void setCodigoOperacion(String codigoOperacion) {
        CodigoOperacion = codigoOperacion;
    }

    public boolean isParcia() {
        return Parcia;
    }

    public void setParcia(boolean parcia) {
        Parcia = parcia;
    }
}
