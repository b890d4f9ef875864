/*
 * Turns server and network failures into Spanish user messages. extractErrorCode pulls an "error"
 * code from a response body for translateCode to map to text. translateHttpError reads a
 * "response.message" field directly, and noConnectionMessage returns a fixed string resource.
 */
package com.ixvaza.model;

import android.content.Context;

import com.ixvaza.mpossdk.R;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ErrorMessages {



    /**
     * code must be non-null. Unknown codes, including the "other_error" that extractErrorCode
     * returns on failure, map to "", so an empty result means there is no known message.
     */
    public static String translateCode(String code) {

        if (code.equals("user_exists")) {

            return "El usuario que desea ingresar ya existe.";

        } else if (code.equals("mail_exists")) {

            return "Ya existe un usuario con el mismo email.";

        } else if (code.equals("wrong_user")) {

            return "La combinación de email y contraseña es incorrecta.";

        } else if (code.equals("unauthorized")) {

            return "Tu sesión expiró. Por favor volvé a ingresar";

        } else if (code.equals("transaction_error")) {

                return "No se puede realizar la transacción.";

        } else if (code.equals("card_invalid")) {

            return "Hubo un error con la tarjeta.";

        } else if (code.equals("cant_refund_more")) {

            return "No se puede devolver más del importe total de la venta.";

        } else if (code.equals("need_privilege")) {

            return "No tienes los privilegios necesarios para realizar la acción.";

        } else if (code.equals("invalid_params")) {

            return "Hay campos sin completar.";

        } else if (code.equals("email_invalid")) {

            return "El email ingresado no es un email válido.";

        } else {

            // "other_error"
            return "";

        }

    }


    /**
     * A 404 always gives the generic resource text. Other codes expect a body shaped
     * {"response":{"message":...}}, and a missing key, a null body or a parse error falls back to
     * the same text.
     */
    public static String translateHttpError(int code, ResponseBody response, Context context) {


        if (code == 404) {

            return context.getString(R.string.error_inesperado_404);

        } else {

            try {

                // peek reads the buffered body without consuming it, so the body can still be read
                // after this call.
                JSONObject j = new JSONObject(response.source().peek().readUtf8());
                j = j.getJSONObject("response");

                return j.get("message").toString();

            } catch (Exception ex) {

                return context.getString(R.string.error_inesperado_404);

            }

        }

    }


    public static String noConnectionMessage(Throwable error , Context context) {

        return context.getString(R.string.No_hay_conexion_a_internet);

    }



    public static String extractErrorCode(ResponseBody errorBody) {

        try {

            JSONObject j = new JSONObject(errorBody.source().peek().readUtf8());
            return j.getString("error");


        } catch (Exception ex) {
            return "other_error";
        }


    }


}
