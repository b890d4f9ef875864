/*
 * Defines an activity that drives the printer and LCD through the AidUtil singleton. On creation
 * it sets the application's Aidl flag and initialises the printer. Each printing, LCD, paper-cut
 * and drawer method forwards to AidUtil only while baseApp.isAidl() is true. These methods depend
 * on onCreate having run, because baseApp is null until then.
 */
package com.ixvaza.sdkexamplecredomatic.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixvaza.sdkexamplecredomatic.App;

public class Sunmi_T1 extends AppCompatActivity {

    private boolean repite=true;
    private App baseApp;
    /**
     * A sample receipt made of newline-separated lines padded into fixed-width columns.
     */
    private String Recibo_Prueba = ""+
            "                  EJEMPLO                 \n" +
            "             EJEMPLO, S.A.              \n" +
            "    PROFORMA MESA [MESA 8 PEDRO ]      \n" +
            "        NUMERO DE PERSONAS [1]         \n" +
            "Fecha: 16-07-2019    Hora:14:31:28 \n" +
            "MESERO: PEDRO \n" +
            "Cant    Descripcion            Importe \n" +
            "======  ====================  ========\n" +
            "    1  POLLO   .. .. ... ..  \n" +
            "        PL                     Q77.00\n" +
            "    1  ENSALADITA .. .. ...  \n" +
            "        ..                   \n" +
            "    1  CAMOTE                \n" +
            "                             ========\n" +
            "                   Subtotal    Q77.00 \n" +
            "(Propina sugerida    Q8.00)\n" +
            "                    Propina  ________\n" +
            "              Total a pagar  ________ \n" +
            "NOMBRE:    ___________________________  \n" +
            "  \n"+
            "NIT:       ___________________________  \n" +
            "  \n\n" +
            "DIRECCION: ___________________________  ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails unless the application class is App.
        baseApp = (App) getApplication();
        // The flag is set before the printer is initialised, because every method below checks it
        // before calling AidUtil.
        baseApp.setAidl(true);
        AidUtil.getInstance().initPrinter();
    }

    /**
     * Text, size, bold and underline pass straight to AidUtil. While the flag is false, the call
     * does nothing.
     */
    public void imprimirTexto(String texto, int size, boolean isBold, boolean isUnderLine) {
        if (baseApp.isAidl()) {
            AidUtil.getInstance().printText(texto, size, isBold, isUnderLine);
        }
    }

    /**
     * Shows one text on the LCD. The two-argument overload below shows a top line and a bottom
     * line instead.
     */
    public void PantallaLCD(String texto_Grande) {
        if (baseApp.isAidl()) {
            AidUtil.getInstance().printTextLCD(texto_Grande);
        }
    }

    public void PantallaLCD(String texto_Aribba,String texto_abajo) {
        if (baseApp.isAidl()) {
            AidUtil.getInstance().printDoubleTextLCD(texto_Aribba,texto_abajo);
        }
    }
    public void Cortar_Papel(){
        if(baseApp.isAidl()) {
            //cut paper
            AidUtil.getInstance().corte();
        }
    }
    /**
     * Forwards to AidUtil's drawer call under the same flag check as the other methods.
     */
    public void Abrir_caja()
    {
        if(baseApp.isAidl()) {
            AidUtil.getInstance().AbrirCaja();
        }
    }

}
