/*
 * Parses JSON request strings into the message objects used for display, payment, printing, batch
 * close, lookups, receipt email and refund. Each parser reads one fixed top-level key, takes child
 * fields from it, converts numeric or boolean text, and builds the matching object. No parser
 * throws: any failure, such as bad JSON, a missing key or unparsable text, returns a fallback
 * object with "Error", zero or default values. isJson and tipoMensaje check a string before
 * parsing: the first tests for a non-empty object, the second returns its first key name.
 */
package com.ixvaza.sdkexamplecredomatic.utils;

import com.ixvaza.sdkexamplecredomatic.utils.json_mensajeria.BatchCredomatic;
import com.ixvaza.sdkexamplecredomatic.utils.json_mensajeria.DisplaySunmiT1;
import com.ixvaza.sdkexamplecredomatic.utils.json_mensajeria.Impresion;
import com.ixvaza.sdkexamplecredomatic.utils.json_mensajeria.Pago_miPos;
import com.ixvaza.sdkexamplecredomatic.utils.json_mensajeria.refund;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mensajeria {
    static  String json_prueba = "" +
            "{\"tipoMSJ\":\"Display\"," +
            "\"Informacion\":[" +
            "{\"mensaje\":\"Hola mundo\"}" +
            "{\"mensaje\":\"2do mensjae\"}" +
            "]}";

    /**
     * Builds the display message from the "Display" array. One entry gives type "Small" with the
     * second text set to "Vacio". Two entries give type "Big" with both texts. For example,
     * {"Display":[{"mensaje":"A"}]} gives ("Small","A","Vacio").
     */
    public DisplaySunmiT1 Display(String json)
    {
        // These defaults survive when the array has zero entries or three or more, so that case
        // returns all "Error" without throwing.
        String Msj1="Error";
        String Msj2="Error" ;
        String tipo="Error";
        try {
             JSONObject jObject  = new JSONObject(json);
             JSONArray array = jObject.getJSONArray("Display");

            if(array.length()==1)
            {
                Msj1= array .getJSONObject(0).getString("mensaje");
                Msj2="Vacio";
                tipo="Small";
            }
            else if(array.length()==2)
            {
                Msj1=  array .getJSONObject(0).getString("mensaje");
                Msj2=  array .getJSONObject(1).getString("mensaje");

                tipo="Big";
            }

            DisplaySunmiT1 DisplayMSJ = new DisplaySunmiT1(tipo,Msj1,Msj2);
            return DisplayMSJ;
        }
        catch (Exception ex)
        {
            DisplaySunmiT1 DisplayMSJ = new DisplaySunmiT1("Error","Error","Error");
            return DisplayMSJ;
        }
    }

    /**
     * The amount arrives as text under Pago.Monto and is parsed to double. A value such as "abc"
     * throws, and the method returns (0.0, "Error").
     */
    public Pago_miPos Pago(String json)
    {
        try {
            JSONObject jObject = new JSONObject(json);
            String S_monto = jObject.getJSONObject("Pago").getString("Monto");
            String S_descripcion = jObject.getJSONObject("Pago").getString("Descripcion");
            double D_Monoto = Double.parseDouble(S_monto);
            Pago_miPos infoPago = new Pago_miPos(D_Monoto,S_descripcion);
            return  infoPago;
        }
        catch (Exception ex)
        {
            Pago_miPos infoPago = new Pago_miPos(0.0,"Error");
            return  infoPago;
        }
        }

    /**
     * Works like Pago, but also needs Pago.Referencia. On any failure it returns a result without
     * a reference, which leaves ReferenciaInterna at 0.
     */
    public Pago_miPos Pago_con_referencia(String json)
    {
        try {
            JSONObject jObject = new JSONObject(json);
            String S_monto = jObject.getJSONObject("Pago").getString("Monto");
            String S_descripcion = jObject.getJSONObject("Pago").getString("Descripcion");
            String S_referencia = jObject.getJSONObject("Pago").getString("Referencia");
            // parseInt rejects decimals and values outside int range. For example, "12.5" throws,
            // and the whole payment falls back to (0.0, "Error").
            int I_referencia = Integer.parseInt(S_referencia);
            double D_monoto = Double.parseDouble(S_monto);
            Pago_miPos infoPago = new Pago_miPos(D_monoto,S_descripcion,I_referencia);
            return  infoPago;
        }
        catch (Exception ex)
        {
            Pago_miPos infoPago = new Pago_miPos(0.0,"Error");
            return  infoPago;
        }
    }

    /**
     * All three keys ticket, Display and Gabeta must exist under "impresion". If any is missing,
     * the result is an empty Impresion with Gabeta "NO" and empty texts.
     */
    public Impresion imprimirc(String json)
    {
        try {
                JSONObject jObject = new JSONObject(json);
                String TextoTiket = jObject.getJSONObject("impresion").getString("ticket");
                String TextoDisplay =jObject.getJSONObject("impresion").getString("Display");
                String TipoImpresion = jObject.getJSONObject("impresion").getString("Gabeta");
                // The constructor takes ticket text, then Gabeta, then display text. This is not
                // the order in which the values were read above.
                Impresion impresionTexto = new Impresion(TextoTiket,TipoImpresion,TextoDisplay);
                return  impresionTexto;
        }
        catch (Exception ex)
            {
                Impresion impresionTexto = new Impresion();
                return  impresionTexto;
            }
    }

    /**
     * Reads the same three keys as imprimirc and builds the same Impresion. Here they are read in
     * constructor order.
     */
    public Impresion imprimir(String json)
    {
        try {
            JSONObject jObject = new JSONObject(json);
            String TextoTiket = jObject.getJSONObject("impresion").getString("ticket");
            String gabeta = jObject.getJSONObject("impresion").getString("Gabeta");
            String display = jObject.getJSONObject("impresion").getString("Display");
            Impresion impresionTexto = new Impresion(TextoTiket,gabeta,display);
            return  impresionTexto;
        }
        catch (Exception ex)
        {
            Impresion impresionTexto = new Impresion();
            return  impresionTexto;
        }
    }

    /**
     * A result with BatchID 0 also comes from any parse failure, including a missing closeBatch
     * object.
     */
    public BatchCredomatic ClosebatchCredomatic(String json)
    {
        try {
            JSONObject jObject = new JSONObject(json);
            int BatchID =jObject.getJSONObject("closeBatch").getInt("batchID");
            BatchCredomatic infoBatch = new BatchCredomatic(BatchID);
            return  infoBatch;

        }
        catch (Exception ex)
        {
            BatchCredomatic infoBatch = new BatchCredomatic(0);
            return  infoBatch;
        }
    }

    /**
     * Only ReferenciaInterna is set. Amount, description and the other fields keep their defaults.
     */
    public Pago_miPos infoReferencia(String json)
    {
        try {
            JSONObject jObject = new JSONObject(json);
            int OperationID =jObject.getJSONObject("GetInfoByreference").getInt("Reference");
            Pago_miPos infoPago = new Pago_miPos();
            infoPago.setReferenciaInterna(OperationID);
            return  infoPago;
        }
        catch (Exception ex)
        {
            Pago_miPos infoPago = new Pago_miPos();
            return  infoPago;
        }
    }

    /**
     * Only OperationID is set on an otherwise default payment object.
     */
    public Pago_miPos InfoOperationID(String json)
    {
        try {
            JSONObject jObject = new JSONObject(json);
            int OperationID =jObject.getJSONObject("GetInfoByOperationID").getInt("OperationID");
            Pago_miPos infoPago = new Pago_miPos();
            infoPago.setOperationID(OperationID);
            return  infoPago;
        }
        catch (Exception ex)
        {
            Pago_miPos infoPago = new Pago_miPos();
            return  infoPago;
        }
    }

    /**
     * Both OperationID and Mail are required. If either is missing, the result has OperationID 0
     * and an empty email.
     */
    public Pago_miPos Mail(String json)
    {
        try{
            JSONObject jObject = new JSONObject(json);
            int OperationID =jObject.getJSONObject("EnviarRecivoMail").getInt("OperationID");
            String Mail = jObject.getJSONObject("EnviarRecivoMail").getString("Mail");
            Pago_miPos infoPago = new Pago_miPos();
            infoPago.setOperationID(OperationID);
            infoPago.setEmailRecibo(Mail);
            return  infoPago;
        }
        catch (Exception ex)
        {
            Pago_miPos infoPago = new Pago_miPos();
            return  infoPago;
        }
    }

    public refund Refund(String json)
    {
        try {
            JSONObject jObject = new JSONObject(json);
            String CodigoOperacion =jObject.getJSONObject("refund").getString("coperacion");
            String Parcial=  jObject.getJSONObject("refund").getString("parcial");
            // parseBoolean gives true only for "true" in any letter case. Any other text, such as
            // "si" or "1", gives false without an error.
            boolean b_Parcial = Boolean.parseBoolean(Parcial);

            refund infoRefun = new refund(CodigoOperacion,b_Parcial);
            return  infoRefun;
        }
        catch (Exception ex)
        {
            // The fallback uses a fixed code string and a non-partial flag.
            refund infoRefun = new refund("erorr",false);
            return  infoRefun;
        }
    }

    public boolean isJson(String json)
    {
        try{
            JSONObject obj = new JSONObject(json);
            // An empty object such as {} gives false here, whether names() is empty or null and
            // throws.
            return obj.names().length()>0;
        }
        catch (Exception e)
        {
            return  false;
        }
    }

    public String tipoMensaje(String json)
    {
        try{
            JSONObject obj = new JSONObject(json);
            // For a single-key message this is the only key. For {} the call fails and the method
            // returns "error".
            String tipomsj= obj.names().getString(0);
            return tipomsj;
        }
        catch (Exception e)
        {
            return  "error";
        }
    }


}
